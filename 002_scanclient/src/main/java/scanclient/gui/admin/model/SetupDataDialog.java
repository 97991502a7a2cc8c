/*
 * Runs the administration window for job setup data as a tabbed frame with one admin panel for
 * each kind of entity, plus a tab for the global script. Every panel shares one
 * ObservableJobSetupData instance. loadData resets that instance and hands it to each panel. The
 * XML import paths also go through loadData, while the export and view actions serialize the same
 * shared data. selectEntities takes a tree selection from a panel and opens the matching tab and
 * dialog, chosen by the first selected node, after working out which job or index class owns the
 * entity. Standalone mode changes which tabs and buttons exist, and hiding or closing the frame
 * runs dispose, which closes every panel.
 */
package scanclient.gui.admin.model;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.ScanClientView;
import scanclient.gui.JobXmlViewerDialog;
import scanclient.gui.ScriptDialog;
import scanclient.gui.theme.GuiTheme;
import scanclient.gui.utils.ErrorHandler;
import scanclient.model.Job;
import scanclient.model.JobSetupDataDTO;
import scanclient.model.ObservableJobSetupData;
import scanclient.model.ScanProfile;
import scanclient.model.Separation;
import scanclient.model.index.DbAction;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.FolderClass;
import scanclient.model.index.FormType;
import scanclient.model.index.RecognitionProfileGroup;
import scanclient.tc.model.JaxbToInternalModelConverter;
import scanclient.tc.model.JaxbUtil;
import scanclient.util.FileUtils;

import daltetec.gui.components.FrameEx;
import daltetec.gui.utils.SwingUtils;
import daltetec.model.release.ReleaseConfiguration;
import daltetec.model.workflow.StepImpl;
import daltetec.scripting.DefaultScript;
import daltetec.scripting.ScriptEnvironmentFactory;
import daltetec.util.ObservableList;

public class SetupDataDialog extends FrameEx implements GlobalEntitySelectionCallback {

    /**
     * Assigned in the static block only after STRINGS is filled, so both are ready before any
     * instance code runs.
     */
    private static final Logger logger;

    /**
     * All texts of the class, read by index: labels, component names, translation keys, log
     * messages and preference keys. Index 25 is the key for the last used directory and index 49
     * the key for the last used file; both are read and written by the import and export dialogs.
     */
    private static final String[] STRINGS;

    // the texts of this class are stored encoded and decoded when the class is loaded
    static
    {
        // The array size must cover every chunk produced by both decodeStrings runs, or
        // target[index++] throws ArrayIndexOutOfBoundsException.
        String[] strings = new String[59];
        // The first run starts with a chunk length of 12 and key 127, and returns the first free
        // slot so the second run can append after it.
        int count = decodeStrings("", 12, 127, strings, 0);
        // The second run uses its own first length (28) and key (1), and fills slots from count up
        // to the array end.
        decodeStrings("", 28, 1, strings, count);
        STRINGS = strings;
        logger = Logger.getLogger(SetupDataDialog.class);
    }


    /**
     * Decodes the length-prefixed chunks of the given data into the target array.
     * @return the index behind the last decoded text
     */
    private static int decodeStrings(String data, int firstLength, int key, String[] target, int index)
    {
        // pos is the start of the current chunk in data, and length is the number of characters it
        // holds.
        int pos = 0;
        int length = firstLength;

        while (true)
        {
            // Each character is XORed with the run's key combined with a mask for its position. j
            // restarts at 0 in every chunk, so the mask cycle restarts per chunk too; for example,
            // the character at j = 8 uses the mask for 8 % 7 = 1.
            char[] chars = data.substring(pos, pos + length).toCharArray();
            for (int j = 0; j < chars.length; j++)
                chars[j] = (char) (chars[j] ^ (key ^ decodeMask(j)));

            // Interning lets equal texts share one String instance.
            target[index++] = new String(chars).intern();

            pos += length;
            // The loop stops once the chunk just read reaches or passes the end of data, and
            // returns the index behind the last filled slot.
            if (pos >= data.length())
                return index;

            // The single character right after a chunk carries the next chunk's length as its
            // numeric value, and pos++ steps past it to the chunk's first character.
            length = data.charAt(pos);
            pos++;
        }
    }


    /**
     * Yields the per-position XOR mask from a fixed cycle of seven values chosen by position
     * modulo 7.
     */
    private static int decodeMask(int position)
    {
        switch (position % 7)
        {
            case 0:
                return 187;
            case 1:
                return 146;
            case 2:
                return 56;
            case 3:
                return 12;
            case 4:
                return 148;
            case 5:
                return 86;
            default:
                return 141;
        }
    }

    /**
     * The single data model shared by all panels. The field is never reassigned; loadData resets
     * its contents in place, so panels keep working on the same object across reloads.
     */
    private ObservableJobSetupData allData = new ObservableJobSetupData();


    /**
     * initComponents must run first because it creates tabPane, the panels and the buttons that
     * the mode check below removes or hides. translate runs last so texts reach the final set of
     * components.
     */
    public SetupDataDialog()
    {
        initComponents();
        if (AppConfig.isStandalone())
        {
            // In standalone mode the data source and release destination tabs are removed. The job
            // and profile action buttons become visible, and Enter triggers the job actions popup.
            tabPane.remove(pnlDataSources);
            tabPane.remove(pnlReleaseDestinations);

            cmdJobActions.setVisible(true);
            cmdProfileActions.setVisible(true);
            getRootPane().setDefaultButton(cmdJobActions);
        }
        else
        {
            // Otherwise the global script tab is dropped and both action buttons are hidden,
            // leaving Close as the default button.
            tabPane.remove(pnlGlobalScript);

            cmdJobActions.setVisible(false);
            cmdProfileActions.setVisible(false);
            getRootPane().setDefaultButton(cmdClose);
        }

        translate();
    }


