package scanserver.released.rdpi;

/**
 * Checked exception whose constructors only pass the message and cause to Exception.
 */
public class LifecycleException extends Exception {

	public LifecycleException(String message) {
		super(message);
	}

	public LifecycleException(String message, Throwable cause) {
		super(message, cause);
	}

	public LifecycleException(Throwable cause) {
		super(cause);
	}
}
