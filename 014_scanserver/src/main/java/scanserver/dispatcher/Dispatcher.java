/*
 * Operations flow from executeOperationAsync into a priority queue and a map keyed by operation
 * uuid. Each slot thread in serve() takes the next task, obtains its licence permit, sends it
 * through its WorkerProcess and waits on the task's result until it is done or the hard timeout
 * passes. A WorkerProcess writes (sequence, operation) pairs to the worker's standard input, and a
 * reader thread matches (sequence, output, error) replies from its standard output to pending
 * tasks. Task.complete gives back any permit before publishing the outcome. start() must run
 * before operations are queued.
 */
package scanserver.dispatcher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import daltetec.licensing.LicenseAttribute;
import daltetec.licensing.ResourceSemaphore;

/**
 * Runs operations in worker processes, so that a native engine that fails or hangs takes only its
 * worker down. The workers are JVMs that {@link WorkerHelper} describes (class path, JNA path, JVM
 * options) running {@link Worker} with the helper's {@link WorkerHandler}. Operations wait in a queue,
 * higher priority first; an operation that runs past its hard timeout ends its worker, which is
 * started again for the next one. An operation that names a required resource runs only while it
 * holds a permit of the {@link ResourceSemaphore} registered for that licence attribute, renewed
 * while it runs; without such a semaphore the licence doesn't cover it and it fails.
 */
public class Dispatcher {

    /** The class of the {@link WorkerHelper}. */
    public static final String PROP_WORKER_HELPER = "dispatcher.worker.helper";
    /** The number of worker processes (default: the number of processors). */
    public static final String PROP_WORKERS = "dispatcher.workers";
    /** The operations that one worker process runs at the same time (default 1). */
    public static final String PROP_MAX_THREADS_PER_WORKER = "dispatcher.max.threads.per.worker";

    private static final Logger logger = LogManager.getLogger(Dispatcher.class);

    private final Properties props;
    /**
     * Ordered by Task.compareTo: lower priority constant first, then queueing order.
     */
    private final PriorityBlockingQueue<Task> queue = new PriorityBlockingQueue<>();
    /**
     * Lets cancelOperation and cancelAllMatching find tasks by uuid; broadcast tasks are never put
     * here.
     */
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    /**
     * Gives every task a unique number, used both as the first-in-first-out tie-break and as the
     * key of replies from workers.
     */
    private final AtomicLong sequence = new AtomicLong();
    private final List<WorkerProcess> workers = new ArrayList<>();
    /**
     * threadsPerWorker slot threads per worker all take from the one shared queue, so each worker
     * runs at most that many queued operations at a time.
     */
    private final List<Thread> slots = new ArrayList<>();
    private ScheduledExecutorService renewals;
    private WorkerHelper helper;
    private int threadsPerWorker;
    /**
     * Read by slot threads without the lock.
     */
    private volatile boolean running;

    public Dispatcher(Properties props) {
        this.props = props;
    }

