package scanserver.auth;

import java.security.Principal;

import scanclient.model.auth.User;

/** The principal of a user that {@link ScanserverLoginModule} signed in against the server's own users. */
public class ScanserverPrincipal implements Principal {

    private final User user;

    public ScanserverPrincipal(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    @Override
    public String getName() {
        return user.getName();
    }
}