    @Override
    public void translate()
    {
        // The superclass translation runs before the menu texts and panels are updated.
        super.translate();

        // These calls replace the placeholder texts given in initComponents. The job and scan
        // profile menus share the same three translation keys (55, 52, 2), so the labels are
        // identical.
        mnuJobImport.setText(getTransMsg(STRINGS[55], new Object[0]));
        mnuJobExport.setText(getTransMsg(STRINGS[52], new Object[0]));
        mnuJobView.setText(getTransMsg(STRINGS[2], new Object[0]));

        mnuProfileImport.setText(getTransMsg(STRINGS[55], new Object[0]));
        mnuProfileExport.setText(getTransMsg(STRINGS[52], new Object[0]));
        mnuProfileView.setText(getTransMsg(STRINGS[2], new Object[0]));

        // All eight panels are translated, including any that the constructor removed from
        // tabPane.
        pnlJobs.translate();
        pnlDocumentClasses.translate();
        pnlFolderClasses.translate();
        pnlFieldTypes.translate();
        pnlRecognitionProfiles.translate();
        pnlDataSources.translate();
        pnlScanProfiles.translate();
        pnlReleaseDestinations.translate();
    }


    /**
     * Only the job panel is given the view; the other panels never receive it here.
     */
    public void setScanClientView(ScanClientView scanClientView)
    {
        this.pnlJobs.setScanClientView(scanClientView);
    }


    /**
     * Applies the given GUI theme on all panels.
     * @param guiTheme
     */
    public void applyTheme(GuiTheme guiTheme)
    {
        // As in translate, every panel gets the theme, whether or not it is currently shown as a
        // tab.
        pnlJobs.applyTheme(guiTheme);
        pnlDocumentClasses.applyTheme(guiTheme);
        pnlFolderClasses.applyTheme(guiTheme);
        pnlFieldTypes.applyTheme(guiTheme);
        pnlRecognitionProfiles.applyTheme(guiTheme);
        pnlDataSources.applyTheme(guiTheme);
        pnlScanProfiles.applyTheme(guiTheme);
        pnlReleaseDestinations.applyTheme(guiTheme);
    }


    /**
     * validJobs is null on both import paths. The job panel gets only the data, while the other
     * seven panels also get this dialog as their GlobalEntitySelectionCallback, which leads to
     * selectEntities.
     */
    public void loadData(JobSetupDataDTO jobSetupData, ObservableList<Job> validJobs)
    {
        allData.reset(jobSetupData, validJobs);

        // init each panel with the new data
        pnlJobs.initData(allData);
        pnlDocumentClasses.initData(allData, this);
        pnlFolderClasses.initData(allData, this);
        pnlFieldTypes.initData(allData, this);
        pnlRecognitionProfiles.initData(allData, this);
        pnlDataSources.initData(allData, this);
        pnlScanProfiles.initData(allData, this);
        pnlReleaseDestinations.initData(allData, this);
    }


    /**
     * Hiding the frame disposes it first, so panels are closed before the superclass hides the
     * window; showing it skips dispose.
     */
    @Override
    public void setVisible(boolean visible)
    {
        // free resources when only closing window
        if (!visible)
            dispose();

        super.setVisible(visible);
    }


    @Override
    public void dispose()
    {
        logger.debug(STRINGS[9]);

        // Every panel is closed before super.dispose, so panels still have their window while they
        // clean up.
        pnlJobs.closePanel();
        pnlDocumentClasses.closePanel();
        pnlFolderClasses.closePanel();
        pnlFieldTypes.closePanel();
        pnlRecognitionProfiles.closePanel();
        pnlDataSources.closePanel();
        pnlScanProfiles.closePanel();
        pnlReleaseDestinations.closePanel();

        super.dispose();
    }


    /**
     * Builds a DTO from the parsed XML objects. Data source definitions and release destinations
     * are always set to fresh empty lists instead of coming from the file. The global script is
     * set only after loadData has refreshed the panels.
     */
    private void loadDataFromXMLData(JaxbToInternalModelConverter.ModelObjects allData)
    {
        JobSetupDataDTO jobSetupData = new JobSetupDataDTO();

        jobSetupData.jobs = allData.JOBs;
        jobSetupData.documentClasses = allData.DCs;
        jobSetupData.folderClasses = allData.FCs;
        jobSetupData.fieldTypes = allData.FTs;
        jobSetupData.recognitionProfiles = allData.RPs;
        jobSetupData.dataSourceDefs = new ArrayList<>();
        jobSetupData.releaseDestinations = new ArrayList<>();
        jobSetupData.scanProfiles = allData.SPs;

        loadData(jobSetupData, null);

        AppConfig.setGlobalScript(allData.globalScript);
    }


    /**
     * Loads a DTO whose only added content is the imported profiles; every other list stays as the
     * DTO constructor leaves it. A null list adds no profiles, and the load still replaces the
     * current data.
     */
    private void loadScanProfiles(List<ScanProfile> scanProfiles)
    {
        JobSetupDataDTO jobSetupData = new JobSetupDataDTO();

        if (scanProfiles != null)
        {
            for (ScanProfile scanProfile : scanProfiles)
            {
                // create a copy instead of using the resolved instance
                ScanProfile newProfile = scanProfile.backup();

                // force the scan profiles to be global
                newProfile.setGlobal(true);
                // Imported profiles are marked global, while getScanProfileXml exports them as
                // non-global, so a round trip flips the flag back each way.
                jobSetupData.scanProfiles.add(newProfile);
            }
        }

        loadData(jobSetupData, null);

        // no Global Script, if this xml is freshly imported
        AppConfig.setGlobalScript(null);
    }


    public JButton getCloseButton()
    {
        return cmdClose;
    }


