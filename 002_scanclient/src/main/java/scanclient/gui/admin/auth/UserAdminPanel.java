package scanclient.gui.admin.auth;

import scanclient.model.auth.User;

/**
 * Administration panel for users: lists them with their full name and e-mail address.
 */
public class UserAdminPanel extends AuthAdminPanel<User> {

    public UserAdminPanel() {
        super(data -> data.users, false, new String[] {"UserName", "FullName", "Email"}, User::getUserName, User::getFullUserName, User::getEmail);
    }
}
