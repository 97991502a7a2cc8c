/*
 * Swing panel that edits the settings of one workflow step: a project file, a skip checkbox, one
 * of three processing methods, and how many pages to analyse. The constructor builds the controls;
 * initialize must then be called with a step whose activity matches the expected one, and it
 * copies that step's SkiljaStepConfiguration into the controls, or defaults when there is none.
 * The project file is held in a field rather than read back from the read-only text box, which
 * only shows its name. isPanelValid checks that a project is set, and saveStepConfiguration writes
 * the control states back to the step.
 */
package scanclient.gui.admin.model;

import com.miriria.tc.model.object.IJob;
import com.miriria.workflow.IWorkflowStepConfigurationPanel;
import com.miriria.workflow.Step;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.model.FileResource;

import daltetec.gui.components.PanelEx;
import daltetec.model.workflow.SkiljaStepConfiguration;
import daltetec.model.workflow.StepConfigurationImpl;
import daltetec.model.workflow.StepImpl;

public class SkiljaStepConfigurationPanel extends PanelEx implements IWorkflowStepConfigurationPanel
{
    public static final Logger logger;
    private static final String PREF_PROJECT_FILE;

    /**
     * XOR masks passed to decode: STRING_MASK for the entries of stringTable, FILE_CHOOSER_MASK
     * for the file chooser's missing-file message key.
     */
    private static final int[] STRING_MASK = {197, 84, 83, 86, 58, 75, 251};
    private static final int[] FILE_CHOOSER_MASK = {231, 4, 208, 156, 53, 213, 40};

    /**
     * Filled once by the static block and read by index for control texts and names, the
     * preference key, dialog titles and error messages.
     */
    private static final String[] stringTable;

    // The string table is stored in two packed, obfuscated blocks; every entry after
    // the first one of a block is preceded by a char holding its length.
    static {
        // Thirty slots, matching the highest index read anywhere in the class (29).
        String[] table = new String[30];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // Length of the first chunk; later lengths are read from the packed text itself.
        int chunkLength = '\n';
        int pos = -1;
        int key = 31;
        boolean secondBlock = false;
        while (true) {
            // pos starts at -1 and afterwards rests on a length char, so this increment moves to
            // the first char of the next chunk; with length 10, chunk one covers [0,10), its
            // successor's length sits at 10 and the chunk starts at 11.
            pos++;
            table[count++] = decode(packed.substring(pos, pos + chunkLength), key, STRING_MASK);
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // The second pass ends the loop; the first pass instead switches to the second block
            // with its own key and starting length.
            if (secondBlock)
                break;
            packed = "";
            packedLength = ""
                    .length();
            chunkLength = 'R';
            pos = -1;
            key = 131;
            secondBlock = true;
        }
        stringTable = table;
        // Must follow the assignment to stringTable, because the preference key is one of the
        // decoded entries.
        PREF_PROJECT_FILE = stringTable[6];
        logger = Logger.getLogger(SkiljaStepConfigurationPanel.class);
    }

    /**
     * Current project selection, set by initialize or by a browse that ends with a chosen file,
     * and saved as is by saveStepConfiguration; null means no project.
     */
    private FileResource projectFileResource;

    public SkiljaStepConfigurationPanel()
    {
        // Controls are created first so that every component field is non-null before anything
        // else in the panel uses it.
        initComponents();
        translate();
    }

