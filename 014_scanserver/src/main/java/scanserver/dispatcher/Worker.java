package scanserver.dispatcher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The main class of a worker process that the {@link Dispatcher} starts: it makes the handler named by
 * its first argument and runs, on as many threads as its second argument says, each operation that
 * arrives serialized on its standard input; each reply (sequence number, output, failure) goes back on
 * its standard output. The process's own printing goes to its standard error.
 */
public final class Worker {

    private final ObjectOutputStream replies;

    private Worker(ObjectOutputStream replies) {
        this.replies = replies;
    }

    public static void main(String[] args) throws Exception {
        ObjectOutputStream replies = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(FileDescriptor.out)));
        replies.flush();
        System.setOut(System.err);
        Worker worker = new Worker(replies);

        WorkerHandler handler;
        try {
            handler = (WorkerHandler) Class.forName(args[0]).getDeclaredConstructor().newInstance();
            handler.initialize();
        } catch (Throwable t) {
            worker.reply(-1, null, new WorkerInitException("Worker handler " + args[0] + " failed to start", t));
            System.exit(1);
            return;
        }
        worker.reply(-1, null, null);

        ExecutorService threads = Executors.newFixedThreadPool(Math.max(1, Integer.parseInt(args[1])));
        try (ObjectInputStream requests = new ObjectInputStream(new BufferedInputStream(new FileInputStream(FileDescriptor.in)))) {
            while (true) {
                long seq = requests.readLong();
                Operation<?, ?, ?> op = (Operation<?, ?, ?>) requests.readObject();
                threads.submit(() -> worker.run(handler, seq, op));
            }
        } catch (IOException endOfInput) {
            // the dispatcher closed the pipe: stop
        } finally {
            handler.shutdown();
            System.exit(0);
        }
    }

    private void run(WorkerHandler handler, long seq, Operation<?, ?, ?> op) {
        Thread watchdog = op.getSoftTimeoutMs() > 0 ? startWatchdog(seq, op) : null;
        try {
            reply(seq, handler.executeOperation(op), null);
        } catch (OperationException e) {
            reply(seq, null, e);
            if (e.isTerminateWorker())
                System.exit(2);
        } catch (Throwable t) {
            reply(seq, null, new OperationException(String.valueOf(t), t, false));
        } finally {
            if (watchdog != null)
                watchdog.interrupt();
        }
    }

    /** Asks the operation each soft timeout whether it may go on; ends the process when it may not. */
    private Thread startWatchdog(long seq, Operation<?, ?, ?> op) {
        Thread watchdog = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(op.getSoftTimeoutMs());
                    if (!op.softTimeoutOccured()) {
                        reply(seq, null, new OperationSoftTimeoutException("Operation " + op.getId() + " made no progress within "
                                + op.getSoftTimeoutMs() + " ms"));
                        System.exit(3);
                    }
                }
            } catch (InterruptedException ended) {
                // the operation ended
            }
        }, "soft timeout " + op.getId());
        watchdog.setDaemon(true);
        watchdog.start();
        return watchdog;
    }

    private synchronized void reply(long seq, Object output, Throwable error) {
        try {
            replies.writeLong(seq);
            replies.writeObject(output);
            replies.writeObject(error);
            replies.flush();
            replies.reset();
        } catch (IOException e) {
            System.exit(4);
        }
    }
}
