/*
 * Editable list of Windows authenticators by name and domain. Both new and existing entries are
 * edited in a WindowsAuthenticatorEditDialog.
 */
package scanclient.gui.admin.auth;

import java.util.List;

import javax.swing.SwingUtilities;

import scanclient.model.auth.WindowsAuthMatcher;

/**
 * Administration panel for the Windows authenticators, edited in the
 * {@link WindowsAuthenticatorEditDialog}.
 */
public class WindowsAuthenticatorAdminPanel extends AuthAdminPanel<WindowsAuthMatcher> {

    public WindowsAuthenticatorAdminPanel() {
        super(data -> data.winAuthMatchers, true, new String[] {"Name", "Domain"}, WindowsAuthMatcher::getName, WindowsAuthMatcher::getWindowsDomain);
    }

    @Override
    protected List<WindowsAuthMatcher> openDialog(List<WindowsAuthMatcher> winAuths, boolean newObjects) {
        // The dialog is owned by the panel's window and receives the loaded auth data. An accepted
        // dialog returns its authenticators; a cancelled one gives null, so the list is left as it
        // was.
        WindowsAuthenticatorEditDialog dlg = new WindowsAuthenticatorEditDialog(SwingUtilities.getWindowAncestor(this), true, authData);
        dlg.setWindowsAuthenticators(winAuths, newObjects);
        return accepted(dlg) ? dlg.getWindowsAuthenticators() : null;
    }
}
