package scanserver.dispatcher;

/** Runs the operations inside a worker process; named by {@link WorkerHelper#getHandlerClassName()}. */
public interface WorkerHandler {

    void initialize() throws WorkerInitException;

    void shutdown();

    Object executeOperation(Operation operation) throws OperationException;
}