    /**
     * Each char is XORed with key XOR mask[i % mask.length], so the mask repeats every mask.length
     * chars; the result is interned, so equal decoded texts share one String instance.
     */
    private static String decode(String encoded, int key, int[] mask) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char) (chars[i] ^ (key ^ mask[i % mask.length]));
        return new String(chars).intern();
    }

    /**
     * Enables the page-range controls (N-pages radio, spinner, its label, all-pages radio) only
     * while classify-docs is selected, because those options apply only to that method.
     */
    private void classificationMethodActionPerformed() {
        if( radClassifyDocs.isSelected()) {
            radNPages.setEnabled(true);
            spnNPages.setEnabled(true);
            jLabel2.setEnabled(true);
            radAllPages.setEnabled(true);
        }
        else {
            radNPages.setEnabled(false);
            spnNPages.setEnabled(false);
            jLabel2.setEnabled(false);
            radAllPages.setEnabled(false);
        }
    }

    private void initComponents() {

        grpMethod = new ButtonGroup();
        grpPages = new ButtonGroup();
        chkSkip = new JCheckBox();
        lblProject = new JLabel();
        txtProject = new JTextField();
        cmdBrowse = new JButton();
        jPanel1 = new JPanel();
        spnNPages = new JSpinner();
        radStructureDocs = new JRadioButton();
        radNPages = new JRadioButton();
        jLabel2 = new JLabel();
        radClassifyDocs = new JRadioButton();
        radClassifyPages = new JRadioButton();
        radAllPages = new JRadioButton();

        chkSkip.setText(stringTable[13]);
        chkSkip.setName(stringTable[19]);

        lblProject.setText(stringTable[4]);
        lblProject.setName(stringTable[29]);
        // Read-only, so its text changes only through initialize or a finished browse;
        // isPanelValid relies on that text.
        txtProject.setEditable(false);
        txtProject.setName(stringTable[0]);

        cmdBrowse.setText(stringTable[25]);
        cmdBrowse.setName(stringTable[22]);
        cmdBrowse.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        cmdBrowseActionPerformed(evt);
                    }
                });

        jPanel1.setBorder(BorderFactory.createTitledBorder(stringTable[5]));
        jPanel1.setName(stringTable[27]);

        // Starts at 1 with minimum 1, no maximum and step 1, so the spinner never yields zero or a
        // negative count; "all pages" is stored as -1 by saveStepConfiguration instead.
        spnNPages.setModel( new SpinnerNumberModel((Integer)1, (Integer)1, null, (Integer)1));
        spnNPages.setName(stringTable[8]);

        // grpMethod keeps the three method radios mutually exclusive; grpPages does the same for
        // the two page-range radios.
        grpMethod.add(radStructureDocs);
        radStructureDocs.setText(stringTable[11]);
        radStructureDocs.setName(stringTable[3]);

        grpPages.add(radNPages);
        radNPages.setSelected(true);
        radNPages.setText(stringTable[20]);
        radNPages.setName(stringTable[21]);

        jLabel2.setText(stringTable[16]);
        jLabel2.setName(stringTable[17]);

        grpMethod.add(radClassifyDocs);
        radClassifyDocs.setSelected(true);
        radClassifyDocs.setText(stringTable[12]);
        radClassifyDocs.setName(stringTable[18]);
        // Only the two classify radios get listeners; both lead to
        // classificationMethodActionPerformed.
        radClassifyDocs.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        radClassifyDocsActionPerformed(evt);
                    }
                });

        grpMethod.add(radClassifyPages);
        radClassifyPages.setText(stringTable[28]);
        radClassifyPages.setName(stringTable[1]);
        radClassifyPages.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        radClassifyPagesActionPerformed(evt);
                    }
                });

        grpPages.add(radAllPages);
        radAllPages.setText(stringTable[23]);
        radAllPages.setName(stringTable[9]);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Page-range options are indented 21 px under classify-docs; the spinner has a fixed width
        // of 42.
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(radClassifyDocs)
                                        .addComponent(radClassifyPages)
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addGap(21, 21, 21)
                                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(radAllPages)
                                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                                .addComponent(radNPages)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(spnNPages, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(jLabel2))))
                                        .addComponent(radStructureDocs))
                                .addContainerGap(168, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(radClassifyDocs)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(radNPages)
                                        .addComponent(spnNPages, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel2))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(radAllPages)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(radClassifyPages)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(radStructureDocs)
                                .addContainerGap())
        );

        // Outer layout: project row on top, skip checkbox below, then the method panel stretched
        // to full width.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(lblProject)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(txtProject)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(cmdBrowse))
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(chkSkip)
                                .addGap(0, 0, Short.MAX_VALUE))
                        .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addGap(1, 1, 1)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblProject)
                                        .addComponent(txtProject, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(cmdBrowse))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(chkSkip)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * The chooser opens in the folder of the current project file, or else of the path last saved
     * in preferences; with neither, currentDir stays null and JFileChooser falls back to its
     * default directory.
     */
    private void cmdBrowseActionPerformed(ActionEvent event) {
        String savePath = AppConfig.getPreferences().get(PREF_PROJECT_FILE, "");
        File currentFile = null;
        if(projectFileResource != null)
            currentFile = new File(projectFileResource.getOriginalFilePath());
        else if( !savePath.isEmpty())
            currentFile = new File(savePath);

        File currentDir = null;
        if(currentFile != null)
            currentDir = currentFile.getParentFile();

        // approveSelection is overridden so that picking a file that does not exist shows a
        // message and returns without approving, leaving the dialog open.
        final JFileChooser fileChooser = new JFileChooser(currentDir){
            private final String fileMissingKey = decode("", 170, FILE_CHOOSER_MASK);

            @Override
            public void approveSelection() {
                File f = getSelectedFile();
                if (f == null || !f.exists()) {
                    JOptionPane.showMessageDialog(null, getTransMsg( fileMissingKey, f.getAbsolutePath()));
                    return;
                }
                super.approveSelection();
            }
        };

        fileChooser.setDialogTitle(getTransMsg( stringTable[15]));
        // Adds an extension filter while keeping "all files" available, so files with other
        // extensions can still be picked.
        fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(getTransMsg( stringTable[7]), stringTable[26]));
        fileChooser.setAcceptAllFileFilterUsed(true);

        // Preselects the current file only if it still exists on disk.
        if (currentFile != null && currentFile.exists())
            fileChooser.setSelectedFile(currentFile);

        fileChooser.setMultiSelectionEnabled(false);

        int res = fileChooser.showOpenDialog(this);
        // Cancel or close leaves the panel and the preference untouched.
        if (res != JFileChooser.APPROVE_OPTION)
            return;

        File selectedFile = fileChooser.getSelectedFile();
        // Remembers the chosen path so the next browse, even for another step, starts in that
        // folder.
        AppConfig.getPreferences().put(PREF_PROJECT_FILE, selectedFile.getAbsolutePath());

        projectFileResource = new FileResource(selectedFile);
        txtProject.setText(projectFileResource.getName());
    }

    private void radClassifyDocsActionPerformed(ActionEvent evt) {
        classificationMethodActionPerformed();
    }

    private void radClassifyPagesActionPerformed(ActionEvent evt) {
        classificationMethodActionPerformed();
    }

    private javax.swing.JButton cmdBrowse;
    private javax.swing.JCheckBox chkSkip;
    private javax.swing.ButtonGroup grpMethod;
    private javax.swing.ButtonGroup grpPages;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel lblProject;
    private javax.swing.JRadioButton radAllPages;
    private javax.swing.JRadioButton radClassifyDocs;
    private javax.swing.JRadioButton radClassifyPages;
    private javax.swing.JRadioButton radNPages;
    private javax.swing.JRadioButton radStructureDocs;
    private javax.swing.JSpinner spnNPages;
    private javax.swing.JTextField txtProject;

    /**
     * Rejects steps whose activity is not the expected one, and configurations of another type.
     * When the step has no configuration, defaults are shown: skip checked, classify-docs
     * selected, spinner at 1 with N-pages selected, no project.
     */
    @Override
    public void initialize(Step step, IJob iJob)
    {
        if (!step.getActivity().equals(stringTable[10]))
            throw new RuntimeException(String.format(stringTable[24],
                    step.getClass().getSimpleName(), step.getActivity()));

        StepConfigurationImpl config = ((StepImpl) step).getConfiguration();
        // A null configuration is allowed and means defaults.
        if( config != null && !(config instanceof SkiljaStepConfiguration))
            throw new RuntimeException( stringTable[14]);

        SkiljaStepConfiguration stepConfig = (SkiljaStepConfiguration) config;

        this.projectFileResource = stepConfig != null ? stepConfig.getProjectFile() : null;
        txtProject.setText(projectFileResource != null ? projectFileResource.getName() : "");

        chkSkip.setSelected(stepConfig != null ? stepConfig.isSkipDocsWithFormType() : true);

        boolean classifyDocs = stepConfig != null ? stepConfig.isClassifyDocs() : true;
        boolean classifyPages = stepConfig != null ? stepConfig.isClassifyPages() : false;
        boolean structureDocs = stepConfig != null ? stepConfig.isStructureDocs() : false;

        radClassifyDocs.setSelected(classifyDocs);
        radClassifyPages.setSelected(classifyPages);
        radStructureDocs.setSelected(structureDocs);
        // setSelected does not fire ActionListeners, so the page-control enabling is refreshed
        // here by hand.
        classificationMethodActionPerformed();

        // A positive stored count is shown only for classify-docs; e.g. 5 shows 5 with N-pages
        // selected, while -1, 0 or another method shows 1.
        int nPages = (classifyDocs && stepConfig != null && stepConfig.getAnalyzeFirstNPages() > 0) ? stepConfig.getAnalyzeFirstNPages() : 1;
        spnNPages.setValue(nPages);

        // A negative stored count means all pages: with classify-docs and -1, the all-pages radio
        // is selected and the spinner stays at 1.
        boolean allPages = (classifyDocs && stepConfig != null && stepConfig.getAnalyzeFirstNPages() < 0) ? true : false;
        radNPages.setSelected(!allPages);
        radAllPages.setSelected(allPages);
    }

    @Override
    public boolean isPanelValid()
    {
        // Only the project is checked; the other controls always hold a usable value.
        String strValue = txtProject.getText();
        if( strValue == null || strValue.isEmpty()) {
            // The message dialog is placed relative to the project field.
            JOptionPane.showMessageDialog(txtProject, getTransMsg( stringTable[2]));
            return false;
        }

        return true;
    }

    @Override
    public void saveStepConfiguration(Step step)
    {
        SkiljaStepConfiguration stepConfig = new SkiljaStepConfiguration();

        stepConfig.setSkipDocsWithFormType(chkSkip.isSelected());
        stepConfig.setProjectFile(projectFileResource);
        boolean classifyDocs = radClassifyDocs.isSelected();
        // Encodes the page range in one int: classify-docs with N-pages and spinner 3 gives 3,
        // classify-docs with all pages gives -1, and any other method gives 1.
        int nPages = classifyDocs ? (radNPages.isSelected() ? ((Integer)spnNPages.getValue()).intValue() : -1) : 1;
        stepConfig.setClassifyDocs(classifyDocs);
        stepConfig.setAnalyzeFirstNPages(nPages);
        stepConfig.setClassifyPages(radClassifyPages.isSelected());
        stepConfig.setStructureDocs(radStructureDocs.isSelected());

        // An existing configuration is updated in place rather than replaced, so the step keeps
        // the same object.
        SkiljaStepConfiguration savedConfig = (SkiljaStepConfiguration) ((StepImpl) step).getConfiguration();
        if (savedConfig != null) {
            savedConfig.setSkipDocsWithFormType(chkSkip.isSelected());
            savedConfig.setProjectFile(projectFileResource);
            savedConfig.setClassifyDocs(classifyDocs);
            savedConfig.setAnalyzeFirstNPages(nPages);
            savedConfig.setClassifyPages(radClassifyPages.isSelected());
            savedConfig.setStructureDocs(radStructureDocs.isSelected());
        }
        else {
            // A step with no configuration gets one only when the panel values differ from a fresh
            // SkiljaStepConfiguration, so steps left at those values keep no stored configuration.
            SkiljaStepConfiguration defaultConfig = new SkiljaStepConfiguration();
            if (!stepConfig.equalsWithStepConfiguration(defaultConfig))
                ((StepImpl) step).setConfiguration(stepConfig);
        }
    }
}
