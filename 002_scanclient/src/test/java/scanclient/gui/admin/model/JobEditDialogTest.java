/*
 * Checks that the job dialog's button for adding a batch separation is disabled while the job has
 * a batch separation, and enabled again once it is removed.
 */
package scanclient.gui.admin.model;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import scanclient.model.BatchSeparation;
import scanclient.model.Job;
import scanclient.model.ObservableJobSetupData;
import scanclient.model.SeparationEveryX;

class JobEditDialogTest {

    @Test
    void aBatchSeparationRuleIsOfferedOnlyWhileTheJobHasNone() {
        Job job = new Job();
        job.addSeparation(new SeparationEveryX());
        job.addSeparation(new BatchSeparation());
        JobEditDialog dlg = new JobEditDialog(null, true, new ObservableJobSetupData(), true, true, null);
        dlg.setJob(job, Collections.emptyList());
        assertFalse(dlg.cmdAddBatchSeparation.isEnabled());
        // Index 1 is expected to hold the BatchSeparation, which was added second; the dialog is
        // then disposed to free its window.
        dlg.separationsModel.remove(1);
        assertTrue(dlg.cmdAddBatchSeparation.isEnabled());
        dlg.dispose();
    }
}
