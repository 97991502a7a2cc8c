/*
 * Hosts a job's workflow graph and lets the user edit one selected step. Selecting exactly one
 * StepImpl whose configuration helper class name is non-blank enables the edit button. That
 * button, like the visualizer's step actions through the delegate methods, opens a dialog whose
 * panel is built from that class by reflection. setJob must run before any step is edited, since
 * it supplies the job the panel is initialized with and the permissions the security dialog uses.
 * setParentDialog and initData supply the dialog and setup data that are passed on to
 * classification panels.
 */
package scanclient.gui.admin.model;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.miriria.workflow.IWorkflowStepConfigurationPanel;
import com.miriria.workflow.Step;

import scanclient.gui.admin.model.workflowvis.StepActionsDelegate;
import scanclient.gui.admin.model.workflowvis.WorkflowGraphSelectionListener;
import scanclient.gui.admin.model.workflowvis.WorkflowVisualizer;
import scanclient.model.Job;
import scanclient.model.ObservableJobSetupData;
import scanclient.model.auth.perm.Permission;
import scanclient.tc.model.objectimpl.TCJob;

import daltetec.gui.components.PanelEx;
import daltetec.model.workflow.StepImpl;

/**
 * Shows the workflow of a job as a graph and edits its steps: a step's configuration in the panel
 * its configuration helper class names, its security, and the classification designer.
 */
public class WorkflowStepsPanel extends PanelEx implements StepActionsDelegate {

    private final WorkflowVisualizer visualizer = new WorkflowVisualizer(this);
    private final JButton cmdEditStep = new JButton();
    /**
     * Mirrors the graph's current selection, because the button's action reads it later rather
     * than querying the visualizer.
     */
    private final List<Step> selectedSteps = new ArrayList<Step>();
    private EntityDialog parentDialog;
    private ObservableJobSetupData allData;
    private Job job;
    private List<Permission> permissions;

    public WorkflowStepsPanel() {
        setLayout(new BorderLayout());
        cmdEditStep.setText(getTransMsg("cmdEditStep"));
        cmdEditStep.setEnabled(false);
        cmdEditStep.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The button is only enabled for a single selection, but the selection is checked
                // again here at click time.
                if (selectedSteps.size() == 1) {
                    editStep(selectedSteps.get(0));
                }
            }
        });
        visualizer.addGraphSelectionListener(new WorkflowGraphSelectionListener() {
            @Override
            public void selectedNodesChanged(List<Step> steps) {
                // Keeps its own copy of the selection, since the list passed in belongs to the
                // visualizer.
                selectedSteps.clear();
                selectedSteps.addAll(steps);
                // Example: two selected steps, or one step that is not a StepImpl or has a blank
                // helper class name, leave the button disabled.
                cmdEditStep.setEnabled(steps.size() == 1 && steps.get(0) instanceof StepImpl
                        && stepHasEditableConfiguration((StepImpl) steps.get(0)));
            }
        });
        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.LEADING));
        pnlButtons.add(cmdEditStep);
        add(visualizer.getGraphComponent(), BorderLayout.CENTER);
        add(pnlButtons, BorderLayout.SOUTH);
    }

    /** A step can be edited when it names the panel that configures it. */
    public static boolean stepHasEditableConfiguration(StepImpl step) {
        String helper = step.getConfigurationHelperClass();
        return helper != null && !helper.trim().isEmpty();
    }

    public void setParentDialog(EntityDialog parentDialog) {
        this.parentDialog = parentDialog;
    }

    public void initData(ObservableJobSetupData allData) {
        this.allData = allData;
    }

    public void setJob(Job job, List<Permission> permissions) {
        this.job = job;
        this.permissions = permissions;
        // job must be non-null; its workflow replaces the graph shown, and it is also the job
        // later handed to step panels and the classification designer.
        visualizer.setWorkflow(job.getWorkflow());
    }

    public void hideEditStepButton() {
        cmdEditStep.setVisible(false);
    }

    private boolean isAllowModifications() {
        // With no parent dialog set, edits are always permitted; otherwise the dialog decides.
        return parentDialog == null || parentDialog.isAllowModifications();
    }

    @Override
    public void editStep(Step step) {
        // Steps without an editable configuration are ignored, so graph actions may call this for
        // any step.
        if (!(step instanceof StepImpl) || !stepHasEditableConfiguration((StepImpl) step)) {
            return;
        }
        StepImpl stepImpl = (StepImpl) step;
        IWorkflowStepConfigurationPanel panel;
        try {
            // The helper class needs an accessible no-argument constructor and must implement
            // IWorkflowStepConfigurationPanel. Any failure, including a failed cast, surfaces as
            // an unchecked exception naming the class.
            panel = (IWorkflowStepConfigurationPanel) Class.forName(stepImpl.getConfigurationHelperClass())
                    .getDeclaredConstructor().newInstance();
        } catch (Exception ex) {
            throw new RuntimeException("Cannot create the configuration panel " + stepImpl.getConfigurationHelperClass(), ex);
        }
        // Classification panels need the parent dialog and the setup data before initialize runs.
        if (panel instanceof ClassificationStepConfigurationPanel) {
            ((ClassificationStepConfigurationPanel) panel).setParentDialog(parentDialog);
            ((ClassificationStepConfigurationPanel) panel).initData(allData);
        }
        panel.initialize(stepImpl, new TCJob(job, null));
        // Loops while the user presses OK. An invalid panel reopens the dialog with the user's
        // entries kept, and a valid one is saved and the graph laid out again. Cancel or closing
        // the dialog ends the loop without saving.
        while (JOptionPane.showConfirmDialog(this, (JComponent) panel, stepImpl.getNameForDisplay(),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            // When modifications are not allowed, OK just closes the dialog and nothing is saved.
            if (!isAllowModifications()) {
                return;
            }
            if (panel.isPanelValid()) {
                panel.saveStepConfiguration(stepImpl);
                visualizer.layout();
                return;
            }
        }
    }

    @Override
    public void editStepSecurity(Step step) {
        if (!(step instanceof StepImpl)) {
            return;
        }
        // The dialog is placed over this panel and disposed as soon as setVisible returns.
        Window window = SwingUtilities.getWindowAncestor(this);
        StepSecurityEditDialog dlg = new StepSecurityEditDialog(window, true, permissions, true, isAllowModifications(),
                parentDialog != null ? parentDialog.getNotificationString() : null);
        // Only the one selected step is passed, in a fresh mutable list.
        dlg.setSteps(new ArrayList<StepImpl>(Arrays.asList((StepImpl) step)), false);
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        dlg.dispose();
    }

    @Override
    public void doCustomAction(String custAction, Step step) {
        // Only the classification designer action is handled, and only for StepImpl steps; any
        // other action string is ignored.
        if (WorkflowVisualizer.ACTION_CLASSIFICATION_DESIGNER.equals(custAction) && step instanceof StepImpl) {
            ClassificationStepConfigurationPanel.showDesignerAction(this, (StepImpl) step, job, parentDialog, allData);
        }
    }
}
