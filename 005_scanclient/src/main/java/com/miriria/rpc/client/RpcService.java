/*
 * Client side of the RPC channel. It uploads temporary files, given as a name or a File, and
 * deletes them by name. It also runs a named object method synchronously with Serializable
 * arguments and returns the result.
 */
package com.miriria.rpc.client;

import java.io.File;
import java.io.Serializable;

public interface RpcService {

	public String uploadTemporaryFile(String name) throws RpcException;
	
	public String uploadTemporaryFile(File file) throws RpcException;
		
	public void deleteTemporaryFile(String name) throws RpcException;
	
	public Object executeRpcSync(String objectNameAndMethod, String serializationHint, Serializable... arguments) throws RpcException;
	
}
