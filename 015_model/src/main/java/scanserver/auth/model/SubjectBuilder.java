/*
 * Assembles a javax.security.auth.Subject through chained calls that each return the same builder.
 * User, email, name, OID and raw principals go into the Subject's principal set at once. Groups
 * and generic entries are buffered in lists and copied in only by build(). build() returns the one
 * Subject the builder owns, so later calls still change it.
 */
package scanserver.auth.model;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

public class SubjectBuilder {
    private Subject subject;
    private UserPrincipal user;
    /**
     * Buffered until build(), so these entries are not in the Subject before then.
     */
    private List<GroupPrincipal> groups;
    private EmailPrincipal email;
    private NamePrincipal name;
    private OIDPrincipal oid;
    private List<GenericPrincipal> generic;

    public SubjectBuilder() {
        this.subject = new Subject();
        this.groups = new ArrayList<>();
        this.generic = new ArrayList<>();
    }

    /**
     * Each call adds a new principal, and the field keeps only the last one. Calling it twice
     * leaves both principals in the set, because BasePrincipal compares by identity.
     */
    public SubjectBuilder addUser(String user) {
        this.user = new UserPrincipal(user);
        subject.getPrincipals().add(this.user);
        return this;
    }

    public SubjectBuilder addEmail(String email) {
        this.email = new EmailPrincipal(email);
        subject.getPrincipals().add(this.email);
        return this;
    }

    public SubjectBuilder addName(String name) {
        this.name = new NamePrincipal(name);
        subject.getPrincipals().add(this.name);
        return this;
    }

    public SubjectBuilder addOid(String oid) {
        this.oid = new OIDPrincipal(oid);
        subject.getPrincipals().add(this.oid);
        return this;
    }

    public SubjectBuilder addGroup(String group) {
        this.groups.add(new GroupPrincipal(group));
        return this;
    }

    /**
     * An empty collection adds nothing, and repeated names are not merged.
     */
    public SubjectBuilder addGroups(Collection<String> groups) {
        for (String group: groups) {
            this.groups.add(new GroupPrincipal(group));
        }
        return this;
    }

    public SubjectBuilder addGeneric(String type, String value) {
        this.generic.add(new GenericPrincipal(type, value));
        return this;
    }

    public SubjectBuilder addGeneric(Collection<Map.Entry<String, String>> generic) {
        for (Map.Entry<String, String> entry: generic) {
            this.generic.add(new GenericPrincipal(entry.getKey(), entry.getValue()));
        }
        return this;
    }

    public SubjectBuilder addPrincipal(Principal principal) {
        this.subject.getPrincipals().add(principal);
        return this;
    }

    public SubjectBuilder addPrincipals(Collection<Principal> principals) {
        this.subject.getPrincipals().addAll(principals);
        return this;
    }

    /**
     * Calling build() again re-adds the same group and generic instances, which the set already
     * holds. Only entries buffered since the last call are new.
     */
    public Subject build() {
        for (GroupPrincipal group: groups) {
            subject.getPrincipals().add(group);
        }
        for (GenericPrincipal principal: generic) {
            subject.getPrincipals().add(principal);
        }
        return subject;
    }
}
