/*
 * Lists the release destinations from the setup data by name and description, using only the
 * behavior of EntityListAdminPanel.
 */
package scanclient.gui.admin.model;

import daltetec.model.release.ReleaseDestination;

/**
 * Administration panel for release destinations.
 */
public class ReleaseDestinationAdminPanel extends EntityListAdminPanel<ReleaseDestination> {

    public ReleaseDestinationAdminPanel() {
        super(data -> data.releaseDestinations, NAME_AND_DESCRIPTION, ReleaseDestination::getName, ReleaseDestination::getDescription);
    }
}
