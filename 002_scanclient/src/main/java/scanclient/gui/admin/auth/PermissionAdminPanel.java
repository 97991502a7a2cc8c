/*
 * Read-only list of permissions, showing each permission's toString value and its description; the
 * false flag turns editing off.
 */
package scanclient.gui.admin.auth;

import scanclient.model.auth.perm.Permission;

/**
 * Administration panel for permissions: lists them.
 */
public class PermissionAdminPanel extends AuthAdminPanel<Permission> {

    public PermissionAdminPanel() {
        super(data -> data.perms, false, new String[] {"Permission", "Description"}, Permission::toString, Permission::getDescription);
    }
}
