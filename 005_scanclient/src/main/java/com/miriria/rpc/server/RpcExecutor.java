/*
 * Server executor with initialize and shutdown calls, and an invoke that runs a named method
 * within a call context.
 */
package com.miriria.rpc.server;

public interface RpcExecutor {

	public void initialize() throws RpcException;
	
	public void shutdown();
	
	public Object invoke(RpcContext context, String nameAndMethod, Object[] arguments) throws RpcException;
	
}
