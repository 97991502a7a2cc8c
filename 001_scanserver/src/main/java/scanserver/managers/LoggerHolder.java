package scanserver.managers;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The application's logger and the loop of its logging thread: the thread writes the messages queued for it to
 * the log, in order, until it is interrupted. {@link WorkerRunnable} runs the loop, {@link ExceptionLogger} logs
 * what the thread throws.
 */
class LoggerHolder {
    static final Logger applicationLogger = LogManager.getLogger(LoggerHolder.class);

    final BlockingQueue<String> messages = new LinkedBlockingQueue<>();

    void loggerThreadLoop() {
        try {
            while (true) {
                applicationLogger.info(messages.take());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
