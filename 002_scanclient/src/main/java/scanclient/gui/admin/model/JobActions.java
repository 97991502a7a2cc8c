package scanclient.gui.admin.model;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collection;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import scanclient.model.Job;
import scanclient.model.ObservableJobSetupData;
import scanclient.model.Separation;
import scanclient.model.index.DbAction;

import daltetec.model.release.ReleaseConfiguration;
import daltetec.model.workflow.StepImpl;

/**
 * Opens the dialogs that edit parts of a job from the setup: the db actions and release
 * configurations of its batch index class, and its workflow steps.
 */
public class JobActions {

    /** Edits the db actions of the job's batch index class, the given ones selected. */
    public static void dbActions(final Job job, final Collection<DbAction> dbActions, final Component parent,
                                 final ObservableJobSetupData data) {
        editBatchIndexClass(job, parent, data, dlg -> {
            dlg.setSelectedDbActions(dbActions);
            SwingUtilities.invokeLater(dlg::selectDbActionsPanel);
        });
    }

    /** Edits the release configurations of the job's batch index class, the given ones selected. */
    public static void releaseConfigurations(final Job job, final Collection<ReleaseConfiguration> releaseConfigurations,
                                             final Component parent, final ObservableJobSetupData data) {
        editBatchIndexClass(job, parent, data, dlg -> {
            dlg.setSelectedReleaseConfigurations(releaseConfigurations);
            SwingUtilities.invokeLater(dlg::selectReleasePanel);
        });
    }

    /** Edits the separation rules of the job, the given ones selected. */
    public static void separationRules(final Job job, final Collection<Separation> separations, final Component parent,
                                       final ObservableJobSetupData data) {
        JobEditDialog dlg = new JobEditDialog(SwingUtilities.getWindowAncestor(parent), true, data, true, true, null);
        dlg.setJob(job, separations);
        dlg.setLocationRelativeTo(parent);
        dlg.setVisible(true);
        if (dlg.OK)
            data.entitiesChanged(parent, Arrays.asList(job));
    }

    /** Edits the workflow steps of the job. */
    public static void workflowSteps(final Job job, final Collection<StepImpl> steps, final Component parent,
                                     final ObservableJobSetupData data) {
        JobWorkflowStepsEditDialog dlg = new JobWorkflowStepsEditDialog(SwingUtilities.getWindowAncestor(parent), true, data, true, true, null);
        dlg.setJob(job, data.permissions);
        dlg.setLocationRelativeTo(parent);
        dlg.setVisible(true);
        if (dlg.OK)
            data.entitiesChanged(parent, Arrays.asList(job));
    }

    private static void editBatchIndexClass(Job job, Component parent, ObservableJobSetupData data,
                                            Consumer<IndexClassEditDialog> select) {
        IndexClassEditDialog dlg = new IndexClassEditDialog(SwingUtilities.getWindowAncestor(parent), true, data, true, true, null);
        dlg.setIndexClass(job.getBatchIndexClass(), false);
        select.accept(dlg);
        dlg.setLocationRelativeTo(parent);
        dlg.setVisible(true);
        if (dlg.OK)
            data.entitiesChanged(parent, Arrays.asList(job, job.getBatchIndexClass()));
    }
}
