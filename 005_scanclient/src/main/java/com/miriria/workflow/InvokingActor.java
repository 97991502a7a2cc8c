/*
 * An actor that can be told how many processes are waiting for it.
 */
package com.miriria.workflow;

public interface InvokingActor extends Actor {

	public boolean isNotifiable();

	public void processesAvailable(int count);
}
