/*
 * Checked exception that the storage classes throw, carrying a message, an underlying cause, or
 * both.
 */
package scanserver.storage;

/** A failure of an {@link ObjectStorage}. */
public class StorageException extends Exception {

    public StorageException(String message) {
        super(message);
    }

    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }

    public StorageException(Throwable cause) {
        super(cause);
    }
}
