/*
 * A process spawned by a fork step that keeps a link to its parent process.
 */
package com.miriria.workflow;

public interface Subprocess extends Process {

	public Process getParentProcess();

	public ForkStep getForkStep();
}
