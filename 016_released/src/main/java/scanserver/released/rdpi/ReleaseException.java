package scanserver.released.rdpi;

/**
 * A failed release: the release daemon records it on the release run of the node and tries the node again
 * (up to released.batch.release.max.attempts).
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
