package scanserver.dispatcher;

import java.util.function.Function;
import java.util.function.Predicate;

/** The pending outcome of an operation: its output or its failure, once a worker has run it. */
public class OperationResult<Out> {

    private final Operation<?, Out, ?> operation;
    protected Function<Void, Void> onCancel;
    protected Function<Void, Void> onCompletion;
    private Predicate<String> matcher = key -> false;

    private boolean executing;
    private boolean cancelled;
    private boolean done;
    private Out output;
    private DispatcherException error;

    public OperationResult(Operation<?, Out, ?> operation) {
        this.operation = operation;
    }

    public Operation<?, Out, ?> getOperation() {
        return operation;
    }

    /** Adds an action run when the operation is canceled. */
    public synchronized void onCancel(Runnable action) {
        Function<Void, Void> before = onCancel;
        onCancel = v -> {
            if (before != null)
                before.apply(null);
            action.run();
            return null;
        };
    }

    /** Adds an action run when the operation has ended, with its output or its failure. */
    public synchronized void onCompletion(Runnable action) {
        Function<Void, Void> before = onCompletion;
        onCompletion = v -> {
            if (before != null)
                before.apply(null);
            action.run();
            return null;
        };
    }

    /** Tags the operation, e.g. with the node it works for, so that {@link #matches} can find it. */
    public void matching(Predicate<String> matcher) {
        this.matcher = matcher;
    }

    public boolean matches(String key) {
        return matcher.test(key);
    }

    /** Marks the operation as started, unless it was canceled before. */
    public synchronized boolean willExecute() {
        if (cancelled || done)
            return false;
        executing = true;
        return true;
    }

    public synchronized boolean isExecuting() {
        return executing;
    }

    public synchronized boolean isDone() {
        return done;
    }

    @SuppressWarnings("unchecked")
    public void setResult(Object output, DispatcherException error) {
        Function<Void, Void> completion;
        synchronized (this) {
            if (done)
                return;
            this.output = (Out) output;
            this.error = error;
            done = true;
            executing = false;
            notifyAll();
            completion = onCompletion;
        }
        if (completion != null)
            completion.apply(null);
    }

    /** Cancels the operation; one that has not started yet ends with an {@link OperationCanceledException}. */
    public boolean cancel() {
        Function<Void, Void> action;
        boolean started;
        synchronized (this) {
            if (done || cancelled)
                return false;
            cancelled = true;
            started = executing;
            action = onCancel;
        }
        operation.cancel();
        if (!started)
            setResult(null, new OperationCanceledException("Operation " + operation.getId() + " canceled"));
        if (action != null)
            action.apply(null);
        return true;
    }

    /** Waits for the operation to end and gives its output, or throws its failure. */
    public synchronized Out getOutput() throws InterruptedException {
        while (!done)
            wait();
        if (error != null)
            throw error;
        return output;
    }
}
