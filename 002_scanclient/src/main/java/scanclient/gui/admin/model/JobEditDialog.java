/*
 * Shows a job's separation rules in a list model backed by a backup copy of the job. The Add
 * button creates a batch separation, Edit changes an existing one, and Remove deletes the selected
 * rules. Adding and editing open a BatchSeparationDialog on the working copy. On OK,
 * saveSingleObject writes the model's rules, in list order, into the job, and saveToServer saves
 * the first job. The Add button is enabled only while the model holds no BatchSeparation.
 */
package scanclient.gui.admin.model;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import com.miriria.tc.model.object.BarcodeType;

import scanclient.AppConfig;
import scanclient.gui.BatchSeparationDialog;
import scanclient.gui.utils.ErrorHandler;
import scanclient.model.BatchSeparation;
import scanclient.model.Job;
import scanclient.model.ObservableJobSetupData;
import scanclient.model.Separation;

/**
 * Edits the separation rules of a job: the rules in the order they run, a batch separation
 * (patch code sheet) added or changed in the {@link BatchSeparationDialog}, rules removed.
 * A job holds one batch separation rule, so adding one is offered while it has none.
 */
public class JobEditDialog extends EntityDialog<Job>
{
    private final ObservableJobSetupData data;
    private Job originalJob = null;
    private Job workingCopy = null;
    /**
     * List changes reach SeparationRulesListener, which is installed in the constructor.
     */
    final DefaultListModel<Separation> separationsModel = new DefaultListModel<>();
    private final JList<Separation> lstSeparations = new JList<>(separationsModel);
    final JButton cmdAddBatchSeparation = new JButton();
    private final JButton cmdEdit = new JButton();
    private final JButton cmdRemove = new JButton();
    private final JButton cmdOK = new JButton();
    private final JButton cmdCancel = new JButton();

    public JobEditDialog(Window parent, boolean modal, ObservableJobSetupData data, boolean modifyMode,
                         boolean allowModifications, String notificationStr)
    {
        super(parent, modal);
        this.data = data;
        init(modifyMode, allowModifications, notificationStr);
        initComponents();
        separationsModel.addListDataListener(new SeparationRulesListener(this));
        translate();
        // Enter triggers OK.
        getRootPane().setDefaultButton(cmdOK);
    }

    /** Shows the separation rules of a copy of the job, the given ones selected. */
    public void setJob(Job job, Collection<Separation> selectedSeparations)
    {
        originalJob = job;
        // All edits go to the backup. The original job is passed to the OK handling and left alone
        // until then.
        workingCopy = job.backup();
        setTitle(getTransMsg("title", job.getName()));
        separationsModel.clear();
        for (Separation sep : workingCopy.getSeparations())
            separationsModel.addElement(sep);
        List<Integer> selected = new ArrayList<>();
        for (Separation sep : selectedSeparations)
            selected.add(job.getSeparations().indexOf(sep));
        lstSeparations.setSelectedIndices(selected.stream().filter(i -> i >= 0).mapToInt(i -> i).toArray());
        checkForBatchSeparationRule();
        requestEntityEdit(Arrays.asList(workingCopy));
    }

    /** Offers a new batch separation rule while the job has none. */
    void checkForBatchSeparationRule()
    {
        boolean hasBatchSeparation = false;
        for (int i = 0; i < separationsModel.size(); i++)
            hasBatchSeparation |= separationsModel.get(i) instanceof BatchSeparation;
        cmdAddBatchSeparation.setEnabled(!hasBatchSeparation);
    }

