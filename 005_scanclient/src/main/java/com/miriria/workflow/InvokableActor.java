/*
 * An actor the engine hands processes to, with a limit on concurrent threads.
 */
package com.miriria.workflow;

public interface InvokableActor extends Actor {

	public int maxConcurrentThreads();

	public void workOn(Process process);
}
