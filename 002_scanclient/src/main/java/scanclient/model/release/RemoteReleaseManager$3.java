package scanclient.model.release;

import scanclient.AppConfig;

class RemoteReleaseManager$3 extends AppConfig.SessionStateChangeListener {
    final RemoteReleaseManager this$0;

    RemoteReleaseManager$3(RemoteReleaseManager outer) {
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