    /**
     * Replaces all loaded setup data with the contents of a chosen XML file. If reading, parsing
     * or loading throws, control jumps to the catch before the preference update, so the
     * last-import-file entry changes only after a successful load.
     */
    private void importFromFile()
    {
        File file = getImportFile();
        if (file == null)
            return;

        try
        {
            JaxbToInternalModelConverter.ModelObjects allData = JaxbUtil.getAllDataFromXml(FileUtils.readFromFile(file.getAbsolutePath()));
            loadDataFromXMLData(allData);

            // update last-import-file
            AppConfig.getPreferences().put(STRINGS[49], file.getAbsolutePath());
        }
        catch (Exception ex)
        {
            // The message includes the absolute path of the file that failed to import.
            ErrorHandler.handleError(this, getTransMsg(STRINGS[30], new Object[]{file.getAbsolutePath()}), ex);
        }
    }


    /**
     * Same flow as importFromFile, except only scan profiles are parsed. loadScanProfiles then
     * replaces the whole loaded setup and clears the global script.
     */
    private void importScanProfilesFromFile()
    {
        File file = getImportFile();
        if (file == null)
            return;

        try
        {
            List<ScanProfile> scanProfiles = JaxbUtil.scanProfilesFromXml(FileUtils.readFromFile(file.getAbsolutePath()));
            loadScanProfiles(scanProfiles);

            // update last-import-file
            AppConfig.getPreferences().put(STRINGS[49], file.getAbsolutePath());
        }
        catch (Exception ex)
        {
            ErrorHandler.handleError(this, getTransMsg(STRINGS[30], new Object[]{file.getAbsolutePath()}), ex);
        }
    }


    /**
     * Refuses to export when no jobs are loaded, and checks this before any file dialog appears. A
     * null file from getExportFile means cancelled or declined, and the method returns silently.
     */
    private void exportToFile()
    {
        if (allData.jobs.isEmpty())
        {
            JOptionPane.showMessageDialog(SetupDataDialog.this, getTransMsg(STRINGS[35], new Object[0]));
            return;
        }

        File chosenFile = getExportFile();
        if (chosenFile == null)
            return;

        // write job configuration to file
        try
        {
            // The XML is built before writing, so if serialization throws, writeToFile is never
            // called.
            String jobXml = getJobXml();
            FileUtils.writeToFile(chosenFile, jobXml);
        }
        catch (Exception ex)
        {
            ErrorHandler.handleError(this, getTransMsg(STRINGS[8], new Object[0]), ex);
        }
    }


    /**
     * Same flow as exportToFile, but gated on loaded scan profiles instead of jobs.
     */
    private void exportScanProfilesToFile()
    {
        if (allData.scanProfiles.isEmpty())
        {
            JOptionPane.showMessageDialog(SetupDataDialog.this, getTransMsg(STRINGS[57], new Object[0]));
            return;
        }

        File chosenFile = getExportFile();
        if (chosenFile == null)
            return;

        // write scan profiles to file
        try
        {
            String scanProfilesXml = getScanProfileXml();
            FileUtils.writeToFile(chosenFile, scanProfilesXml);
        }
        catch (Exception ex)
        {
            ErrorHandler.handleError(this, getTransMsg(STRINGS[8], new Object[0]), ex);
        }
    }


    /**
     * Builds the job XML from the shared data and shows it in a viewer parented to this frame's
     * window ancestor. The empty-jobs check sits inside the try, and any failure while building or
     * showing the XML goes to the error handler.
     */
    private void viewXML()
    {
        try
        {
            if (allData.jobs.isEmpty())
            {
                JOptionPane.showMessageDialog(SetupDataDialog.this, getTransMsg(STRINGS[35], new Object[0]));
                return;
            }

            String jobXml = getJobXml();

            // display XML
            JobXmlViewerDialog xmlViewerDialog = new JobXmlViewerDialog(SwingUtilities.getWindowAncestor(this), true, null, jobXml);
            xmlViewerDialog.setLocationRelativeTo(SetupDataDialog.this);
            xmlViewerDialog.setVisible(true);
        }
        catch (Exception ex)
        {
            ErrorHandler.handleError(this, getTransMsg(STRINGS[42], new Object[0]), ex);
        }
    }


    /**
     * Same as viewXML, but for scan profiles, so the viewer shows the copies marked non-global
     * that getScanProfileXml builds.
     */
    private void viewScanProfileXML()
    {
        try
        {
            if (allData.scanProfiles.isEmpty())
            {
                JOptionPane.showMessageDialog(SetupDataDialog.this, getTransMsg(STRINGS[57], new Object[0]));
                return;
            }

            String scanProfilesXml = getScanProfileXml();

            // display XML
            JobXmlViewerDialog xmlViewerDialog = new JobXmlViewerDialog(SwingUtilities.getWindowAncestor(this), true, null, scanProfilesXml);
            xmlViewerDialog.setLocationRelativeTo(SetupDataDialog.this);
            xmlViewerDialog.setVisible(true);
        }
        catch (Exception ex)
        {
            ErrorHandler.handleError(this, getTransMsg(STRINGS[42], new Object[0]), ex);
        }
    }


    /**
     * Serializes every loaded job together with the current global script from AppConfig, so the
     * export and the viewer include it.
     */
    private String getJobXml() throws Exception
    {
        // include the global script
        String jobXml = JaxbUtil.jobsToXml(allData.jobs, AppConfig.getGlobalScript());

        // The complete XML goes to the debug log.
        logger.debug(STRINGS[12] + jobXml);

        return jobXml;
    }


