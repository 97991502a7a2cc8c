package scanserver.dispatcher;

/** An operation that failed in its worker; {@code terminateWorker} tells that the worker process must end. */
public class OperationException extends DispatcherException {

    private final boolean terminateWorker;

    public OperationException(String message, boolean terminateWorker) {
        super(message);
        this.terminateWorker = terminateWorker;
    }

    public OperationException(Throwable cause, boolean terminateWorker) {
        super(cause);
        this.terminateWorker = terminateWorker;
    }

    public OperationException(String message, Throwable cause, boolean terminateWorker) {
        super(message, cause);
        this.terminateWorker = terminateWorker;
    }

    public boolean isTerminateWorker() {
        return terminateWorker;
    }
}
