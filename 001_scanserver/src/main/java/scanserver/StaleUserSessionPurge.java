/*
 * A timer task whose only work is StringTable.purgeSessions; the listener's timer is reached
 * through static accessors that take the listener as argument.
 */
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
            Timer tm = WebAppLifecycleListener.getStaleUserSessionTimer(webAppLifecycleListener);
            if (tm != null) {
                WebAppLifecycleListener.setStaleUserSessionTimer(webAppLifecycleListener, null);
                tm.cancel();
            }
        }
    }
}
