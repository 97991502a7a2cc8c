/*
 * Wraps a group's distinguished name as a GroupPrincipal: the full name is its identity for
 * getName, equals and hashCode, and a short matching name comes from the name's first
 * comma-separated part.
 */
package scanclient.model.auth;

public class ADGroupPrincipal implements GroupPrincipal {
    private final String distinguishedName;

    public ADGroupPrincipal(String distinguishedName) {
        this.distinguishedName = distinguishedName;
    }

    @Override
    public String getName() {
        return distinguishedName;
    }

    /**
     * Returns the common name of this Active Directory objects.
     * Example: group-common-name,ou=...,o=...
     *
     * @return the common name of this object
     */
    @Override
    public String getMatchingGroupName() {
        // Takes the text before the first comma, so "CN=Admins,OU=Groups,DC=example" yields
        // "CN=Admins", which the prefix check below turns into "Admins". A name made only of
        // commas splits into an empty array, so the whole name is used, and a null name throws
        // here.
        final String[] split = distinguishedName.split(",");
        String part = split.length > 0 ? split[0] : distinguishedName;

        // Only the upper-case prefix is stripped, so "cn=Admins" is returned unchanged.
        if (part.startsWith("CN=")) {
            part = part.substring(3);
        }

        return part;
    }

    @Override
    public String toString() {
        return "ADGroupPrincipal: distinguishedName=" + distinguishedName;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ADGroupPrincipal)) {
            return false;
        }

        final ADGroupPrincipal other = (ADGroupPrincipal) obj;

        if (this.distinguishedName == null) {
            if (other.distinguishedName != null) {
                return false;
            }
        } else if (!this.distinguishedName.equals(other.distinguishedName)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return distinguishedName == null ? 0 : distinguishedName.hashCode();
    }
}
