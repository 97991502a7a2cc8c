package scanserver.dispatcher;

/** An operation that made no progress within its soft timeout; its worker was ended. */
public class OperationSoftTimeoutException extends OperationException {

    public OperationSoftTimeoutException(String message) {
        super(message, true);
    }
}
