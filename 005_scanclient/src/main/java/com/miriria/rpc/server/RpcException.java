/*
 * Checked exception for server-side RPC failures, separate from the client exception of the same
 * name.
 */
package com.miriria.rpc.server;

public class RpcException extends Exception {

	private static final long serialVersionUID = 1L;

	public RpcException(String message) {
		super(message);
	}

	public RpcException(String message, Throwable cause) {
		super(message, cause);
	}

}
