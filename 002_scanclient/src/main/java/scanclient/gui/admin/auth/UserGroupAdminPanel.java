/*
 * Editable list of user groups in two columns, name and description. New and edited groups both
 * pass through a UserGroupEditDialog.
 */
package scanclient.gui.admin.auth;

import java.util.List;

import javax.swing.SwingUtilities;

import scanclient.model.auth.Group;

/**
 * Administration panel for user groups, created and edited in the {@link UserGroupEditDialog}.
 */
public class UserGroupAdminPanel extends AuthAdminPanel<Group> {

    public UserGroupAdminPanel() {
        super(data -> data.groups, true, NAME_AND_DESCRIPTION, Group::getName, Group::getDescription);
    }

    @Override
    protected Group newEntity() {
        return new Group();
    }

    @Override
    protected List<Group> openDialog(List<Group> groups, boolean newObjects) {
        // The dialog is owned by the panel's window and receives the loaded auth data. It returns
        // its groups only when accepted, and null otherwise, so the list stays unchanged.
        UserGroupEditDialog dlg = new UserGroupEditDialog(SwingUtilities.getWindowAncestor(this), true, authData);
        dlg.setGroups(groups, newObjects);
        return accepted(dlg) ? dlg.getGroups() : null;
    }
}
