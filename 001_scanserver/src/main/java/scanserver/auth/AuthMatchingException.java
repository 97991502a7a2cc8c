/*
 * Subtype of AuthException adding no state; each constructor passes its message and cause straight
 * up.
 */
package scanserver.auth;

public class AuthMatchingException extends AuthException {

	public AuthMatchingException(Throwable cause) {
		super(cause);
	}

	public AuthMatchingException(String message, Throwable cause) {
		super(message, cause);
	}

	public AuthMatchingException(String message) {
		super(message);
	}

}
