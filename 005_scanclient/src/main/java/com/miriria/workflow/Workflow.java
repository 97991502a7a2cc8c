/*
 * A named, described workflow that is entered through its initial step.
 */
package com.miriria.workflow;

public interface Workflow {

	public Step getInitialStep();

	public String getName();

	public String getDescription();
}
