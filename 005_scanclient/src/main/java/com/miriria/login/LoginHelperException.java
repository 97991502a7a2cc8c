/*
 * Checked exception for login helper failures, carrying a message, a cause or both.
 */
package com.miriria.login;

public class LoginHelperException extends Exception {
	private static final long serialVersionUID = 1L;

	public LoginHelperException(String msg) {
		super(msg);
	}

	public LoginHelperException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	public LoginHelperException(Throwable cause) {
	    super(cause);		
	}
}
