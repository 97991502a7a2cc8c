/*
 * Exposes a user to scripts, reading names, description, email and authenticator straight from the
 * wrapped user. Groups and license groups are wrapped anew on every call rather than cached in the
 * context.
 */
package scanclient.tc.model.objectimpl;

import java.util.LinkedHashSet;
import java.util.Set;

import com.miriria.tc.model.object.IGroup;
import com.miriria.tc.model.object.ILicenseGroup;
import com.miriria.tc.model.object.IUser;

import scanclient.model.auth.Group;
import scanclient.model.auth.User;

/**
 * Wraps a user, and its groups.
 */
public class TCUser extends TCObject<User> implements IUser {
    private final User user;

    TCUser(User user, TCContext ctx) {
        super(ctx);
        this.user = user;
    }

    @Override
    public User getWrappedObject() {
        return user;
    }

    @Override
    public String getUsername() {
        return user.getUserName();
    }

    @Override
    public String getFullName() {
        return user.getFullUserName();
    }

    @Override
    public String getDescription() {
        return user.getDescription();
    }

    @Override
    public String getEmail() {
        return user.getEmail();
    }

    @Override
    public Set<IGroup> getGroups() {
        // The LinkedHashSet keeps the user's group order; the anonymous group wrappers keep
        // identity equality, so none are merged.
        Set<IGroup> result = new LinkedHashSet<IGroup>();
        // A user whose groups are null gives an empty set, not null.
        if (user.getGroups() != null) {
            // g is final so the anonymous wrapper can use it; the wrapper reads the group when
            // called, so it reflects later changes to the group.
            for (final Group g : user.getGroups()) {
                result.add(new IGroup() {
                    @Override
                    public String getName() {
                        return g.getName();
                    }

                    @Override
                    public String getDescription() {
                        return g.getDescription();
                    }

                    @Override
                    public ILicenseGroup getLicenseGroup() {
                        return g.getLicenseGroup() == null ? null : new TCLicenseGroup(g.getLicenseGroup(), ctx);
                    }
                });
            }
        }
        return result;
    }

    @Override
    public ILicenseGroup getLicenseGroup() {
        // A missing license group gives null; otherwise each call makes a new wrapper.
        return user.getLicenseGroup() == null ? null : new TCLicenseGroup(user.getLicenseGroup(), ctx);
    }

    @Override
    public String getAuthenticator() {
        return user.getAuthenticator();
    }
}
