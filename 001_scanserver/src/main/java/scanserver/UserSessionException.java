/*
 * Signals a failure in user session handling as a ScanServerException, carrying a message, a
 * cause, or both.
 */
package scanserver;

import scanserver.model.ScanServerException;

public class UserSessionException extends ScanServerException {

    public UserSessionException(Throwable cause) { super(cause); }

    public UserSessionException(String message, Throwable cause) {
        super(message, cause);
    }

    public UserSessionException(String message) { super(message); }
}
