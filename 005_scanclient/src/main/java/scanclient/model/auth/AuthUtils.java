/*
 * Bundles the authentication model (authenticators, groups, permissions, users, license groups and
 * Windows auth matchers) in one XStream-serializable object, plus static helpers around it.
 * AuthData's query methods scan its lists in order to report whether a group, license group or
 * permission is still referenced. getXStream sets up the aliases and reference mode for reading
 * and writing AuthData. The other helpers compare collections by membership or prune groups and
 * permissions in place.
 */
package scanclient.model.auth;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import scanclient.model.auth.perm.Permission;

public class AuthUtils {

    public static final String AUTH_DOMAIN = "auth";

    /**
     * Mutable carrier whose public lists are read and written directly; the XStream alias "auth"
     * names its root element.
     */
    public static class AuthData {

        public List<AuthenticatorBase> auths;
        public List<Group> groups;
        public List<Permission> perms;
        public List<User> users;
        public List<LicenseGroup> licenseGroups;
        public List<WindowsAuthMatcher> winAuthMatchers;

        /**
         * Starts every list empty except auths, which stays null until it is assigned.
         */
        public AuthData() {
            this.groups = new ArrayList<>();
            this.perms = new ArrayList<>();
            this.users = new ArrayList<>();
            this.licenseGroups = new ArrayList<>();
            this.winAuthMatchers = new ArrayList<>();
        }

        public AuthData(List<AuthenticatorBase> auths, List<Group> groups, List<Permission> perms, List<User> users, List<LicenseGroup> licenseGroups, List<WindowsAuthMatcher> winAuthMatchers) {
            this.auths = auths;
            this.groups = groups;
            this.perms = perms;
            this.users = users;
            this.licenseGroups = licenseGroups;
            this.winAuthMatchers = winAuthMatchers;
        }

        /**
         * Links each user to the authenticator whose identifier equals that user's
         * getAuthenticator value, or to null when none matches. Both auths and users must be
         * non-null. If two authenticators share an identifier, the one later in the list takes the
         * map slot.
         */
        public void setAuthenticatorMatcherOnUsers() {
            final Map<String, AuthenticatorBase> authIdToAuth = new HashMap<>(auths.size());
            for (AuthenticatorBase auth : auths) {
                authIdToAuth.put(auth.getIdentifier(), auth);
            }

            for (User u : users) {
                u.setAuthenticatorMatcher(authIdToAuth.get(u.getAuthenticator()));
            }
        }

        public boolean isGroupAssignedToAnyUser(final Group group) {
            for (User u : users) {
                if (u.isMemberOfGroup(group)) {
                    return true;
                }
            }

            return false;
        }

        public User findAnyUserAssignedToGroup(final Group group) {
            for (User u : users) {
                if (u.isMemberOfGroup(group)) {
                    return u;
                }
            }

            return null;
        }

        public Set<Group> findAllGroupsUsingPermission(final Permission permission) {
            final Set<Group> groupsFound = new HashSet<>();
            for (Group g : groups) {
                if (g.containsPermission(permission)) {
                    groupsFound.add(g);
                }
            }

            return groupsFound;
        }

        public boolean isLicenseGroupAssignedToAnyUser(final LicenseGroup licenseGroup) {
            for (User u : users) {
                // Calling equals on the argument means users with no license group simply fail to
                // match, but the argument itself must not be null.
                if (licenseGroup.equals(u.getLicenseGroup())) {
                    return true;
                }
            }

            return false;
        }

        public boolean isLicenseGroupAssignedToAnyGroup(final LicenseGroup licenseGroup) {
            for (Group g : groups) {
                if (licenseGroup.equals(g.getLicenseGroup())) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Skips the authenticator whose identifier is "SystemAuthenticator" and returns the first
         * other one whose group set contains the group, or null. Each authenticator must have a
         * non-null identifier.
         */
        public AuthenticatorBase findAnyAuthenticatorUsingGroup(final Group group) {
            for (AuthenticatorBase auth : auths) {
                if (auth.getIdentifier().equals("SystemAuthenticator")) {
                    continue;
                }

                if (auth.getUserGroups().contains(group)) {
                    return auth;
                }
            }

            return null;
        }

    }

    /**
     * ID_REFERENCES writes an object that appears again as a reference to its first occurrence
     * rather than as a second copy. The aliases give short element names in place of full class
     * names.
     */
    public static XStream getXStream() {
        final XStream xs = new XStream();
        xs.setMode(XStream.ID_REFERENCES);
        xs.alias("user", User.class);
        xs.alias("group", Group.class);
        xs.alias("auth", AuthData.class);
        return xs;
    }

    /**
     * Compares by size and membership only, ignoring order and counts: [a, a, b] and [a, b, b]
     * count as equal, while [a] and [a, a] do not.
     */
    public static boolean listEquals(final List<?> list, final List<?> other) {
        if (list.size() != other.size()) {
            return false;
        }

        for (Object o : list) {
            if (!other.contains(o)) {
                return false;
            }
        }

        return true;
    }

    public static boolean setEquals(final Set<?> left, final Set<?> right) {
        if (left.size() != right.size()) {
            return false;
        }

        for (Object o : left) {
            if (!right.contains(o)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Removes through the iterator so the collection is not changed behind the running loop; the
     * collection must support iterator removal.
     */
    public static void removeDeletedGroups(final Collection<Group> groups) {
        final Iterator<Group> it = groups.iterator();
        while (it.hasNext()) {
            if (it.next().isDeleted()) {
                it.remove();
            }
        }
    }

    /**
     * isInstance also matches subclasses of claz and never matches null, so null entries are kept
     * here and dropped by keepPermissionsOfClass.
     */
    public static void removePermissionsOfClass(final Collection<Permission> permissions, final Class<? extends Permission> claz) {
        final Iterator<Permission> it = permissions.iterator();
        while (it.hasNext()) {
            if (claz.isInstance(it.next())) {
                it.remove();
            }
        }
    }

    public static void keepPermissionsOfClass(final Collection<Permission> permissions, final Class<? extends Permission> claz) {
        final Iterator<Permission> it = permissions.iterator();
        while (it.hasNext()) {
            if (!claz.isInstance(it.next())) {
                it.remove();
            }
        }
    }
}
