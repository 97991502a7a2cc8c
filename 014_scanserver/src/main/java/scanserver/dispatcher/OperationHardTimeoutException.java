package scanserver.dispatcher;

/** An operation that ran past its hard timeout; its worker was ended. */
public class OperationHardTimeoutException extends OperationException {

    public OperationHardTimeoutException(String message) {
        super(message, true);
    }
}
