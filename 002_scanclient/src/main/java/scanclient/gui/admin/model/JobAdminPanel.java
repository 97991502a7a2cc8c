/*
 * Lists jobs from the setup data by name and description. New entries start as an empty Job, and
 * both new and existing jobs are edited in a modal NewJobDialog.
 */
package scanclient.gui.admin.model;

import javax.swing.SwingUtilities;

import scanclient.ScanClientView;
import scanclient.gui.NewJobDialog;
import scanclient.model.Job;
import scanclient.model.ObservableJobSetupData;

/**
 * Administration panel for jobs: creates and renames them in the {@link NewJobDialog}.
 */
public class JobAdminPanel extends EntityListAdminPanel<Job> {

    /**
     * When it is set, dialogs are owned by the main frame instead of the window holding this
     * panel.
     */
    private ScanClientView scanClientView = null;

    public JobAdminPanel() {
        super(data -> data.jobs, NAME_AND_DESCRIPTION, Job::getName, Job::getDescription);
    }

    public void initData(ObservableJobSetupData data) {
        // The selection callback is null here.
        initData(data, null);
    }

    /** The main window the panel's dialogs belong to. */
    public void setScanClientView(ScanClientView scanClientView) {
        this.scanClientView = scanClientView;
    }

    @Override
    protected Job newEntity() {
        return new Job();
    }

    @Override
    protected boolean editEntity(Job job, boolean newJob) {
        // The main window's frame is used as the dialog owner when it is known.
        NewJobDialog dlg = new NewJobDialog(scanClientView != null ? scanClientView.getFrame()
                : SwingUtilities.getWindowAncestor(this), true, allData);
        dlg.setJob(job, newJob);
        return accepted(dlg);
    }
}
