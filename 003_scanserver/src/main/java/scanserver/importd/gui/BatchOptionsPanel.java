/*
 * Builds a titled form that edits the batch settings of a document source configuration: the job,
 * batch status and priority, and, depending on the configuration subtype, a batch creation method,
 * a document creation method and a per-batch limit. Callers fill the job list with init, load
 * values with setConfiguration, validate with checkPanel and write back with saveConfiguration, in
 * that order. findJob reads the list that init stores, and saveConfiguration assumes checkPanel
 * found a selected job. Picking a job reloads the status list and priority from that job, and
 * picking a document creation method relabels the per-batch limit.
 */
package scanserver.importd.gui;

import com.miriria.importd.sources.DocumentSourceConfiguration;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.apache.log4j.Logger;

import scanclient.comm.JobInfo;

import daltetec.gui.components.ITComboBox;
import daltetec.gui.components.PanelEx;

import scanserver.importd.sources.BoxSkillSourceConfiguration;
import scanserver.importd.sources.BoxSourceConfiguration;
import scanserver.importd.sources.EmailSourceConfiguration;
import scanserver.importd.sources.FileSystemDocumentSourceConfiguration;

public class BatchOptionsPanel extends PanelEx
{
    private static final Logger logger = Logger.getLogger(BatchOptionsPanel.class);

    /**
     * Jobs given to init, sorted by name. This is null until init runs, so findJob and
     * setConfiguration need init to have run first.
     */
    private List<JobInfo> allJobs = null;


    /**
     * Creates new form BatchOptionsPanel
     */
    public BatchOptionsPanel()
    {
        initComponents();
        // Shows each JobInfo by its name. Other values, including null for no selection, go to the
        // default renderer unchanged.
        cmbJob.setRenderer(new DefaultListCellRenderer()
        {
           public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
           {
               value = value instanceof JobInfo ? ((JobInfo)value).getName() : value;
               return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
           }
        });

        // The limit spinner starts at 0, accepts 0 and up with no upper bound, and steps by 1. Its
        // values are Integers, which saveConfiguration parses back.
        spnMaxFilesOrDocsPerBatch.setModel(new SpinnerNumberModel(0, 0, null, 1));
    }

    public void init(List<JobInfo> jobs)
    {
        // A null list becomes an empty one, so checkPanel later reports that there are no jobs
        // instead of failing. A non-null list is sorted in place, which also reorders the caller's
        // own list.
        allJobs = jobs != null ? jobs : new ArrayList<JobInfo>();
        // Sorts by name with String.compareTo, which is case-sensitive: for example "Zeta" sorts
        // before "alpha" because uppercase letters come first.
        Collections.sort(allJobs, new Comparator<JobInfo>()
        {
           @Override
           public int compare(JobInfo o1, JobInfo o2)
           {
               return o1.getName().compareTo(o2.getName());
           }
        });
        // DefaultComboBoxModel copies the array into its own storage, so later changes to allJobs
        // do not show in the combo.
        cmbJob.setModel(new DefaultComboBoxModel(allJobs.toArray()));
    }

