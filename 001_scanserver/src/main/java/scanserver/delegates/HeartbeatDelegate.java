/*
 * Defines the heartbeat contract: a request that can ask for notifications and a response carrying
 * license flags plus notifications grouped by integer key. get() picks the subclass matching the
 * active environment once and caches it for all callers.
 */
package scanserver.delegates;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import scanclient.model.notification.UserNotification;

import scanserver.AppScope;
import scanserver.ItwRestCallContext;
import scanserver.itw.Environment;
import scanserver.model.ScanServerException;

public abstract class HeartbeatDelegate {

    public static class HeartbeatRequest {
        public boolean requestNotifications;
    }

    public static class HeartbeatResponse {
        public boolean isLicensed;
        public boolean isLicensedForSearch;
        public boolean isLicensedForAutoRedact;
        public boolean isLicensedForSearchablePdf;
        /**
         * Starts empty so a response never carries a null map.
         */
        public Map<Integer, List<UserNotification>> notifications = new HashMap<>();
    }

    private static volatile HeartbeatDelegate instance = null;

    protected HeartbeatDelegate() {
    }

    /**
     * For an environment other than CLIENTSERVER or TRANSACTIONAL no instance is created, null is
     * returned, and the next call tries again.
     */
    public static HeartbeatDelegate get() {
        if (instance == null) {
            synchronized (HeartbeatDelegate.class) {
                if (instance == null) {
                    if (AppScope.getActiveEnvironment() == Environment.CLIENTSERVER) {
                        instance = new HeartbeatDelegateCS();
                    } else if (AppScope.getActiveEnvironment() == Environment.TRANSACTIONAL) {
                        instance = new HeartbeatDelegateTC();
                    }
                }
            }
        }
        return instance;
    }

    public abstract HeartbeatResponse beat(ItwRestCallContext callContext) throws ScanServerException;

}
