/*
 * A step with exactly one following step.
 */
package com.miriria.workflow;

public interface LinearStep extends Step {

	public Step getNextStep();
}
