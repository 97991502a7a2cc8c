package scanclient.gui.admin.auth;

import scanclient.model.auth.LicenseGroup;

/**
 * Administration panel for license groups: lists them with their number of users allowed.
 */
public class LicenseGroupAdminPanel extends AuthAdminPanel<LicenseGroup> {

    public LicenseGroupAdminPanel() {
        super(data -> data.licenseGroups, false, new String[] {"Name", "Description", "MaxUsers"}, LicenseGroup::getName, LicenseGroup::getDescription, LicenseGroup::getMaxUsers);
    }
}
