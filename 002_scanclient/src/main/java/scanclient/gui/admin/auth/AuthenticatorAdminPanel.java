package scanclient.gui.admin.auth;

import scanclient.model.auth.AuthenticatorBase;

/**
 * Administration panel for the authenticators: lists them by priority.
 */
public class AuthenticatorAdminPanel extends AuthAdminPanel<AuthenticatorBase> {

    public AuthenticatorAdminPanel() {
        super(data -> data.auths, false, new String[] {"Name", "Description", "Priority"}, AuthenticatorBase::getName, AuthenticatorBase::getDescription, AuthenticatorBase::getPriority);
    }
}