    /** Starts the worker processes. */
    public synchronized void start() throws RemoteException {
        try {
            // The class needs a no-argument constructor; a missing property makes Class.forName
            // fail, and that failure is reported as a RemoteException too.
            helper = (WorkerHelper) Class.forName(props.getProperty(PROP_WORKER_HELPER)).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new RemoteException("No worker helper " + props.getProperty(PROP_WORKER_HELPER), e);
        }
        // Example: 2 workers and 3 threads per worker give 6 slot threads; a value that is not a
        // number makes start() throw NumberFormatException.
        int workerCount = intProperty(PROP_WORKERS, Runtime.getRuntime().availableProcessors());
        threadsPerWorker = intProperty(PROP_MAX_THREADS_PER_WORKER, 1);
        running = true;
        renewals = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "dispatcher permit renewals");
            thread.setDaemon(true);
            return thread;
        });
        for (int w = 0; w < workerCount; w++) {
            WorkerProcess worker = new WorkerProcess(w);
            try {
                // When a worker cannot start, stop() kills the workers already started before the
                // error is reported; the failed worker is never added.
                worker.ensureStarted();
            } catch (IOException e) {
                stop();
                throw new RemoteException("Worker process failed to start", e);
            }
            workers.add(worker);
            for (int t = 0; t < threadsPerWorker; t++) {
                Thread slot = new Thread(() -> serve(worker), "dispatcher worker " + w + "." + t);
                slot.setDaemon(true);
                slot.start();
                slots.add(slot);
            }
        }
        logger.info("Dispatcher started {} worker processes", workerCount);
    }

    /** The helper that describes the worker processes; set by {@link #start()}. */
    public WorkerHelper getWorkerHelper() {
        return helper;
    }

    /** Stops the workers; queued operations end with an {@link OperationCanceledException}. */
    public synchronized void stop() {
        // Cleared first so that slots leave their loop, then interrupted so that any slot blocked
        // in take() wakes up.
        running = false;
        slots.forEach(Thread::interrupt);
        slots.clear();
        workers.forEach(w -> w.kill(new DispatcherException("Dispatcher stopped")));
        workers.clear();
        if (renewals != null)
            renewals.shutdownNow();
        // poll drains the queue, so no slot can take a task after it is cancelled.
        for (Task task; (task = queue.poll()) != null;)
            task.result.cancel();
    }

    /** Queues the operation for a worker and returns its pending result. */
    @SuppressWarnings("unchecked")
    public <In, Out, Conf> OperationResult<Out> executeOperationAsync(Operation<In, Out, Conf> op, String clientId, OperationPriority priority) {
        if (!running)
            throw new DispatcherException("Dispatcher is not running");
        // The task is in the map and has its cancel hook before it enters the queue, so a slot
        // that takes it at once can still find it and remove it.
        Task task = new Task(op, priority, sequence.incrementAndGet());
        tasks.put(op.getUuid(), task);
        task.result.onCancel(() -> cancelRunning(task));
        queue.add(task);
        logger.debug("Operation {} ({}) queued for client {}", op.getId(), op.getUuid(), clientId);
        // Task keeps its result as OperationResult<Object>; the double cast hands it back typed
        // with the operation's own output.
        return (OperationResult<Out>) (OperationResult<?>) task.result;
    }

    /** Runs the operation in a worker and waits for its output. */
    public <In, Out, Conf> Out executeOperation(Operation<In, Out, Conf> op, String clientId, OperationPriority priority) {
        try {
            // Blocks until the worker replies; an interrupt restores the thread's flag and
            // surfaces as a DispatcherException.
            return executeOperationAsync(op, clientId, priority).getOutput();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new DispatcherException(e);
        }
    }

    /** Runs the operation once in every worker process. */
    public <I, C> void executeBroadcastOperation(BroadcastOperation<I, C> op) {
        // Broadcast tasks skip the queue, the uuid map, permits and the hard timeout; each is sent
        // straight to a worker from a snapshot taken under the lock, then all are awaited.
        List<Task> sent = new ArrayList<>();
        List<WorkerProcess> all;
        synchronized (this) {
            all = new ArrayList<>(workers);
        }
        for (WorkerProcess worker : all) {
            Task task = new Task(op, OperationPriority.High, sequence.incrementAndGet());
            task.result.willExecute();
            worker.send(task);
            sent.add(task);
        }
        for (Task task : sent) {
            try {
                task.result.getOutput();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new DispatcherException(e);
            }
        }
    }

    /** Cancels the operation: a queued one is dropped, a running one ends its worker. */
    public boolean cancelOperation(Operation<?, ?, ?> op) {
        Task task = tasks.get(op.getUuid());
        // Returns false for a uuid that is unknown, for example one that has finished or was
        // broadcast.
        return task != null && task.result.cancel();
    }

    /** Cancels every operation whose result {@link OperationResult#matches matches} the key. */
    public void cancelAllMatching(String key) {
        // Iterates a snapshot, since cancelling removes entries from the map.
        for (Task task : new ArrayList<>(tasks.values()))
            if (task.result.matches(key))
                task.result.cancel();
    }

    private void cancelRunning(Task task) {
        // remove succeeds only while the task is still queued; the two-argument remove drops the
        // map entry only if it still maps to this task.
        if (queue.remove(task))
            tasks.remove(task.op.getUuid(), task);
        OperationCanceledException canceled = new OperationCanceledException("Operation " + task.op.getId() + " canceled");
        // Stops a blocked acquire for this lease; when permitFor throws, its failure is ignored
        // here.
        try {
            ResourceSemaphore permit = permitFor(task.op);
            if (permit != null)
                permit.cancelAcquire(task.op.getUuid(), task.op.getUuid());
        } catch (DispatcherException notCovered) {
            // it never waited for a permit
        }
        // A sent task ends by killing its worker, which also fails every other operation pending
        // in that process; a task not yet sent completes directly.
        WorkerProcess worker = task.worker;
        if (worker != null)
            worker.kill(canceled);
        else
            task.complete(null, canceled);
    }

    /** The semaphore of the operation's required resource; null when it needs none. */
    private static ResourceSemaphore permitFor(Operation<?, ?, ?> op) {
        // Example: a null resource needs no permit, while an id with no attribute or no registered
        // semaphore throws instead of returning null.
        if (op.getRequiredResource() == null)
            return null;
        LicenseAttribute<?> attribute = LicenseAttribute.licenseAttributeForId(op.getRequiredResource());
        ResourceSemaphore permit = attribute == null ? null : ResourceSemaphore.getForAttribute(attribute);
        if (permit == null)
            throw new OperationException("The licence does not cover " + op.getRequiredResource(), false);
        return permit;
    }

    /** One slot of a worker: takes the next operation, runs it there, ends the worker at its hard timeout. */
    private void serve(WorkerProcess worker) {
        while (running) {
            Task task;
            try {
                task = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            // When willExecute returns false the task is only dropped from the map.
            if (!task.result.willExecute()) {
                tasks.remove(task.op.getUuid(), task);
                continue;
            }
            // The operation's uuid serves as both lease identifiers, for acquire, renew, release
            // and cancelAcquire alike.
            String lease = task.op.getUuid();
            try {
                ResourceSemaphore permit = permitFor(task.op);
                if (permit != null) {
                    // May block until a permit is free. Example: an interval of 30000 renews every
                    // 30 s with the expiry timeout each time; 0 or less means no renewal.
                    permit.acquire(lease, lease, task.op.getPermitExpTimeoutMs());
                    int every = task.op.getPermitRenewalIntervalMs();
                    ScheduledFuture<?> renewal = every <= 0 ? null
                        : renewals.scheduleAtFixedRate(() -> permit.renew(lease, lease, task.op.getPermitExpTimeoutMs()),
                            every, every, TimeUnit.MILLISECONDS);
                    // Installed only after acquire succeeds, so a failed acquire leaves nothing to
                    // release.
                    task.releasePermit = () -> {
                        if (renewal != null)
                            renewal.cancel(false);
                        permit.release(lease, lease);
                    };
                }
                // Starts a new process when a hard timeout or a crash ended the previous one.
                worker.ensureStarted();
                worker.send(task);
                int hardTimeout = task.op.getHardTimeoutMs();
                // Example: a hard timeout of 5000 sets a deadline 5000 ms ahead and the loop
                // breaks once it passes; 0 or less leaves left at 0, and wait(0) waits until the
                // monitor is notified.
                synchronized (task.result) {
                    long deadline = System.currentTimeMillis() + hardTimeout;
                    while (!task.result.isDone()) {
                        long left = hardTimeout > 0 ? deadline - System.currentTimeMillis() : 0;
                        if (hardTimeout > 0 && left <= 0)
                            break;
                        task.result.wait(left);
                    }
                }
                // Killing the worker fails this task and every other task pending in that process
                // with the timeout exception; the next send starts the worker again.
                if (!task.result.isDone())
                    worker.kill(new OperationHardTimeoutException("Operation " + task.op.getId() + " ran past its hard timeout of "
                            + hardTimeout + " ms"));
            } catch (InterruptedException e) {
                // An interrupt means stop(), so the task fails and the slot thread exits.
                task.complete(null, new DispatcherException("Dispatcher stopped"));
                return;
            } catch (DispatcherException e) {
                task.complete(null, e);
            } catch (IOException | RuntimeException e) {
                task.complete(null, new DispatcherException("Worker failed", e));
            } finally {
                // Runs on every path; releasePermit acts at most once, even after complete has
                // run.
                task.releasePermit();
                tasks.remove(task.op.getUuid());
            }
        }
    }

    private int intProperty(String name, int defaultValue) {
        String value = props.getProperty(name);
        // Blank values fall back to the default; surrounding spaces are trimmed before parsing.
        return value == null || value.trim().isEmpty() ? defaultValue : Integer.parseInt(value.trim());
    }

    private static final class Task implements Comparable<Task> {
        final Operation<?, ?, ?> op;
        final OperationPriority priority;
        final long seq;
        final OperationResult<Object> result;
        /**
         * Set by send on one thread and read by cancelRunning on another, hence volatile.
         */
        volatile WorkerProcess worker;
        volatile Runnable releasePermit;

        @SuppressWarnings("unchecked")
        Task(Operation<?, ?, ?> op, OperationPriority priority, long seq) {
            this.op = op;
            this.priority = priority;
            this.seq = seq;
            this.result = new OperationResult<>((Operation<?, Object, ?>) op);
        }

        /** Gives the permit back, then publishes the outcome. */
        void complete(Object output, DispatcherException error) {
            // The permit is back before any waiter on the result sees the outcome.
            releasePermit();
            result.setResult(output, error);
        }

        /**
         * Swapping the field to null under the lock makes the release run at most once when serve
         * and complete race.
         */
        synchronized void releasePermit() {
            Runnable release = releasePermit;
            releasePermit = null;
            if (release != null)
                release.run();
        }

        @Override
        public int compareTo(Task other) {
            int byPriority = priority.compareTo(other.priority);
            // Example: with equal priorities, sequence 7 runs before sequence 9.
            return byPriority != 0 ? byPriority : Long.compare(seq, other.seq);
        }
    }

    /** A worker JVM and the operations it is running. */
    private final class WorkerProcess {
        private final int index;
        /**
         * Maps sequence numbers to tasks sent to the current process; guarded by this object's
         * monitor.
         */
        private final Map<Long, Task> pending = new HashMap<>();
        private Process process;
        private ObjectOutputStream requests;

        WorkerProcess(int index) {
            this.index = index;
        }

        /**
         * Does nothing while the process is alive.
         */
        synchronized void ensureStarted() throws IOException {
            if (process != null && process.isAlive())
                return;
            List<String> command = new ArrayList<>();
            // The worker runs on the same Java installation as this process, with the helper's
            // options, class path and handler class and the per-worker thread count as arguments.
            command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
            command.addAll(helper.getJvmOptions());
            if (!helper.getJnaLibraryPath().isEmpty())
                command.add("-Djna.library.path=" + String.join(File.pathSeparator, helper.getJnaLibraryPath()));
            command.add("-cp");
            command.add(String.join(File.pathSeparator, helper.getClasspath()));
            command.add(Worker.class.getName());
            command.add(helper.getHandlerClassName());
            command.add(Integer.toString(threadsPerWorker));
            Process started = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            ObjectInputStream replies;
            try {
                // The constructor blocks until the worker writes its stream header. The handshake
                // has the same shape as a reply, and a non-null Throwable means initialisation
                // failed.
                replies = new ObjectInputStream(new BufferedInputStream(started.getInputStream()));
                replies.readLong();
                replies.readObject();
                Throwable initError = (Throwable) replies.readObject();
                if (initError != null) {
                    started.destroyForcibly();
                    throw new IOException("Worker " + index + " failed to initialize", initError);
                }
            } catch (ClassNotFoundException e) {
                started.destroyForcibly();
                throw new IOException(e);
            } catch (IOException e) {
                started.destroyForcibly();
                try {
                    started.getOutputStream().close();
                    started.getInputStream().close();
                } catch (IOException ignored) {
                    // the process is gone either way
                }
                // Streams are closed and the process destroyed before the error is rethrown, so a
                // failed start leaves no process behind.
                throw e;
            }
            // process and requests are set only after a good handshake; the reader reuses the same
            // ObjectInputStream because its header has already been read.
            process = started;
            requests = new ObjectOutputStream(new BufferedOutputStream(started.getOutputStream()));
            Thread reader = new Thread(() -> readReplies(started, replies), "dispatcher replies " + index);
            reader.setDaemon(true);
            reader.start();
            logger.debug("Worker process {} started", index);
        }

        /**
         * Synchronized so that writes from several slots and broadcasts never interleave on the
         * stream.
         */
        synchronized void send(Task task) {
            try {
                ensureStarted();
                // The task is registered before writing, so a fast reply finds it.
                pending.put(task.seq, task);
                task.worker = this;
                requests.writeLong(task.seq);
                requests.writeObject(task.op);
                requests.flush();
                // reset clears the stream's table of written objects, so each operation is
                // serialized afresh and the table does not grow.
                requests.reset();
            } catch (IOException e) {
                pending.remove(task.seq);
                task.complete(null, new DispatcherException("Operation " + task.op.getId() + " could not be sent to a worker", e));
            }
        }

        private void readReplies(Process from, ObjectInputStream replies) {
            try {
                while (true) {
                    // A sequence no longer pending, for example one already failed by kill, is
                    // ignored.
                    long seq = replies.readLong();
                    Object output = replies.readObject();
                    Throwable error = (Throwable) replies.readObject();
                    Task task;
                    synchronized (this) {
                        task = pending.remove(seq);
                    }
                    if (task != null)
                        task.complete(output, error == null ? null
                                : error instanceof DispatcherException ? (DispatcherException) error : new OperationException(String.valueOf(error), error, false));
                }
            } catch (IOException | ClassNotFoundException ended) {
                // The end of the stream, or a class that cannot be read, fails every task pending
                // in this process.
                failPending(from, new DispatcherException("Worker process " + index + " ended"));
            }
        }

        /** Ends the process; its running operations fail with the given exception. */
        void kill(DispatcherException reason) {
            Process p;
            synchronized (this) {
                p = process;
            }
            // Pending tasks fail before the process is destroyed, so the reader's own failPending
            // for that process finds them already gone.
            failPending(p, reason);
            if (p != null)
                p.destroyForcibly();
        }

        private void failPending(Process of, DispatcherException reason) {
            List<Task> failed;
            synchronized (this) {
                // A reader of an older process, or a second kill, does nothing once the process
                // has been replaced or cleared; clearing it makes the next ensureStarted start a
                // fresh process.
                if (of != process)
                    return;
                failed = new ArrayList<>(pending.values());
                pending.clear();
                process = null;
            }
            for (Task task : failed)
                task.complete(null, reason);
        }
    }
}