    /**
     * Serializes copies made by backup(), so clearing the global flag for the export leaves the
     * live profiles in allData unchanged.
     */
    private String getScanProfileXml() throws Exception
    {
        List<ScanProfile> scanProfiles = new ArrayList<>();

        for (ScanProfile scanProfile : allData.scanProfiles)
        {
            ScanProfile copiedScanProfile = scanProfile.backup();

            // export the copies as non-global profiles
            copiedScanProfile.setGlobal(false);
            scanProfiles.add(copiedScanProfile);
        }

        return JaxbUtil.scanProfilesToXml(scanProfiles);
    }


    /**
     * Shows a "open file" dialog for setup XMLs (job setup or scan profile setup)
     * @return the selected file or null
     */
    private File getImportFile()
    {
        // With no stored directory the key lookup gives null, and JFileChooser then opens in its
        // default directory.
        String suggestedDir = AppConfig.getPreferences().get(STRINGS[25], null);
        JFileChooser fc = new JFileChooser(suggestedDir);
        fc.setDialogTitle(getTransMsg(STRINGS[31], new Object[0]));
        fc.setAcceptAllFileFilterUsed(true);

        // add file filter for xml files
        FileNameExtensionFilter filter = new FileNameExtensionFilter(getTransMsg(STRINGS[21], new Object[0]), STRINGS[50]);
        fc.addChoosableFileFilter(filter);
        fc.setFileFilter(filter);

        fc.setMultiSelectionEnabled(false);

        int fcReturnVal = fc.showOpenDialog(SetupDataDialog.this);

        if (fcReturnVal != JFileChooser.APPROVE_OPTION)
            return null; // cancelled

        File selectedFile = fc.getSelectedFile();
        // The directory is remembered before the existence check, so even a rejected, non-existent
        // file updates the suggested directory.
        AppConfig.getPreferences().put(STRINGS[25], selectedFile.getParent());

        // A typed name that does not exist on disk shows a message with its path and returns null,
        // just like a cancel.
        if (!selectedFile.exists())
        {
            // The message has no parent component, unlike the other messages in this class.
            JOptionPane.showMessageDialog(null, getTransMsg(STRINGS[39], new Object[]{selectedFile.getAbsolutePath()}));
            return null;
        }

        return selectedFile;
    }


    /**
     * Shows a "save file" dialog for setup XMLs (job setup or scan profile setup)
     * @return the selected file or null
     */
    private File getExportFile()
    {
        // Uses the same directory preference key (25) as getImportFile, so import and export open
        // in the last used folder.
        String suggestedDir = AppConfig.getPreferences().get(STRINGS[25], null);
        JFileChooser fc = new JFileChooser(suggestedDir);
        fc.setDialogTitle(getTransMsg(STRINGS[53], new Object[0]));
        fc.setAcceptAllFileFilterUsed(true);

        // add file filter for xml files
        FileNameExtensionFilter filter = new FileNameExtensionFilter(getTransMsg(STRINGS[21], new Object[0]), STRINGS[50]);
        fc.addChoosableFileFilter(filter);
        fc.setFileFilter(filter);

        fc.setMultiSelectionEnabled(false);

        // preselect the last imported or exported file
        String lastImportFile = AppConfig.getPreferences().get(STRINGS[49], null);
        if (lastImportFile != null)
            fc.setSelectedFile(new File(lastImportFile));

        int fcReturnVal = fc.showSaveDialog(SetupDataDialog.this);
        if (fcReturnVal != JFileChooser.APPROVE_OPTION)
            return null; // cancelled

        File selectedFile = fc.getSelectedFile();
        // Covers an approved dialog that still returns no selected file.
        if (selectedFile == null)
        {
            JOptionPane.showMessageDialog(SetupDataDialog.this, getTransMsg(STRINGS[5], new Object[0]));
            return null;
        }

        // Both preferences are stored before the overwrite confirmation, so declining to overwrite
        // still updates the remembered directory and file.
        AppConfig.getPreferences().put(STRINGS[25], selectedFile.getParent());

        // remember the last used file
        AppConfig.getPreferences().put(STRINGS[49], selectedFile.getAbsolutePath());

        if (selectedFile.exists())
        {
            int result = JOptionPane.showConfirmDialog(SetupDataDialog.this,
                    getTransMsg(STRINGS[46], new Object[]{selectedFile.getAbsolutePath()}),
                    getTransMsg(STRINGS[0], new Object[0]),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);

            // JOptionPane.OK_OPTION and YES_OPTION share the value 0, so only a Yes answer
            // continues; No or closing the dialog returns null.
            if (result != JOptionPane.OK_OPTION)
                return null;
        }

        return selectedFile;
    }


    /**
     * Routes a tree selection to the matching tab and, for dependent entities, to the dialog of
     * the owning object. Nodes whose user object is not of the first node's type are filtered out,
     * so selecting a Job then a FolderClass shows only the Job. Empty or null input does nothing.
     */
    @Override
    public void selectEntities(TreePath[] selectedPaths)
    {
        if (selectedPaths == null || selectedPaths.length == 0)
            return;

        // the first selected entity decides which kind of entities is shown
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) selectedPaths[0].getLastPathComponent();
        Object entity = treeNode.getUserObject();

