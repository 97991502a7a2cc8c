package scanclient.gui.admin.model;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import scanclient.AppConfig;
import scanclient.gui.ScanProfileEditorDialog;
import scanclient.model.ScanProfile;

/**
 * Administration panel for the global scan profiles, created and edited in the
 * {@link ScanProfileEditorDialog}.
 */
public class ScanProfileAdminPanel extends EntityListAdminPanel<ScanProfile> {

    public ScanProfileAdminPanel() {
        super(data -> data.scanProfiles, NAME_AND_DESCRIPTION, ScanProfile::getName, ScanProfile::getDescription);
    }

    @Override
    protected ScanProfile newEntity() {
        ScanProfile profile = new ScanProfile(true);
        profile.setName("");
        return profile;
    }

    /** The profile that the dialog gives back is listed: in the place of the original one, or added. */
    @Override
    protected void newActionPerformed(ActionEvent evt) {
        ScanProfile created = edit(newEntity(), true);
        if (created != null)
            entities.add(created);
    }

    @Override
    protected boolean editEntity(ScanProfile profile, boolean newProfile) {
        ScanProfile edited = edit(profile, newProfile);
        if (edited != null)
            entities.set(entities.indexOf(profile), edited);
        return edited != null;
    }

    private ScanProfile edit(ScanProfile profile, boolean duplicate) {
        ScanProfileEditorDialog dlg = new ScanProfileEditorDialog(SwingUtilities.getWindowAncestor(this),
                AppConfig.isWebCaptureEnabled(), AppConfig.isSaneEnabled(), entities);
        dlg.setProfile(profile, duplicate);
        dlg.pack();
        showDialog(dlg);
        return dlg.OK ? dlg.getFinalProfile() : null;
    }
}
