/*
 * Checked server exception that takes only a message and passes it to ScanServerException.
 */
package scanserver;

import scanserver.model.ScanServerException;

public class OfflineSessionException extends ScanServerException {

    public OfflineSessionException(String message) {
        super(message);
    }    
}
