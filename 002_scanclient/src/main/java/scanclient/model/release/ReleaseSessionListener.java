package scanclient.model.release;

import scanclient.AppConfig;

class ReleaseSessionListener extends AppConfig.SessionStateChangeListener {
    final RemoteReleaseManager this$0;

    ReleaseSessionListener(RemoteReleaseManager outer) {
        this.this$0 = outer;
    }

    @Override
    public void enteredOfflineMode() {
        this.this$0.terminate(true);
    }

    @Override
    public void enteredRestrictedMode() {
        this.this$0.terminate(true);
    }
}
