/*
 * Builds one update for a set of batches and sends it to the server in a single call. set copies
 * the batches and fills the queue list from the steps the server allows for all of them,
 * remembering each shown name's step key. accept turns each control left at "unchanged" or
 * unticked into null or -1, calls updateBatches, and warns about the batches the server did not
 * change. Until set is called the batch set is empty.
 */
package scanclient.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import com.miriria.workflow.Process.StepState;

import daltetec.gui.components.DialogEx;
import scanclient.AppConfig;
import scanclient.comm.BatchInfo;
import scanclient.gui.utils.ErrorHandler;
import scanclient.util.Holder;

/**
 * Changes the queue (step), mode (step state), priority and remarks of one or more batches at once.
 * What is left at "unchanged" stays as it is.
 */
public class BatchMultiUpdateDialog extends DialogEx
{
    /** Whether the server took the update. */
    public boolean OK = false;

    private Set<BatchInfo> batches = new HashSet<>();
    /**
     * Maps each shown step name back to its step key, the reverse of the map the server returns.
     */
    private final Map<String, String> stepNames = new HashMap<>();
    private final JPanel pnlDescription = new JPanel(new BorderLayout());
    private final JComboBox<String> cmbStep = new JComboBox<>();
    private final JComboBox<Object> cmbState = new JComboBox<>();
    private final JCheckBox chkPriority = new JCheckBox();
    /**
     * The minimum of 0 keeps a real priority apart from the -1 that accept sends for "leave as
     * is".
     */
    private final JSpinner spnPriority = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
    private final JCheckBox chkRemarks = new JCheckBox();
    private final JTextField txtRemarks = new JTextField(30);

    public BatchMultiUpdateDialog(Window owner, boolean modal)
    {
        super(owner, modal);
        pnlDescription.add(new JLabel(getTransMsg("description")), BorderLayout.CENTER);
        // The first item is the translated "unchanged" text, not a StepState; accept tells them
        // apart by instanceof.
        cmbState.addItem(getTransMsg("unchanged"));
        for (StepState state : StepState.values())
            cmbState.addItem(state);
        chkPriority.setText(getTransMsg("priority"));
        chkRemarks.setText(getTransMsg("remarks"));
        JButton cmdOk = new JButton(getTransMsg("ok"));
        cmdOk.addActionListener(e -> accept());
        JButton cmdCancel = new JButton(getTransMsg("cancel"));
        cmdCancel.addActionListener(e -> dispose());
        JPanel content = new JPanel(new GridLayout(5, 2, 6, 6));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        for (java.awt.Component c : new java.awt.Component[] { new JLabel(getTransMsg("queue")), cmbStep,
                new JLabel(getTransMsg("mode")), cmbState, chkPriority, spnPriority, chkRemarks, txtRemarks, cmdOk, cmdCancel })
            content.add(c);
        getContentPane().add(pnlDescription, BorderLayout.PAGE_START);
        getContentPane().add(content, BorderLayout.CENTER);
        getRootPane().setDefaultButton(cmdOk);
        pack();
    }

    public void setDescriptionPanelVisible(boolean visible)
    {
        pnlDescription.setVisible(visible);
        pack();
    }

    /** The batches to update; the queue list holds the steps that all of them may move to. */
    public void set(Set<BatchInfo> batches)
    {
        // Copied, so later changes to the caller's set do not alter what accept sends.
        this.batches = new HashSet<>(batches);
        stepNames.clear();
        // Cleared first so a repeated set call does not keep steps from an earlier selection.
        cmbStep.removeAllItems();
        cmbStep.addItem(getTransMsg("unchanged"));
        try {
            Holder<Map<String, String>> steps = new Holder<>(null);
            // The allowed steps come back through the Holder out-parameter; the second holder's
            // value is not read here.
            AppConfig.getServerConnection().getAllowedStepsForProcesses(this.batches, steps, new Holder<>(false));
            // With no map from the server only "unchanged" stays in the list.
            if (steps.get() != null)
                for (Map.Entry<String, String> step : steps.get().entrySet()) {
                    stepNames.put(step.getValue(), step.getKey());
                    cmbStep.addItem(step.getValue());
                }
        } catch (Exception ex) {
            // On failure the queue list holds only "unchanged", so the dialog can still change the
            // other fields.
            ErrorHandler.handleError(this, getTransMsg("stepsFailed"), ex);
        }
        pack();
    }

    private void accept()
    {
        // The "unchanged" text is not a key in stepNames, so it looks up null, which leaves the
        // queue as it is.
        String step = stepNames.get(cmbStep.getSelectedItem());
        // A null state leaves the mode unchanged.
        String state = cmbState.getSelectedItem() instanceof StepState ? cmbState.getSelectedItem().toString() : null;
        int priority = chkPriority.isSelected() ? (Integer) spnPriority.getValue() : -1;
        String remarks = chkRemarks.isSelected() ? txtRemarks.getText() : null;
        try {
            List<Long> changed = AppConfig.getServerConnection().updateBatches(batches, step, state, priority, remarks);
            // Every batch whose id is missing from the returned list is named in a warning; a null
            // list names them all.
            BatchOpFailedDialog.displayIfNeeded(this, getTransMsg("updateFailed"), batches, changed);
            // Set only after the server call returns; if it throws, the dialog stays open and OK
            // stays false.
            OK = true;
            dispose();
        } catch (Exception ex) {
            ErrorHandler.handleError(this, getTransMsg("updateFailed"), ex);
        }
    }
}
