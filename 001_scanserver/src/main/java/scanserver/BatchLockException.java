/*
 * A ScanServerException subtype that only passes its message to its parent.
 */
package scanserver;

import scanserver.model.ScanServerException;

public class BatchLockException extends ScanServerException {

	public BatchLockException(String message) {
		super(message);
	}

}
