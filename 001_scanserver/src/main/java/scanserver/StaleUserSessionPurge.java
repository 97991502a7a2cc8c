package scanserver;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Purges once, then cancels the listener's timer and clears its
 * reference to it.
 */
class StaleUserSessionPurge extends TimerTask {

    final WebAppLifecycleListener webAppLifecycleListener;

    StaleUserSessionPurge(WebAppLifecycleListener webAppLifecycleListener) {
        this.webAppLifecycleListener = webAppLifecycleListener;
    }

    @Override
    public void run() {
        try {
            StringTable.purgeSessions();
        } finally {
            Timer tm = WebAppLifecycleListener._access$200(webAppLifecycleListener);
            if (tm != null) {
                WebAppLifecycleListener._access$202(webAppLifecycleListener, null);
                tm.cancel();
            }
        }
    }
}
