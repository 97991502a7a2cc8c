/*
 * Unchecked exception whose message is the given message id.
 */
package scanserver;

public class SecurityException extends RuntimeException {
    public SecurityException(String messageId)
    {
        super(messageId);
    }
}
