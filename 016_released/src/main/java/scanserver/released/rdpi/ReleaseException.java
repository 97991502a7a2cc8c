package scanserver.released.rdpi;

/**
 * Checked exception whose constructors only pass the message and cause to Exception.
 */
public class ReleaseException extends Exception {

	public ReleaseException(String message) {
		super(message);
	}

	public ReleaseException(String message, Throwable cause) {
		super(message, cause);
	}

	public ReleaseException(Throwable cause) {
		super(cause);
	}
}
