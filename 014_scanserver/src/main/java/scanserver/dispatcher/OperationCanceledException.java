package scanserver.dispatcher;

/** An operation that was canceled before it ended. */
public class OperationCanceledException extends DispatcherException {

    public OperationCanceledException(String message) {
        super(message);
    }
}