    private void initComponents()
    {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setName("JobEditDialog");
        cmdAddBatchSeparation.setText("Add batch separation...");
        cmdAddBatchSeparation.setName("cmdAddBatchSeparation");
        // A new rule goes to the end: with 3 rules shown, it is put at index 3.
        cmdAddBatchSeparation.addActionListener(e -> editBatchSeparation(null, separationsModel.size()));
        cmdEdit.setText("Edit...");
        cmdEdit.setName("cmdEdit");
        cmdEdit.addActionListener(e -> {
            int index = lstSeparations.getSelectedIndex();
            // Edit acts only on a batch separation; other rule types are ignored.
            if (index >= 0 && separationsModel.get(index) instanceof BatchSeparation)
                editBatchSeparation((BatchSeparation) separationsModel.get(index), -1);
        });
        cmdRemove.setText("Remove");
        cmdRemove.setName("cmdRemove");
        cmdRemove.addActionListener(e -> {
            List<Separation> selected = lstSeparations.getSelectedValuesList();
            // Rules are removed from the working copy and from the model, so the two stay in step.
            workingCopy.getSeparations().removeAll(selected);
            for (Separation sep : selected)
                separationsModel.removeElement(sep);
        });
        cmdOK.setText("OK");
        cmdOK.setName("cmdOK");
        cmdOK.addActionListener(e -> handleOKEvent(e, Arrays.asList(originalJob)));
        cmdCancel.setText("Cancel");
        cmdCancel.setName("cmdCancel");
        // Cancel discards the working copy.
        cmdCancel.addActionListener(e -> dispose());

        JPanel pnlRuleButtons = new JPanel(new FlowLayout(FlowLayout.LEADING));
        pnlRuleButtons.add(cmdAddBatchSeparation);
        pnlRuleButtons.add(cmdEdit);
        pnlRuleButtons.add(cmdRemove);
        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        pnlButtons.add(cmdOK);
        pnlButtons.add(cmdCancel);
        JPanel south = new JPanel(new BorderLayout());
        south.add(pnlRuleButtons, BorderLayout.NORTH);
        south.add(pnlButtons, BorderLayout.SOUTH);
        JScrollPane scroll = new JScrollPane(lstSeparations);
        scroll.setBorder(BorderFactory.createTitledBorder("Separation rules"));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        pack();
    }

    /**
     * Opens the batch separation dialog on the working copy: the given rule, or a new one put at
     * newSeparationIndex. The rule is kept in the job when this dialog's OK saves it.
     */
    private void editBatchSeparation(BatchSeparation separation, int newSeparationIndex)
    {
        BatchSeparationDialog dlg = new BatchSeparationDialog(this, true, true, allowModifications, notificationStr);
        // The separation dialog does not save by itself. Its result is kept only through this
        // dialog's OK.
        dlg.saveToServer = false;
        dlg.setJobs(data.jobs);
        List<BarcodeType> patchTypes = new ArrayList<>();
        // Only patch barcode types are offered.
        for (BarcodeType type : BarcodeType.values())
            if (type.isPatch())
                patchTypes.add(type);
        dlg.setValidPatchTypes(patchTypes);
        dlg.setSeparation(workingCopy, separation, newSeparationIndex);
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        if (!dlg.OK)
            return;
        // -1 marks an edit of an existing rule. Setting the same rule at its index makes the model
        // fire a change so the list repaints it. For a new rule, the model takes the rule that the
        // dialog placed in the working copy at that index.
        if (newSeparationIndex == -1)
            separationsModel.set(separationsModel.indexOf(separation), separation);
        else
            separationsModel.add(newSeparationIndex, workingCopy.getSeparations().get(newSeparationIndex));
    }

    @Override
    protected JButton getOKButton() {
        return cmdOK;
    }

    @Override
    protected boolean checkDialog() {
        return true;
    }

    @Override
    protected void saveSingleObject(Job job) {
        // The job receives the rules in the order the model shows them.
        job.setSeparations(new ArrayList<>(Collections.list(separationsModel.elements())));
    }

    @Override
    protected boolean validateSingleObject(Job job) {
        return true;
    }

    @Override
    protected boolean isObjectModified(Job job, Job otherJob) {
        // The job counts as modified when its rule list differs from the other job's.
        return !job.getSeparations().equals(otherJob.getSeparations());
    }

    @Override
    protected Collection<Map<String, ?>> saveToServer(List<Job> jobs) throws Exception {
        try {
            setCursor(AppConfig.WAIT_CURSOR);
            // Only the first job in the list is sent.
            Collection<Map<String, ?>> result = AppConfig.getServerConnection().saveJob(jobs.get(0));
            // The end of the entity edit is requested only after a successful save.
            sendEntityEditEndRequest();
            return result;
        } catch (Exception e) {
            // The error is shown here and then rethrown, so the caller also sees the failure.
            ErrorHandler.handleError(this, getTransMsg("saveFailed"), e);
            throw e;
        } finally {
            setCursor(AppConfig.DEFAULT_CURSOR);
        }
    }
}
