package scanserver.released;

import scanserver.released.rdpi.ReleaseException;

/**
 * The node is no longer this instance's to release: another instance holds it, or it left the release step.
 */
class ConcurrencyException extends ReleaseException {

    ConcurrencyException(String message) {
        super(message);
    }
}
