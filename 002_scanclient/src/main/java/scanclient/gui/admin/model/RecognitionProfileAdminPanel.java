/*
 * Lists recognition profiles with a name and an engine column, and edits them in a modal
 * RecognitionProfileHostDialog.
 */
package scanclient.gui.admin.model;

import javax.swing.SwingUtilities;

import scanclient.model.index.ExtractionProfilePresentationType;
import scanclient.model.index.RecognitionProfile;

/**
 * Administration panel for recognition profiles, edited in the {@link RecognitionProfileHostDialog}.
 */
public class RecognitionProfileAdminPanel extends EntityListAdminPanel<RecognitionProfile> {

    public RecognitionProfileAdminPanel() {
        // The Engine column shows what ExtractionProfilePresentationType.valueOf gives for each
        // profile.
        super(data -> data.recognitionProfiles, new String[] {"Name", "Engine"}, RecognitionProfile::getName, ExtractionProfilePresentationType::valueOf);
    }

    @Override
    protected boolean canEdit() {
        // Editing is always offered.
        return true;
    }

    @Override
    protected boolean editEntity(RecognitionProfile profile, boolean newProfile) {
        RecognitionProfileHostDialog dlg = new RecognitionProfileHostDialog(SwingUtilities.getWindowAncestor(this), true, allData);
        dlg.setRecognitionProfile(profile, newProfile);
        return accepted(dlg);
    }
}
