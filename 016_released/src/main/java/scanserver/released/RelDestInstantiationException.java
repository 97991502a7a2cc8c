/*
 * Checked exception that only carries a message, a cause, or both, and adds no state of its own.
 */
package scanserver.released;

public class RelDestInstantiationException extends Exception {

    public RelDestInstantiationException(Throwable cause) {
        super(cause);
    }

    public RelDestInstantiationException(String message, Throwable cause) {
        super(message, cause);
    }

    public RelDestInstantiationException(String message) {
        super(message);
    }
}
