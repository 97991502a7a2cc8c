/*
 * Edits a watched-folder source configuration in a dialog: name, folder, file mask, polling and
 * stability times, how batches and documents are formed, a per-batch limit, batch options and
 * post-processing folders. setDocumentSourceConfiguration loads the fields. OK checks required
 * input and both sub-panels, writes the fields into a clone, and has the post-process panel and
 * then the owning configurations panel validate it. Only after that does it write into the
 * original and set the shared holder to true. chooseDirectory supplies the folder pickers behind
 * every browse button.
 */
package scanserver.importd.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import scanclient.comm.JobInfo;
import scanclient.util.Holder;

import daltetec.gui.components.DialogEx;

import scanserver.importd.sources.FileSystemDocumentSourceConfiguration;
import scanserver.importd.sources.FileSystemDocumentSourceConfiguration.BatchCreationMethod;
import scanserver.importd.sources.FileSystemDocumentSourceConfiguration.DocumentCreationMethod;

/**
 * Edits a watched folder's configuration. OK writes the fields back into the configuration given
 * to setDocumentSourceConfiguration and sets okHolder to true.
 */
public class FileSystemConfigViewer extends DialogEx {
    private final ImportConfigurationsPanel configsPanel;
    private final Holder<Boolean> okHolder;
    /**
     * Set by setDocumentSourceConfiguration. OK clones it, so that call must come first.
     */
    private FileSystemDocumentSourceConfiguration config;

    private final JTextField nameTF = new JTextField(30);
    private final JTextField descrTF = new JTextField(30);
    private final JTextField watchDirTF = new JTextField(30);
    /**
     * Defaults to *.* and keeps that text when the loaded configuration has a null mask, so saving
     * such a configuration stores *.*.
     */
    private final JTextField fileMaskTF = new JTextField("*.*", 30);
    private final JCheckBox matchCaseChB = new JCheckBox("Match case");
    /**
     * Poll period: default 10, range 1 to 3600. The threshold spinner below defaults to 5 in the
     * same range. Both models yield Integer values, as the casts in save require.
     */
    private final JSpinner pollPeriodSpn = new JSpinner(new SpinnerNumberModel(10, 1, 3600, 1));
    private final JSpinner modThresholdSpn = new JSpinner(new SpinnerNumberModel(5, 1, 3600, 1));
    /**
     * Both combos list every constant of their enum in declaration order, so setSelectedItem can
     * match any stored constant.
     */
    private final JComboBox<BatchCreationMethod> batchCreationCmb = new JComboBox<>(BatchCreationMethod.values());
    private final JComboBox<DocumentCreationMethod> docCreationCmb = new JComboBox<>(DocumentCreationMethod.values());
    /**
     * Allows 0 to 100000, and its label reads 0 as all files.
     */
    private final JSpinner maxPerBatchSpn = new JSpinner(new SpinnerNumberModel(0, 0, 100000, 1));
    private final BatchOptionsPanel pnlBatchOptions = new BatchOptionsPanel();
    private final DocumentSourcePostProcessPanel pnlPostProcess = new DocumentSourcePostProcessPanel();

    public FileSystemConfigViewer(Window parent, boolean modal, List<JobInfo> jobs,
            ImportConfigurationsPanel configsPanel, Holder<Boolean> okHolder) {
        super(parent, "Folder Import Configuration", modal);
        this.configsPanel = configsPanel;
        this.okHolder = okHolder;
        pnlBatchOptions.init(jobs);

        JPanel form = new JPanel(new GridBagLayout());
        JButton watchDirBrowseBtn = new JButton("...");
        // A cancelled chooser returns null, which leaves the typed path unchanged.
        watchDirBrowseBtn.addActionListener(e -> {
            String dir = chooseDirectory(this, watchDirTF.getText(), "Watch folder");
            if (dir != null)
                watchDirTF.setText(dir);
        });
        JPanel watchDir = new JPanel(new BorderLayout());
        watchDir.add(watchDirTF, BorderLayout.CENTER);
        watchDir.add(watchDirBrowseBtn, BorderLayout.EAST);
        JPanel fileMask = new JPanel(new BorderLayout());
        fileMask.add(fileMaskTF, BorderLayout.CENTER);
        fileMask.add(matchCaseChB, BorderLayout.EAST);
        // Each row pairs a label with its editor. The loop below lays them out in this order, one
        // grid row each.
        Object[][] rows = {
            { "Name", nameTF }, { "Description", descrTF }, { "Watch folder", watchDir }, { "File mask", fileMask },
            { "Poll period (s)", pollPeriodSpn }, { "Unchanged for (s)", modThresholdSpn },
            { "Batches", batchCreationCmb }, { "Documents", docCreationCmb }, { "Files per batch (0: all)", maxPerBatchSpn } };
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(2, 4, 2, 4);
        gc.anchor = GridBagConstraints.WEST;
        // One constraints object is reused because GridBagLayout copies it on add. Column 0 holds
        // the label at its natural size. Column 1 gets weightx 1 and horizontal fill, so all extra
        // width goes to the editors. For example, row 2 puts Watch folder at gridy 2, with its
        // text field and browse button stretched beside it.
        for (int i = 0; i < rows.length; i++) {
            gc.gridy = i;
            gc.gridx = 0;
            gc.fill = GridBagConstraints.NONE;
            gc.weightx = 0;
            form.add(new JLabel((String) rows[i][0]), gc);
            gc.gridx = 1;
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weightx = 1;
            form.add((Component) rows[i][1], gc);
        }
        // The post-process panel's browse buttons are wired here to the same chooser, filling its
        // success and failure text fields.
        pnlPostProcess.getSuccesDirBrowseButton().addActionListener(e -> {
            String dir = chooseDirectory(this, pnlPostProcess.getSuccesDirTextField().getText(), "Success folder");
            if (dir != null)
                pnlPostProcess.getSuccesDirTextField().setText(dir);
        });
        pnlPostProcess.getFailureDirBrowseButton().addActionListener(e -> {
            String dir = chooseDirectory(this, pnlPostProcess.getFailureDirTextField().getText(), "Failure folder");
            if (dir != null)
                pnlPostProcess.getFailureDirTextField().setText(dir);
        });

        JButton cmdOK = new JButton("OK");
        JButton cmdCancel = new JButton("Cancel");
        cmdOK.addActionListener(e -> okActionPerformed());
        cmdCancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(cmdOK);
        buttons.add(cmdCancel);
        JPanel content = new JPanel();
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        content.add(form);
        content.add(pnlBatchOptions);
        content.add(pnlPostProcess);
        content.add(buttons);
        getContentPane().add(content);
        getRootPane().setDefaultButton(cmdOK);
    }

