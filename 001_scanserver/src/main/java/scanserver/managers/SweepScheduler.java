package scanserver.managers;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs the sweep that its creator hands in: {@link SweepTask} runs it, {@link SweepExceptionHandler} logs what
 * its thread throws.
 */
class SweepScheduler {
    static final Logger logger = LogManager.getLogger(SweepScheduler.class);

    private final Runnable sweep;

    SweepScheduler(Runnable sweep) {
        this.sweep = sweep;
    }

    void sweep() {
        sweep.run();
    }
}
