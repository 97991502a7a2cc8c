package scanserver.released.rdpi;

/**
 * A destination's failure to start or stop; the release daemon handles it as a {@link ReleaseException}.
 */
public class LifecycleException extends ReleaseException {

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
