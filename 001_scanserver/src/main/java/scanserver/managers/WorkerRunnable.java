/*
 * Thread body that passes control to the holder's loggerThreadLoop and ends only when that call
 * returns.
 */
package scanserver.managers;

class WorkerRunnable implements Runnable {
    final LoggerHolder loggerHolder;
    WorkerRunnable(LoggerHolder loggerHolder) {
        this.loggerHolder = loggerHolder;
    }

    @Override
    public void run() {
        this.loggerHolder.loggerThreadLoop();
    }
}
