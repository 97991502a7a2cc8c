package scanserver.dispatcher;

/** A worker whose handler could not be initialized. */
public class WorkerInitException extends Exception {

    public WorkerInitException(String message) {
        super(message);
    }

    public WorkerInitException(String message, Throwable cause) {
        super(message, cause);
    }
}
