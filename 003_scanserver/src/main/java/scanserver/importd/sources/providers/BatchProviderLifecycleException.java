/*
 * Lifecycle failure type that extends BatchProviderException, so handlers catching the base type
 * also receive it; each constructor hands its arguments to the parent.
 */
package scanserver.importd.sources.providers;

public class BatchProviderLifecycleException extends BatchProviderException
{
	public BatchProviderLifecycleException(String message) {
		super(message);
	}

    public BatchProviderLifecycleException( String message, Throwable e ) {
        super( message, e );
    }

    public BatchProviderLifecycleException( Throwable e ) {
        super( e );
    }
}
