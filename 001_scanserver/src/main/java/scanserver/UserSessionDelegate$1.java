package scanserver;

import java.util.Comparator;

import scanclient.model.auth.LicenseGroup;

/**
 * Simple comparator to sort the groups in ascending order of max users
 */
final class UserSessionDelegate$1 implements Comparator<LicenseGroup> {
    @Override
    public int compare(LicenseGroup g0, LicenseGroup g1) {
        return g0.getMaxUsers() - g1.getMaxUsers();
    }
}
