/*
 * Checked exception meaning a batch has been deleted, offering the four usual Exception
 * constructors.
 */
package com.miriria.tc.model.object;

public class BatchDeletedException extends Exception {

    public BatchDeletedException() {
    }

    public BatchDeletedException(String message) {
        super(message);
    }

    public BatchDeletedException(String message, Throwable cause) {
        super(message, cause);
    }

    public BatchDeletedException(Throwable cause) {
        super(cause);
    }
    
}
