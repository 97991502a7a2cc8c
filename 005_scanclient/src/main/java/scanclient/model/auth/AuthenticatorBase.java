/*
 * Holds the settings every authenticator shares: identifier, naming principal, group set, three
 * flags, priority and description. The public constructor copies the groups and switches on all
 * three flags, while the package-private one leaves fields at their Java defaults.
 * equalsWithAuthenticatorBase compares all these fields, and backup copies the group set so that
 * the backup and the original never share it.
 */
package scanclient.model.auth;

import java.util.HashSet;
import java.util.Set;

import scanclient.model.AbstractVersionedEntity;

public abstract class AuthenticatorBase extends AbstractVersionedEntity {

    private String identifier;
    private String namingPrincipal;
    private Set<Group> groups;
    private boolean active;
    private int priority;
    private boolean createUsers;
    private boolean refreshGroups;
    private String description = "";

    /**
     * Copies the given groups into a new HashSet so later edits to the caller's set do not reach
     * this object; null gives an empty set. active, createUsers and refreshGroups all start true.
     */
    public AuthenticatorBase(String identifier, int priority, String namingPrincipal, Set<Group> groups) {
        this.identifier = identifier;
        this.namingPrincipal = namingPrincipal;
        if (groups == null) {
            this.groups = new HashSet<>();
        } else {
            this.groups = new HashSet<>(groups);
        }
        this.active = true;
        this.priority = priority;
        this.createUsers = true;
        this.refreshGroups = true;
    }

    /**
     * Leaves groups null, the flags false and priority 0; description still starts as the empty
     * string.
     */
    AuthenticatorBase() {
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getNamingPrincipal() {
        return namingPrincipal;
    }

    public void setNamingPrincipal(String namingPrincipal) {
        this.namingPrincipal = namingPrincipal;
    }

    /**
     * Creates the set lazily and returns the live set, so changes made through it alter this
     * authenticator.
     */
    public Set<Group> getUserGroups() {
        if (this.groups == null) {
            this.groups = new HashSet<>();
        }

        return this.groups;
    }

    /**
     * Stores the set as given, without copying, and accepts null; getUserGroups later replaces
     * null with a new empty set.
     */
    public void setUserGroups(Set<Group> groups) {
        this.groups = groups;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isCreateUsers() {
        return createUsers;
    }

    public void setCreateUsers(boolean createUsers) {
        this.createUsers = createUsers;
    }

    public boolean isRefreshGroups() {
        return refreshGroups;
    }

    public void setRefreshGroups(boolean refreshGroups) {
        this.refreshGroups = refreshGroups;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return getIdentifier();
    }

    public boolean equalsWithAuthenticatorBase(AuthenticatorBase obj) {
        if (obj == null) {
            return false;
        }
        // Requires the exact same runtime class, so a subclass instance never equals a base-class
        // instance or an instance of another subclass.
        if (getClass() != obj.getClass()) {
            return false;
        }

        AuthenticatorBase other = obj;

        if (this.identifier == null) {
            if (other.identifier != null) {
                return false;
            }
        } else if (!this.identifier.equals(other.identifier)) {
            return false;
        }

        if (this.namingPrincipal == null) {
            if (other.namingPrincipal != null) {
                return false;
            }
        } else if (!this.namingPrincipal.equals(other.namingPrincipal)) {
            return false;
        }

        // Groups are compared with Set.equals, and a null set equals only another null set.
        if (this.groups == other.groups) {
            // same
        } else if (this.groups == null) {
            return false;
        } else if (!this.groups.equals(other.groups)) {
            return false;
        }

        if (this.active != other.active) {
            return false;
        }
        if (this.priority != other.priority) {
            return false;
        }
        if (this.createUsers != other.createUsers) {
            return false;
        }
        if (this.refreshGroups != other.refreshGroups) {
            return false;
        }

        if (this.description == null) {
            if (other.description != null) {
                return false;
            }
        } else if (!this.description.equals(other.description)) {
            return false;
        }

        /*
         * Inherited version state is not compared.
         */
        return true;
    }

    @Override
    public String toString() {
        // Shows the description when it is set and non-empty, and otherwise the identifier, which
        // may itself be null.
        if (this.description != null && !this.description.isEmpty()) {
            return this.description;
        }

        return this.identifier;
    }

    @Override
    public AuthenticatorBase clone() {
        return (AuthenticatorBase) super.clone();
    }

    @Override
    public AuthenticatorBase backup() {
        AuthenticatorBase backup = (AuthenticatorBase) super.backup();
        // Gives the backup its own HashSet holding the same group objects, so adding or removing
        // groups on one leaves the other's set unchanged.
        backup.groups = new HashSet<>(getUserGroups());
        
        return backup;
    }
}