        // if a job is selected, show only the selected job entities (and have them selected)
        if (entity instanceof Job)
        {
            // An empty filtered list cannot occur here because the first node matched, but each
            // branch still guards against it.
            List<Job> selectedJobs = getEntitiesOfClass(selectedPaths, Job.class);

            if (!selectedJobs.isEmpty())
            {
                // Show the selected job & entities and select the tab.
                pnlJobs.setSelectedEntities(selectedJobs);
                tabPane.setSelectedComponent(pnlJobs);
            }
        }
        // if a Folder Class is selected, show all selected Folder Classes (and have them selected)
        else if (entity instanceof FolderClass)
        {
            List<FolderClass> selectedFolderClasses = getEntitiesOfClass(selectedPaths, FolderClass.class);

            if (!selectedFolderClasses.isEmpty())
            {
                // Show the selected folder class/ses and have the selected folder class/ses selected.
                pnlFolderClasses.setSelectedEntities(selectedFolderClasses);
                tabPane.setSelectedComponent(pnlFolderClasses);
            }
        }
        // if a Document Class is selected, show all selected Document Classes (and have them selected)
        else if (entity instanceof DocumentClass)
        {
            List<DocumentClass> selectedDocClasses = getEntitiesOfClass(selectedPaths, DocumentClass.class);

            if (!selectedDocClasses.isEmpty())
            {
                // Show the selected document class/ses and have the selected document class/ses selected.
                pnlDocumentClasses.setSelectedEntities(selectedDocClasses);
                tabPane.setSelectedComponent(pnlDocumentClasses);
            }
        }
        // if a Recognition Profile Group is selected, show all selected Recognition Profile Groups (and have them selected)
        else if (entity instanceof RecognitionProfileGroup)
        {
            List<RecognitionProfileGroup> selectedRPs = getEntitiesOfClass(selectedPaths, RecognitionProfileGroup.class);

            if (!selectedRPs.isEmpty())
            {
                // Show the selected recognition profile group/s and have the selected recognition profile groups selected.
                pnlRecognitionProfiles.setSelectedEntities(selectedRPs);
                tabPane.setSelectedComponent(pnlRecognitionProfiles);
            }
        }
        // if a Form Type is selected, show all selected Form Types of its Document Class
        else if (entity instanceof FormType)
        {
            List<FormType> selectedFormTypes = getEntitiesOfClass(selectedPaths, FormType.class);

            if (!selectedFormTypes.isEmpty())
            {
                // select Document Class
                DocumentClass docClass = ((FormType) entity).getDocClass();
                pnlDocumentClasses.setSelectedEntities(Arrays.asList(docClass));
                tabPane.setSelectedComponent(pnlDocumentClasses);

                // show form types dialog
                DocumentClassActions.formTypes(Arrays.asList(docClass), selectedFormTypes, pnlDocumentClasses, allData);
            }
        }
        // if a DB Action is selected, show all selected DB Actions (and have them selected)
        else if (entity instanceof DbAction)
        {
            List<DbAction> selectedDbActions = getEntitiesOfClass(selectedPaths, DbAction.class);

            if (!selectedDbActions.isEmpty())
            {
                // determine what object the action is used
                // job -> batch index class -> db action
                // folder class -> db action
                // document class -> db action
                Object usingObject = getObjectUsingDbAction(allData, (DbAction) entity);

                // select the object owning the action and display the DB Action Dialog
                if (usingObject instanceof Job)
                {
                    pnlJobs.setSelectedEntities(Arrays.asList((Job) usingObject));
                    tabPane.setSelectedComponent(pnlJobs);
                    JobActions.dbActions((Job) usingObject, selectedDbActions, pnlJobs, allData);
                }
                else if (usingObject instanceof FolderClass)
                {
                    pnlFolderClasses.setSelectedEntities(Arrays.asList(usingObject));
                    tabPane.setSelectedComponent(pnlFolderClasses);
                    IndexClassActions.dbActions(Arrays.asList((FolderClass) usingObject), selectedDbActions, pnlFolderClasses, allData);
                }
                else if (usingObject instanceof DocumentClass)
                {
                    pnlDocumentClasses.setSelectedEntities(Arrays.asList(usingObject));
                    tabPane.setSelectedComponent(pnlDocumentClasses);
                    IndexClassActions.dbActions(Arrays.asList((DocumentClass) usingObject), selectedDbActions, pnlDocumentClasses, allData);
                }
            }
        }
        // if a Release Configuration is selected, show all selected Release Configurations (and have them selected)
        else if (entity instanceof ReleaseConfiguration)
        {
            List<ReleaseConfiguration> selectedReleaseConfigurations = getEntitiesOfClass(selectedPaths, ReleaseConfiguration.class);

            if (!selectedReleaseConfigurations.isEmpty())
            {
                // determine what object the configuration is used
                // job -> batch index class -> rc
                // folder class -> rc
                // document class -> rc
                Object usingObject = getObjectUsingReleaseConfiguration(allData, (ReleaseConfiguration) entity);

                // select the object owning the configuration and display the Release Configuration Dialog
                if (usingObject instanceof Job)
                {
                    pnlJobs.setSelectedEntities(Arrays.asList((Job) usingObject));
                    tabPane.setSelectedComponent(pnlJobs);
                    JobActions.releaseConfigurations((Job) usingObject, selectedReleaseConfigurations, pnlJobs, allData);
                }
                else if (usingObject instanceof FolderClass)
                {
                    pnlFolderClasses.setSelectedEntities(Arrays.asList(usingObject));
                    tabPane.setSelectedComponent(pnlFolderClasses);
                    IndexClassActions.releaseConfigurations(Arrays.asList((FolderClass) usingObject), selectedReleaseConfigurations, pnlFolderClasses, allData);
                }
                else if (usingObject instanceof DocumentClass)
                {
                    pnlDocumentClasses.setSelectedEntities(Arrays.asList(usingObject));
                    tabPane.setSelectedComponent(pnlDocumentClasses);
                    IndexClassActions.releaseConfigurations(Arrays.asList((DocumentClass) usingObject), selectedReleaseConfigurations, pnlDocumentClasses, allData);
                }
            }
        }
        // if a Separation Rule is selected, show the Separation Rule dialog for the selected rules
        else if (entity instanceof Separation)
        {
            List<Separation> selectedSeparations = getEntitiesOfClass(selectedPaths, Separation.class);

            if (!selectedSeparations.isEmpty())
            {
                // get the parent job of all selected separation rules
                Job usingJob = getCommonParentOfClass(selectedPaths, Job.class);

                if (usingJob != null)
                {
                    pnlJobs.setSelectedEntities(Arrays.asList(usingJob));
                    tabPane.setSelectedComponent(pnlJobs);
                    JobActions.separationRules(usingJob, selectedSeparations, pnlJobs, allData);
                }
            }
        }
        // if a Workflow Step is selected, show the Workflow Step dialog for the selected steps
        else if (entity instanceof StepImpl)
        {
            List<StepImpl> selectedSteps = getEntitiesOfClass(selectedPaths, StepImpl.class);

            if (!selectedSteps.isEmpty())
            {
                // get the parent job of all selected steps
                // job -> workflow -> step
                Job usingJob = getCommonParentOfClass(selectedPaths, Job.class);

                if (usingJob != null)
                {
                    pnlJobs.setSelectedEntities(Arrays.asList(usingJob));
                    tabPane.setSelectedComponent(pnlJobs);
                    JobActions.workflowSteps(usingJob, selectedSteps, pnlJobs, allData);
                }
            }
        }
    }


    /**
     * Lets callers bring the scan profiles tab to the front; setSelectedComponent requires the
     * panel to still be in tabPane.
     */
    public void showTab_ScanProfiles()
    {
        tabPane.setSelectedComponent(pnlScanProfiles);
    }


    /**
     * Checks for the DbAction in jobs, folder and document classes
     * and returns the corresponding entity.
     * @return can be Job or a subclass of IndexClass
     */
    private static Object getObjectUsingDbAction(ObservableJobSetupData allData, DbAction dbAction)
    {
        // job -> batch index class -> db action
        for (Job job : allData.jobs)
            if (job.getBatchIndexClass().getDbActions().contains(dbAction))
                return job;

        // check all folder classes
        for (FolderClass folderClass : allData.folderClasses)
            if (folderClass.getDbActions().contains(dbAction))
                return folderClass;

        // check all document classes
        for (DocumentClass documentClass : allData.documentClasses)
            if (documentClass.getDbActions().contains(dbAction))
                return documentClass;

        // Reached when no job, folder class or document class holds the action.
        return null;
    }


    /**
     * Checks for the Release Configuration in jobs, folder and document classes
     * and returns the corresponding entity.
     * @return can be Job or a subclass of IndexClass
     */
    private static Object getObjectUsingReleaseConfiguration(ObservableJobSetupData allData, ReleaseConfiguration releaseConfiguration)
    {
        // job -> batch index class -> rc
        for (Job job : allData.jobs)
            if (job.getBatchIndexClass().getNonDeletedReleaseConfigurations().contains(releaseConfiguration))
                return job;

        // check all folder classes
        for (FolderClass folderClass : allData.folderClasses)
            if (folderClass.getNonDeletedReleaseConfigurations().contains(releaseConfiguration))
                return folderClass;

        // check all document classes
        for (DocumentClass documentClass : allData.documentClasses)
            if (documentClass.getNonDeletedReleaseConfigurations().contains(releaseConfiguration))
                return documentClass;

        // Reached when the configuration is deleted or not used anywhere.
        return null;
    }


    /**
     * Extracts all the entities from the selected nodes of the specified type.
     */
    private static <S> List<S> getEntitiesOfClass(TreePath[] selectedPaths, Class<S> requestedEntityType)
    {
        final List<S> selectedEntities = new ArrayList<>();

        for (TreePath selectedPath : selectedPaths)
        {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
            Object entity = treeNode.getUserObject();

            if (requestedEntityType.isInstance(entity))
                selectedEntities.add((S) entity);
        }

        return selectedEntities;
    }


    /**
     * Checks for the common parent of the specified class for TreeNodes.
     * @return the parent or null if there is no parent or the common parent could not uniquely be determined.
     */
    private static <T> T getCommonParentOfClass(TreePath[] selectedPaths, Class<T> entityClass)
    {
        // parent holds the first non-null owner found so far. For example, with paths under J1, J1
        // and J2, the third path differs from J1, and null is returned.
        T parent = null;

        for (TreePath selectedPath : selectedPaths)
        {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
            T thisParent = getParentOfClass(treeNode, entityClass);

            // A path with no owner is skipped while parent is still null. So for paths [no job,
            // J], J is returned, but for [J, no job], the comparison with null fails and null is
            // returned.
            if (parent == null)
                parent = thisParent;

            else if (!Objects.equals(parent, thisParent))
                return null;
        }

        return parent;
    }


    /**
     * Checks for the parent of the specified class for the TreeNode.
     * @return the parent or null if there is no parent.
     */
    private static <T> T getParentOfClass(DefaultMutableTreeNode treeNode, Class<T> entityClass)
    {
        // The walk starts at the node itself, so a node whose user object is already of the
        // requested class returns that object. The walk then climbs the tree until getParent gives
        // null past the root.
        while (treeNode != null)
        {
            Object parentEntity = treeNode.getUserObject();

            if (entityClass.isInstance(parentEntity))
            {
                return entityClass.cast(parentEntity);
            }

            treeNode = (DefaultMutableTreeNode) treeNode.getParent();
        }

        return null;
    }


    /**
     * Creates all components, sets their placeholder texts and component names, wires each
     * listener to its handler method, and builds the layouts. It ends with pack, so the frame
     * takes its preferred size from the tabs.
     */
    private void initComponents()
    {

        popupJob = new JPopupMenu();
        mnuJobImport = new JMenuItem();
        mnuJobExport = new JMenuItem();
        mnuJobView = new JMenuItem();
        popupScanProfiles = new JPopupMenu();
        mnuProfileImport = new JMenuItem();
        mnuProfileExport = new JMenuItem();
        mnuProfileView = new JMenuItem();
        pnlButtons = new JPanel();
        cmdClose = new JButton();
        cmdJobActions = new JButton();
        cmdProfileActions = new JButton();
        tabPane = new JTabbedPane();
        pnlJobs = new JobAdminPanel();
        pnlDocumentClasses = new DocumentClassAdminPanel();
        pnlFolderClasses = new FolderClassAdminPanel();
        pnlFieldTypes = new FieldTypeAdminPanel();
        pnlRecognitionProfiles = new RecognitionProfileAdminPanel();
        pnlDataSources = new DataSourceAdminPanel();
        pnlScanProfiles = new ScanProfileAdminPanel();
        pnlReleaseDestinations = new ReleaseDestinationAdminPanel();
        pnlGlobalScript = new JPanel();
        cmdEditGlobalScript = new JButton();

        popupJob.setName(STRINGS[36]); // NOI18N

        // Placeholder text only; translate overwrites the text of all six menu items.
        mnuJobImport.setText(STRINGS[37]); // NOI18N
        mnuJobImport.setName(STRINGS[32]); // NOI18N
        mnuJobImport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mnuJobImportActionPerformed(evt);
            }
        });
        popupJob.add(mnuJobImport);

        mnuJobExport.setText(STRINGS[37]); // NOI18N
        mnuJobExport.setName(STRINGS[10]); // NOI18N
        mnuJobExport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mnuJobExportActionPerformed(evt);
            }
        });
        popupJob.add(mnuJobExport);

        mnuJobView.setText(STRINGS[37]); // NOI18N
        mnuJobView.setName(STRINGS[44]); // NOI18N
        mnuJobView.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mnuJobViewActionPerformed(evt);
            }
        });
        popupJob.add(mnuJobView);

        popupScanProfiles.setName(STRINGS[19]); // NOI18N

        mnuProfileImport.setText(STRINGS[37]); // NOI18N
        mnuProfileImport.setName(STRINGS[58]); // NOI18N
        mnuProfileImport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mnuProfileImportActionPerformed(evt);
            }
        });
        popupScanProfiles.add(mnuProfileImport);

        mnuProfileExport.setText(STRINGS[37]); // NOI18N
        mnuProfileExport.setName(STRINGS[28]); // NOI18N
        mnuProfileExport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mnuProfileExportActionPerformed(evt);
            }
        });
        popupScanProfiles.add(mnuProfileExport);

        mnuProfileView.setText(STRINGS[37]); // NOI18N
        mnuProfileView.setName(STRINGS[17]); // NOI18N
        mnuProfileView.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mnuProfileViewActionPerformed(evt);
            }
        });
        popupScanProfiles.add(mnuProfileView);

        // Closing the window runs dispose, so every panel is closed in the same way as with the
        // Close button.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setName(STRINGS[40]); // NOI18N

        pnlButtons.setName(STRINGS[41]); // NOI18N

        cmdClose.setText(STRINGS[18]); // NOI18N
        cmdClose.setName(STRINGS[26]); // NOI18N
        cmdClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdCloseActionPerformed(evt);
            }
        });

        cmdJobActions.setText(STRINGS[6]);
        cmdJobActions.setName(STRINGS[13]); // NOI18N
        cmdJobActions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdJobActionsActionPerformed(evt);
            }
        });

        cmdProfileActions.setText(STRINGS[51]);
        cmdProfileActions.setName(STRINGS[7]); // NOI18N
        cmdProfileActions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdProfileActionsActionPerformed(evt);
            }
        });

        GroupLayout pnlButtonsLayout = new GroupLayout(pnlButtons);
        pnlButtons.setLayout(pnlButtonsLayout);
        // A flexible leading gap pushes the buttons to the right edge, in the order profile
        // actions, job actions, Close.
        pnlButtonsLayout.setHorizontalGroup(pnlButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, pnlButtonsLayout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(cmdProfileActions)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cmdJobActions)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cmdClose))
        );
        pnlButtonsLayout.setVerticalGroup(pnlButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlButtonsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(cmdClose)
                .addComponent(cmdJobActions)
                .addComponent(cmdProfileActions))
        );

        tabPane.setName(STRINGS[24]); // NOI18N
        // Changes of the selected tab update the enabled state of the profile actions button.
        tabPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                tabPaneStateChanged(evt);
            }
        });

        pnlJobs.setName(STRINGS[47]); // NOI18N
        // Each admin panel hides its own toolbar close button, since the frame has a shared Close
        // button.
        pnlJobs.setShowToolBarCloseButton(false);
        // Tabs are added in a fixed order, and the global script tab comes last; the constructor
        // later removes some tabs depending on the mode.
        tabPane.addTab(STRINGS[11], pnlJobs);

        pnlDocumentClasses.setName(STRINGS[14]); // NOI18N
        pnlDocumentClasses.setShowToolBarCloseButton(false);
        tabPane.addTab(STRINGS[56], pnlDocumentClasses);

        pnlFolderClasses.setName(STRINGS[45]); // NOI18N
        pnlFolderClasses.setShowToolBarCloseButton(false);
        tabPane.addTab(STRINGS[27], pnlFolderClasses);

        pnlFieldTypes.setName(STRINGS[38]); // NOI18N
        pnlFieldTypes.setShowToolBarCloseButton(false);
        tabPane.addTab(STRINGS[20], pnlFieldTypes);

        pnlRecognitionProfiles.setName(STRINGS[33]); // NOI18N
        pnlRecognitionProfiles.setShowToolBarCloseButton(false);
        tabPane.addTab(STRINGS[54], pnlRecognitionProfiles);

        pnlDataSources.setName(STRINGS[4]); // NOI18N
        pnlDataSources.setShowToolBarCloseButton(false);
        tabPane.addTab(STRINGS[15], pnlDataSources);

        pnlScanProfiles.setName(STRINGS[3]); // NOI18N
        pnlScanProfiles.setShowToolBarCloseButton(false);
        tabPane.addTab(STRINGS[16], pnlScanProfiles);

        pnlReleaseDestinations.setName(STRINGS[29]); // NOI18N
        pnlReleaseDestinations.setShowToolBarCloseButton(false);
        tabPane.addTab(STRINGS[22], pnlReleaseDestinations);

        pnlGlobalScript.setName(STRINGS[1]); // NOI18N
        pnlGlobalScript.setOpaque(false);

        cmdEditGlobalScript.setText(STRINGS[34]); // NOI18N
        cmdEditGlobalScript.setName(STRINGS[43]); // NOI18N
        cmdEditGlobalScript.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdEditGlobalScriptActionPerformed(evt);
            }
        });

        GroupLayout pnlGlobalScriptLayout = new GroupLayout(pnlGlobalScript);
        pnlGlobalScript.setLayout(pnlGlobalScriptLayout);
        // The preferred trailing gaps of 599 and 385 can grow up to Short.MAX_VALUE, which keeps
        // the edit button in the top-left corner and gives the tab its preferred size.
        pnlGlobalScriptLayout.setHorizontalGroup(pnlGlobalScriptLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlGlobalScriptLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(cmdEditGlobalScript)
                .addContainerGap(599, Short.MAX_VALUE))
        );
        pnlGlobalScriptLayout.setVerticalGroup(pnlGlobalScriptLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlGlobalScriptLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(cmdEditGlobalScript)
                .addContainerGap(385, Short.MAX_VALUE))
        );

        tabPane.addTab(STRINGS[23], pnlGlobalScript);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The tab pane and the button panel share the full width, with the buttons kept at their
        // preferred height below the tabs.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(pnlButtons, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(tabPane))
                .addContainerGap())
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tabPane)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(pnlButtons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pack();
    }


    private void cmdCloseActionPerformed(ActionEvent evt)
    {
        dispose();
    }


    /**
     * Edits the global script held in AppConfig. A null or empty script is replaced by the default
     * global script before the dialog opens. The dialog's result is stored only when dialog.OK is
     * set after displayForGlobalScript returns.
     */
    private void cmdEditGlobalScriptActionPerformed(ActionEvent evt)
    {
        try
        {
            String currentGlobalScript = AppConfig.getGlobalScript();
            if (currentGlobalScript == null || currentGlobalScript.isEmpty())
                currentGlobalScript = ScriptEnvironmentFactory.getScript(DefaultScript.Global);

            ScriptDialog dialog = ScriptDialog.displayForGlobalScript(AppConfig.getMainFrame(), currentGlobalScript);
            if (dialog.OK)
            {
                AppConfig.setGlobalScript(dialog.getScript());
            }
        }
        catch (Exception ex)
        {
            // Errors here are shown against the main frame rather than this window.
            ErrorHandler.handleError(AppConfig.getMainFrame(), getTransMsg(STRINGS[48], new Object[0]), ex);
        }
    }


    private void cmdJobActionsActionPerformed(ActionEvent evt)
    {
        // Shows the import, export and view menu for jobs anchored at its button.
        SwingUtils.showPopupForButton(popupJob, cmdJobActions);
    }


    private void cmdProfileActionsActionPerformed(ActionEvent evt)
    {
        SwingUtils.showPopupForButton(popupScanProfiles, cmdProfileActions);
    }


    /**
     * The menu handlers only delegate; each import, export and view method does its own empty-data
     * and file checks.
     */
    private void mnuJobImportActionPerformed(ActionEvent evt)
    {
        importFromFile();
    }


    private void mnuJobExportActionPerformed(ActionEvent evt)
    {
        exportToFile();
    }


    private void mnuJobViewActionPerformed(ActionEvent evt)
    {
        viewXML();
    }


    private void mnuProfileImportActionPerformed(ActionEvent evt)
    {
        importScanProfilesFromFile();
    }


    private void mnuProfileExportActionPerformed(ActionEvent evt)
    {
        exportScanProfilesToFile();
    }


    private void mnuProfileViewActionPerformed(ActionEvent evt)
    {
        viewScanProfileXML();
    }


    /**
     * Only standalone mode changes the button's state; in other modes it stays hidden and
     * untouched. The button is enabled exactly while the scan profiles panel is the selected tab.
     */
    private void tabPaneStateChanged(ChangeEvent evt)
    {
        // the scan profile actions are only available on the scan profiles tab
        if (!AppConfig.isStandalone())
            return;

        cmdProfileActions.setEnabled(pnlScanProfiles == tabPane.getSelectedComponent());
    }


    /**
     * All fields below are created in initComponents. Panels removed from tabPane in the
     * constructor are still translated, themed, loaded and closed by the methods above.
     */
    private JButton cmdClose;
    private JButton cmdEditGlobalScript;
    private JButton cmdJobActions;
    private JButton cmdProfileActions;
    private JMenuItem mnuJobExport;
    private JMenuItem mnuJobImport;
    private JMenuItem mnuJobView;
    private JMenuItem mnuProfileExport;
    private JMenuItem mnuProfileImport;
    private JMenuItem mnuProfileView;
    private JPanel pnlButtons;
    private DataSourceAdminPanel pnlDataSources;
    private DocumentClassAdminPanel pnlDocumentClasses;
    private FieldTypeAdminPanel pnlFieldTypes;
    private FolderClassAdminPanel pnlFolderClasses;
    private JPanel pnlGlobalScript;
    private JobAdminPanel pnlJobs;
    private RecognitionProfileAdminPanel pnlRecognitionProfiles;
    private ReleaseDestinationAdminPanel pnlReleaseDestinations;
    private ScanProfileAdminPanel pnlScanProfiles;
    private JPopupMenu popupJob;
    private JPopupMenu popupScanProfiles;
    private JTabbedPane tabPane;
}
