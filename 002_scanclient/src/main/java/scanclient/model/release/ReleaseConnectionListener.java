/*
 * Starts the release manager's upload worker when the connection comes up, queuing any offline
 * session's batches, and stops it with an interrupt when the connection drops.
 */
package scanclient.model.release;

import scanclient.AppConfig;
import scanclient.model.remote.OfflineSessionManager;

class ReleaseConnectionListener implements AppConfig.ConnectionStateChangeListener {
    final RemoteReleaseManager manager;

    ReleaseConnectionListener(RemoteReleaseManager outer) {
        this.manager = outer;
    }

    @Override
    public void connectionStateChanged(boolean p_wasConnected, boolean p_isConnected) {
        if (p_isConnected) {
            // A worker already running is kept, so start() makes no second thread on repeated
            // connected events.
            this.manager.start();
            if (OfflineSessionManager.isInOfflineSession()) {
                this.manager.enqueueOfflineBatches();
            } else {
                return;
            }
        } else {
            this.manager.terminate(true);
        }
    }
}
