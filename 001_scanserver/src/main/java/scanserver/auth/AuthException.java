/*
 * Checked exception for authentication errors, carrying a message, a cause or both.
 */
package scanserver.auth;

public class AuthException extends Exception {

	public AuthException(Throwable cause) {
		super(cause);
	}

	public AuthException(String message, Throwable cause) {
		super(message, cause);
	}

	public AuthException(String message) {
		super(message);
	}

}
