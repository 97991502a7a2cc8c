/*
 * An immutable security context that pairs a user with a session id. Both are fixed at
 * construction, and the constructor does not check them for null.
 */
package daltetec.model.workflow;

import com.miriria.workflow.SecurityContext;

import scanclient.model.auth.User;

public class UserSecurityContext extends SecurityContext {

    private final User user;
    private final String userSessionId;

    public UserSecurityContext(User user, String userSessionId) {
        this.user = user;
        this.userSessionId = userSessionId;
    }

    public User getUser() {
        return user;
    }

    public String getUserSessionId() {
        return userSessionId;
    }

}
