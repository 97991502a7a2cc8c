package scanclient.model.release;

import scanclient.AppConfig;
import scanclient.model.remote.OfflineSessionManager;

class ReleaseConnectionListener implements AppConfig.ConnectionStateChangeListener {
    final RemoteReleaseManager this$0;

    ReleaseConnectionListener(RemoteReleaseManager outer) {
        this.this$0 = outer;
    }

    @Override
    public void connectionStateChanged(boolean p_wasConnected, boolean p_isConnected) {
        if (p_isConnected) {
            this.this$0.start();
            if (OfflineSessionManager.isInOfflineSession()) {
                this.this$0.enqueueOfflineBatches();
            } else {
                return;
            }
        } else {
            this.this$0.terminate(true);
        }
    }
}
