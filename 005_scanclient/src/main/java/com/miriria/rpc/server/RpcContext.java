/*
 * Per-call server context that gives the calling user and resolves a temporary file by its name.
 */
package com.miriria.rpc.server;

import java.io.File;

public interface RpcContext {

	public String getUser();
	
	public File getTemporaryFile(String name);
	
}
