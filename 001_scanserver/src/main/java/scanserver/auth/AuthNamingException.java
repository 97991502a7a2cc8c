/*
 * AuthException subtype with no extra state or behaviour; constructors forward message and cause
 * unchanged.
 */
package scanserver.auth;

public class AuthNamingException extends AuthException {

	public AuthNamingException(Throwable cause) {
		super(cause);
	}

	public AuthNamingException(String message, Throwable cause) {
		super(message, cause);
	}

	public AuthNamingException(String message) {
		super(message);
	}

}