    /**
     * Lets the user pick a directory, starting at dir; null if cancelled.
     */
    public static String chooseDirectory(Component parent, String dir, String title) {
        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setDialogTitle(title);
        // A null or empty start leaves the chooser at its default directory.
        if (dir != null && !dir.isEmpty())
            fc.setCurrentDirectory(new File(dir));
        // Returns the absolute path of the chosen directory, or null on Cancel or close.
        return fc.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile().getAbsolutePath() : null;
    }

    public void setDocumentSourceConfiguration(FileSystemDocumentSourceConfiguration config) {
        this.config = config;
        nameTF.setText(config.getName());
        descrTF.setText(config.getDescription());
        watchDirTF.setText(config.getWatchDirectory());
        // A null mask keeps the text already in the field, which is *.* in a freshly built dialog.
        if (config.getFileMask() != null)
            fileMaskTF.setText(config.getFileMask());
        matchCaseChB.setSelected(config.isFileMaskMatchCase());
        pollPeriodSpn.setValue(config.getPollPeriodSec());
        modThresholdSpn.setValue(config.getModificationThreshold());
        batchCreationCmb.setSelectedItem(config.getBatchCreationMethod());
        docCreationCmb.setSelectedItem(config.getDocumentCreationMethod());
        maxPerBatchSpn.setValue(config.getMaxFilesOrDocsPerBatch());
        pnlBatchOptions.setConfiguration(config);
        pnlPostProcess.setConfiguration(config);
    }

    private void okActionPerformed() {
        // Only empty text is refused, so blanks pass. Any refusal keeps the dialog open and config
        // untouched.
        if (nameTF.getText().isEmpty() || watchDirTF.getText().isEmpty() || fileMaskTF.getText().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Name, watch folder and file mask are required", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Short-circuits: the post-process panel is checked only if the batch options pass.
        if (!pnlBatchOptions.checkPanel() || !pnlPostProcess.checkPanel())
            return;
        // The edit is applied to a clone first, so a rejected configuration never alters the
        // caller's object.
        FileSystemDocumentSourceConfiguration edited = (FileSystemDocumentSourceConfiguration) config.clone();
        save(edited);
        // The post-process check runs first, and the configurations panel sees the clone only if
        // it passes. After both accept, the same field values are written into config.
        if (!pnlPostProcess.validateFileSystemSourceConfiguration(edited) || !configsPanel.validateConfiguration(edited))
            return;
        save(config);
        okHolder.value = true;
        dispose();
    }

    /**
     * Writes every field and both sub-panels into c. It is called once for the clone and once for
     * the original, so both get identical values.
     */
    private void save(FileSystemDocumentSourceConfiguration c) {
        c.setName(nameTF.getText());
        c.setDescription(descrTF.getText());
        c.setWatchDirectory(watchDirTF.getText());
        c.setFileMask(fileMaskTF.getText());
        c.setFileMaskMatchCase(matchCaseChB.isSelected());
        c.setPollPeriodSec((Integer) pollPeriodSpn.getValue());
        c.setModificationThreshold((Integer) modThresholdSpn.getValue());
        c.setBatchCreationMethod((BatchCreationMethod) batchCreationCmb.getSelectedItem());
        c.setDocumentCreationMethod((DocumentCreationMethod) docCreationCmb.getSelectedItem());
        c.setMaxFilesOrDocsPerBatch((Integer) maxPerBatchSpn.getValue());
        pnlBatchOptions.saveConfiguration(c);
        pnlPostProcess.saveConfiguration(c);
    }
}
