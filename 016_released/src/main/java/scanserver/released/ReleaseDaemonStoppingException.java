package scanserver.released;

import scanserver.released.rdpi.ReleaseException;

/**
 * Indicates that release daemon is in the process of stopping
 */
public class ReleaseDaemonStoppingException extends ReleaseException {

    /**
     * Always carries the same fixed message and no cause.
     */
    public ReleaseDaemonStoppingException() {
        super("Release Daemon is stopping");
    }
}
