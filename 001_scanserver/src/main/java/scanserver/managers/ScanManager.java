package scanserver.managers;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The scan of the upload queue: a scan reloads the uploads that have not ended from the database and wakes the
 * upload worker. {@link ScanTask} runs a scan, {@link UncaughtExceptionLogger} logs what its thread throws.
 */
class ScanManager {
    static final Logger logger = LogManager.getLogger(ScanManager.class);

    /** The upload queue: the batches sent to the core service that are not uploaded yet. */
    static NodeStateManager queue() {
        return NodeStateManager.getInstance();
    }

    void runScan() {
        queue().notifyChanged();
    }
}
