/*
 * Checked exception from the client RPC service, with a message and optionally its cause.
 */
package com.miriria.rpc.client;

public class RpcException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public RpcException(String message) {
		super(message);
	}

	public RpcException(String message, Throwable cause) {
		super(message, cause);
	}
}
