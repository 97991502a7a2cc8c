/*
 * Checked exception for batch provider failures, built from a cause, a message, or both.
 */
package scanserver.importd.sources.providers;

public class BatchProviderException extends Exception
{
	public BatchProviderException(Throwable e) {
		super(e);
	}
	
	public BatchProviderException(String msg, Throwable e) {
		super(msg, e);
	}

	public BatchProviderException(String message) {
		super(message);
	}
}