    public void setConfiguration(DocumentSourceConfiguration config)
    {
        // The job is set first. If selecting it fires cmbJobActionPerformed, that handler loads
        // the job's default priority and statuses, and the next two lines then replace them with
        // the saved values. An id that matches no job passes null, so checkPanel will later refuse
        // the panel.
        cmbJob.setSelectedItem(findJob(config.getJobInstanceId()));
        spnPriority.setValue(config.getBatchPriority());
        cmbStatus.setSelectedItem(config.getBatchStatus());

        // The shared rows above are applied before the type test, so an unknown subtype throws
        // only after they have been updated. Rows hidden below are never made visible again by
        // this class, so a later call with another subtype keeps them hidden.
        if (config instanceof FileSystemDocumentSourceConfiguration)
        {
            // The combo model is replaced with this subtype's enum constants before selecting, so
            // the saved method can be found among the items.
            cmbBatchCreation.setModel(new DefaultComboBoxModel(FileSystemDocumentSourceConfiguration.BatchCreationMethod.values()));
            cmbBatchCreation.setSelectedItem(((FileSystemDocumentSourceConfiguration)config).getBatchCreationMethod());

            cmbDocCreation.setModel(new DefaultComboBoxModel(FileSystemDocumentSourceConfiguration.DocumentCreationMethod.values()));
            // Selecting a method here can fire cmbDocCreationActionPerformed, which switches the
            // limit label between files and documents.
            cmbDocCreation.setSelectedItem(((FileSystemDocumentSourceConfiguration)config).getDocumentCreationMethod());

            spnMaxFilesOrDocsPerBatch.setValue(((FileSystemDocumentSourceConfiguration)config).getMaxFilesOrDocsPerBatch());
        }
        else if (config instanceof EmailSourceConfiguration)
        {
            cmbBatchCreation.setModel(new DefaultComboBoxModel(EmailSourceConfiguration.BatchCreationMethod.values()));
            cmbBatchCreation.setSelectedItem(((EmailSourceConfiguration)config).getBatchCreationMethod());

            // Email sources keep only the batch creation choice. The other controls are disabled
            // as well as hidden.
            lblDocCreation.setVisible(false);
            cmbDocCreation.setVisible(false);
            cmbDocCreation.setEnabled(false);
            lblMaxFilesOrDocsPerBatch.setVisible(false);
            spnMaxFilesOrDocsPerBatch.setVisible(false);
            spnMaxFilesOrDocsPerBatch.setEnabled(false);
        }
        else if (config instanceof BoxSourceConfiguration)
        {
            // Box sources hide the document creation and limit rows; the batch creation combo is
            // left as it is.
            lblDocCreation.setVisible(false);
            cmbDocCreation.setVisible(false);
            cmbDocCreation.setEnabled(false);
            lblMaxFilesOrDocsPerBatch.setVisible(false);
            spnMaxFilesOrDocsPerBatch.setVisible(false);
            spnMaxFilesOrDocsPerBatch.setEnabled(false);
        }
        else if (config instanceof BoxSkillSourceConfiguration)
        {
            // Box skill sources hide all three optional rows, leaving only job, status and
            // priority.
            lblBatchCreation.setVisible(false);
            cmbBatchCreation.setVisible(false);
            cmbBatchCreation.setEnabled(false);
            lblDocCreation.setVisible(false);
            cmbDocCreation.setVisible(false);
            cmbDocCreation.setEnabled(false);
            lblMaxFilesOrDocsPerBatch.setVisible(false);
            spnMaxFilesOrDocsPerBatch.setVisible(false);
            spnMaxFilesOrDocsPerBatch.setEnabled(false);
        }
        else
            throw new RuntimeException("Unknow DocumentSourceConfiguration " + config.getClass().getName());
    }
    /**
     * Linear search by instance id over the list from init. It returns the first match, or null
     * when nothing matches or the list is empty.
     */
    private JobInfo findJob(long jobInstanceId)
    {
        for(JobInfo job : allJobs)
        {
            if (job.getInstanceId() == jobInstanceId)
                return job;
        }
        return null;
    }
    public boolean checkPanel()
    {
        // An empty job combo means init received no jobs, so the message for that case is shown
        // instead of asking the user to pick a job.
        if (cmbJob.getItemCount() == 0)
        {
            JOptionPane.showMessageDialog(this, getTransMsg("__rc_noPublishedJobs"));
            return false;
        }

        JobInfo job = (JobInfo)cmbJob.getSelectedItem();
        // Jobs exist but none is selected, for example after setConfiguration found no job with
        // the saved id. Focus moves to the job combo so the user can choose one.
        if (job == null)
        {
            JOptionPane.showMessageDialog(this, getTransMsg("__rc_noSelectedJob"));
            cmbJob.requestFocus();
            return false;
        }

        return true;
    }
    /**
     * Copies the controls back into config, casting each value to the type that setConfiguration
     * or init put there. If called without a passing checkPanel, a null job selection throws
     * NullPointerException on the first line.
     */
    public void saveConfiguration(DocumentSourceConfiguration config)
    {
        // no need to check since this is already done in the checkPanel
        config.setJobInstanceId(((JobInfo)cmbJob.getSelectedItem()).getInstanceId());
        // spnPriority keeps the default JSpinner number model, which holds Integer values.
        config.setBatchPriority((Integer)spnPriority.getValue());
        // If the selected job had no statuses, the combo is empty and null is stored as the
        // status.
        config.setBatchStatus((String)cmbStatus.getSelectedItem());

        // The limit value goes through toString and parseInt: a spinner value of 25 gives "25" and
        // then 25.
        if (config instanceof FileSystemDocumentSourceConfiguration)
        {
            ((FileSystemDocumentSourceConfiguration)config).setBatchCreationMethod((FileSystemDocumentSourceConfiguration.BatchCreationMethod)cmbBatchCreation.getSelectedItem());
            ((FileSystemDocumentSourceConfiguration)config).setDocumentCreationMethod((FileSystemDocumentSourceConfiguration.DocumentCreationMethod)cmbDocCreation.getSelectedItem());
            ((FileSystemDocumentSourceConfiguration)config).setMaxFilesOrDocsPerBatch(Integer.parseInt(spnMaxFilesOrDocsPerBatch.getValue().toString()));
        }
        else if (config instanceof EmailSourceConfiguration)
        {
          ((EmailSourceConfiguration)config).setBatchCreationMethod((EmailSourceConfiguration.BatchCreationMethod)cmbBatchCreation.getSelectedItem());
        }
        else if (config instanceof BoxSkillSourceConfiguration || config instanceof BoxSourceConfiguration)
        {
        }
        else
        {
            // Reached only by subtypes other than the four tested. The empty branch above keeps
            // both box types away from this throw.
            throw new RuntimeException("Unknow DocumentSourceConfiguration " + config.getClass().getName());
        }



    }
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        lblJob = new JLabel();
        cmbJob = new ITComboBox();
        lblStatus = new JLabel();
        cmbStatus = new ITComboBox();
        lblPriority = new JLabel();
        spnPriority = new JSpinner();
        lblBatchCreation = new JLabel();
        cmbBatchCreation = new ITComboBox();
        lblDocCreation = new JLabel();
        cmbDocCreation = new ITComboBox();
        lblMaxFilesOrDocsPerBatch = new JLabel();
        filler1 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(0, 32767));
        spnMaxFilesOrDocsPerBatch = new JSpinner();

        // The border title and label texts are fixed here. The limit label's text is replaced
        // later from message keys in cmbDocCreationActionPerformed.
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Batch creation options"));
        setLayout(new GridBagLayout());

        lblJob.setText("Use Job:");
        lblJob.setName("lblJob"); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        add(lblJob, gridBagConstraints);

        cmbJob.setName("cmbJob"); // NOI18N
        cmbJob.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                cmbJobActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // Controls span columns 1 and 2 and take all horizontal weight, so they stretch with the
        // panel while the labels keep their width.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        add(cmbJob, gridBagConstraints);

        lblStatus.setText("Status:");
        lblStatus.setName("lblStatus"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        add(lblStatus, gridBagConstraints);

        cmbStatus.setName("cmbStatus"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        add(cmbStatus, gridBagConstraints);

        lblPriority.setText("Priority:");
        lblPriority.setName("lblPriority"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        add(lblPriority, gridBagConstraints);

        // The spinner has a fixed 50x20 minimum and preferred size and no fill, so it does not
        // stretch.
        spnPriority.setMinimumSize(new Dimension(50, 20));
        spnPriority.setName("spnPriority"); // NOI18N
        spnPriority.setPreferredSize(new Dimension(50, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        add(spnPriority, gridBagConstraints);

        lblBatchCreation.setText("Batch creation method:");
        lblBatchCreation.setName("lblBatchCreation"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(10, 10, 10, 0);
        add(lblBatchCreation, gridBagConstraints);

        cmbBatchCreation.setName("cmbBatchCreation"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(cmbBatchCreation, gridBagConstraints);

        lblDocCreation.setText("Document creation method:");
        lblDocCreation.setName("lblDocCreation"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 10, 10, 0);
        add(lblDocCreation, gridBagConstraints);

        cmbDocCreation.setName("cmbDocCreation"); // NOI18N
        cmbDocCreation.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                cmbDocCreationActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        // A gridwidth of 0 equals GridBagConstraints.REMAINDER, so this combo spans to the end of
        // its row.
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 10, 10, 10);
        add(cmbDocCreation, gridBagConstraints);

        lblMaxFilesOrDocsPerBatch.setText("Max files per batch:");
        lblMaxFilesOrDocsPerBatch.setName("lblMaxFilesOrDocsPerBatch"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        add(lblMaxFilesOrDocsPerBatch, gridBagConstraints);

        filler1.setName("filler1"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        // The filler shares cell (0,5) with the limit label. Its weighty of 1.0 is the only
        // vertical weight, so extra height goes to this last row and the rows above stay packed at
        // the top.
        gridBagConstraints.weighty = 1.0;
        add(filler1, gridBagConstraints);

        spnMaxFilesOrDocsPerBatch.setMinimumSize(new Dimension(50, 20));
        spnMaxFilesOrDocsPerBatch.setName("spnMaxFilesOrDocsPerBatch"); // NOI18N
        spnMaxFilesOrDocsPerBatch.setPreferredSize(new Dimension(50, 20));
        // No gridx is set, so it stays RELATIVE and the spinner is placed right after the
        // previously added component, filler1 in column 0, which puts it in column 1.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        add(spnMaxFilesOrDocsPerBatch, gridBagConstraints);
    }//GEN-END:initComponents

    /**
     * Resets priority and status to the chosen job's defaults whenever the job combo fires an
     * action. A null selection returns early and keeps the current values.
     */
    private void cmbJobActionPerformed(ActionEvent evt)//GEN-FIRST:event_cmbJobActionPerformed
    {//GEN-HEADEREND:event_cmbJobActionPerformed
        JobInfo job = (JobInfo)cmbJob.getSelectedItem();
        if (job == null)
            return;

        spnPriority.setValue(job.getDefaultBatchPriority());

        // The combo is cleared before the null test, so a job without statuses leaves the status
        // combo empty.
        cmbStatus.removeAllItems();
        List<String> statuses = job.getBatchStatuses();
        if (statuses != null)
        {
            logger.debug(String.format("Job %s with %d statuses and default=%s", job.getName(), job.getBatchStatuses().size(), job.getDefaultBatchStatus()));
            for(String s : statuses)
                cmbStatus.addItem(s);
            // Preselects the job's default status among the items just added.
            cmbStatus.setSelectedItem(job.getDefaultBatchStatus());
        }
    }//GEN-LAST:event_cmbJobActionPerformed

    /**
     * Only the FileSystem branch of setConfiguration installs DocumentCreationMethod values here,
     * so the cast matches; before that, the combo has no selection and the handler returns.
     * OneForEverySubDirectory gives the documents-per-batch label and tooltip, and any other
     * method gives the files-per-batch ones.
     */
    private void cmbDocCreationActionPerformed(ActionEvent evt)//GEN-FIRST:event_cmbDocCreationActionPerformed
    {//GEN-HEADEREND:event_cmbDocCreationActionPerformed
        FileSystemDocumentSourceConfiguration.DocumentCreationMethod dcm = (FileSystemDocumentSourceConfiguration.DocumentCreationMethod)cmbDocCreation.getSelectedItem();
        if (dcm == null)
            return;

        if (dcm.equals(FileSystemDocumentSourceConfiguration.DocumentCreationMethod.OneForEverySubDirectory))
        {
            lblMaxFilesOrDocsPerBatch.setText(getTransMsg("__lbl_maxDocsPerBatch"));
            lblMaxFilesOrDocsPerBatch.setToolTipText(getTransMsg("__lbl_maxDocsPerBatchToolTip"));
        }
        else
        {
            lblMaxFilesOrDocsPerBatch.setText(getTransMsg("__lbl_maxFilesPerBatch"));
            lblMaxFilesOrDocsPerBatch.setToolTipText(getTransMsg("__lbl_maxFilesPerBatchToolTip"));
        }
    }//GEN-LAST:event_cmbDocCreationActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ITComboBox cmbBatchCreation;
    private ITComboBox cmbDocCreation;
    private ITComboBox cmbJob;
    private ITComboBox cmbStatus;
    private Box.Filler filler1;
    private JLabel lblBatchCreation;
    private JLabel lblDocCreation;
    private JLabel lblJob;
    private JLabel lblMaxFilesOrDocsPerBatch;
    private JLabel lblPriority;
    private JLabel lblStatus;
    private JSpinner spnMaxFilesOrDocsPerBatch;
    private JSpinner spnPriority;
    // End of variables declaration//GEN-END:variables
}
