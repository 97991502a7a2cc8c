package scanserver.released.rdpi;

/**
 * A destination's failure to take its configuration; the release daemon handles it as a {@link ReleaseException}.
 */
public class ConfigurationException extends ReleaseException {

	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConfigurationException(Throwable cause) {
		super(cause);
	}
}
