/*
 * Stops the manager's upload worker with an interrupt when the session turns offline or
 * restricted; batches not yet uploaded stay queued for the next start.
 */
package scanclient.model.release;

import scanclient.AppConfig;

class ReleaseSessionListener extends AppConfig.SessionStateChangeListener {
    final RemoteReleaseManager manager;

    ReleaseSessionListener(RemoteReleaseManager outer) {
        this.manager = outer;
    }

    @Override
    public void enteredOfflineMode() {
        this.manager.terminate(true);
    }

    @Override
    public void enteredRestrictedMode() {
        this.manager.terminate(true);
    }
}
