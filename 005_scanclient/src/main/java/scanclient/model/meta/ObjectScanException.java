/*
 * Checked exception for failures during an object scan, carrying a message, a cause, or both.
 */
package scanclient.model.meta;

@SuppressWarnings("serial")
public class ObjectScanException
        extends Exception
{
    public ObjectScanException( Throwable cause )
    {
        super( cause );
    }
    
    public ObjectScanException( String message, Throwable cause )
    {
        super( message, cause );
    }

    public ObjectScanException( String message )
    {
        super( message );
    }
}
