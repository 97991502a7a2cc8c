package scanclient;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import com.miriria.tc.model.ITTCSendIntf;
import com.miriria.tc.model.object.ActionType;
import com.miriria.tc.model.object.CallContext;
import com.miriria.tc.model.object.IBatch;
import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.PageSideMode;
import com.miriria.tc.model.object.ScriptResult;
import com.miriria.tc.util.PingMonitor;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.document.DocumentComponent;
import com.jidesoft.document.DocumentPane;
import org.apache.log4j.Logger;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.Task;
import org.jdesktop.application.TaskEvent;
import org.jdesktop.application.TaskListener;
import org.jdesktop.application.TaskMonitor;

import scanclient.comm.ConfigConst;
import scanclient.gui.AnnouncementsDialog;
import scanclient.gui.IBatchActions;
import scanclient.gui.ImageViewerPanel;
import scanclient.gui.IndexingPanel;
import scanclient.gui.review.ReviewPanel;
import scanclient.gui.NewSubBatchDialog;
import scanclient.gui.actions.AbstractContextAction;
import scanclient.gui.actions.BaseScanAction;
import scanclient.gui.actions.ContextActionManager;
import scanclient.gui.actions.MultiCropAction;
import scanclient.gui.actions.SinglePageContextProvider;
import scanclient.gui.batchexplorer.BatchExplorerPanel;
import scanclient.gui.model.AppLog;
import scanclient.gui.model.ClipboardScanner;
import scanclient.gui.model.FolderPageProducer;
import scanclient.gui.model.UserPermissions;
import scanclient.gui.model.ScanController;
import scanclient.gui.model.ScannerPageProducer_EZTwain;
import scanclient.gui.tasks.AcquireImagesTask;
import scanclient.gui.tasks.DeskewPagesTask;
import scanclient.gui.tasks.RemoveBlackBorderTask;
import scanclient.gui.tasks.RotatePagesTask;
import scanclient.gui.tasks.ScanTaskContext;
import scanclient.gui.viewer.MultiDocViewer;
import scanclient.gui.utils.ErrorHandler;
import scanclient.gui.utils.FadeLabel;
import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.ThemeManager;
import scanclient.model.BarcodeData;
import scanclient.model.Batch;
import scanclient.model.BatchSeparation;
import scanclient.model.Document;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.ScanProfile;
import scanclient.model.WNode;
import scanclient.mobile.MobileScannerPageProducer;
import scanclient.ocr.AsyncIndexZoneRecognition;
import scanclient.ocr.TesseractEngineHandler;
import scanclient.model.notification.Announcement;
import scanclient.model.release.RemoteReleaseManager;
import scanclient.script.ScriptManager;
import scanclient.script.run.JobScriptingRuntime;
import scanclient.util.Holder;

import daltetec.gui.GuiConfig;
import daltetec.util.ObservableList;
import daltetec.scripting.ScriptUtils;
import daltetec.scanning.PageProducerEvent;
import daltetec.scanning.PageProducerListener;

/**
 * The main window of the client. Its listeners and tasks are classes of this package that take the window as view.
 */
public class ScanClientView extends FrameView implements IBatchActions
{
    static final Logger logger = Logger.getLogger(ScanClientView.class);

    /** The views the workspace can show: image, multi-page and multi-document viewer. */
    public enum WSVIEW { IMG, MPV, MDV }

    /** The answer of the checks made before a batch is closed. */
    public enum CloseResult { OK, ABORT }

    final JPopupMenu toolsPopupMenu = new JPopupMenu();

    Batch currentBatch;

    /** The jobs the user may work in; the scan actions follow whether there are any. */
    final ObservableList<Job> jobs = new ObservableList<Job>();

    /** Whether the documents viewer draws the pages' annotations. */
    boolean multidocDisplaysAnnotations = true;

    /** The status bar: its message, the sign of a download going on, and the busy animation of the tasks. */
    final JPanel statusPanel = new JPanel(new BorderLayout(6, 0));
    final JLabel statusMessageLabel = new JLabel(" ");
    final JLabel lblDownloading = new JLabel();
    final JLabel statusAnimationLabel = new JLabel();
    final Icon[] busyIcons = new Icon[15];
    Icon idleIcon;
    int busyIconIndex;
    final Timer messageTimer;
    final Timer busyIconTimer;
    private String lastNonTemporaryStatusBarText = " ";

    /** The display names of the node levels. */
    final Map<Class, String> nodeNames = new HashMap<Class, String>();

    /** The announcements to the user, and the menu item that shows them. */
    final List<Announcement> announcements = new ArrayList<Announcement>();
    final JMenuItem mnuAnnouncements = new JMenuItem();

    /** The tree of the batches, and the viewer of the current batch's documents. */
    final BatchExplorerPanel bep;
    final MultiDocViewer multiDocViewer;

    /** The image viewers open on pages of the batch. */
    final List<ImageViewerPanel> imageViewers = new ArrayList<ImageViewerPanel>();

    /** Keeps the workspace, where the viewer sits, right of the batch tree. */
    final DockingManager dockingManager;

    /** What the workspace shows: the documents viewer, one image viewer, or pages as tabs of the multipage viewer. */
    WSVIEW wsView = WSVIEW.MDV;

    /** The image viewer that the workspace shows alone. */
    ImageViewerPanel imgViewer;

    /** Shows pages as tabs or floating windows; made when a page first opens in one. */
    private DocumentPane multipageViewer;

    /** The names (numbers) given up by the closed tabs of the multipage viewer, for the next ones. */
    final SortedSet<Integer> availableViewNames = new TreeSet<Integer>();

    /** Switches the page information in the image viewers on and off. */
    final Action showPageInfoAction;

    /** Whether the window indexes the batch rather than scanning into it. */
    boolean indexMode;

    /** The index fields of the node being indexed. */
    final IndexingPanel idxPnl;

    /** The review comments of the node selected in the batch tree. */
    final ReviewPanel reviewPanel;

    /** Shown in the status bar while the index zones are read. */
    final FadeLabel lblOcr = new FadeLabel();

    /** Ends the session when the user leaves the client alone for the configured minutes. */
    Timer inactivityTimer;

    /** Uploads the closed batches to the server in the background. */
    final RemoteReleaseManager rrm = new RemoteReleaseManager();

    /** Shown in the status bar while batches fail their upload; shows the last failure. */
    final JButton cmdUploadError = new JButton();

    /** The background tasks of the window that run (uploads, imports). */
    final Set<String> runningTasks = new HashSet<String>();

    /** The name of the file import among the running tasks. */
    static final String IMPORT_TASK = "import";

    public ScanClientView(SingleFrameApplication app)
    {
        super(app);
        JPanel mainPanel = new JPanel(new BorderLayout());
        bep = new BatchExplorerPanel(this);
        multiDocViewer = new MultiDocViewer();
        idxPnl = new IndexingPanel();
        reviewPanel = new ReviewPanel();
        mainPanel.add(reviewPanel, BorderLayout.LINE_END);
        bep.getTree().addTreeSelectionListener(new ReviewSelectionUpdater(this));
        JPanel dockingArea = new JPanel();
        mainPanel.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, bep, dockingArea), BorderLayout.CENTER);
        setComponent(mainPanel);
        dockingManager = new LayoutTrackingDockingManager(this, getFrame(), dockingArea);
        dockingManager.getWorkspace().add(multiDocViewer, BorderLayout.CENTER);
        setMenuBar(new JMenuBar());

        ResourceMap resourceMap = getResourceMap();
        messageTimer = new Timer(intResource(resourceMap, "StatusBar.messageTimeout", 5000), new StatusMessageTimerListener(this));
        messageTimer.setRepeats(false);
        for (int i = 0; i < busyIcons.length; i++)
            busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
        busyIconTimer = new Timer(intResource(resourceMap, "StatusBar.busyAnimationRate", 30), new BusyIconAnimator(this));
        idleIcon = resourceMap.getIcon("StatusBar.idleIcon");
        statusAnimationLabel.setIcon(idleIcon);
        lblDownloading.setText(getTransMsg("downloading"));
        lblDownloading.setVisible(false);
        JPanel statusRight = new JPanel(new BorderLayout(6, 0));
        statusRight.setOpaque(false);
        statusRight.add(lblDownloading, BorderLayout.CENTER);
        lblOcr.setText(getTransMsg("ocrInProgress"));
        lblOcr.setVisible(false);
        statusRight.add(lblOcr, BorderLayout.LINE_START);
        statusRight.add(statusAnimationLabel, BorderLayout.LINE_END);
        cmdUploadError.setText(getTransMsg("uploadError"));
        cmdUploadError.setVisible(false);
        cmdUploadError.addActionListener(e -> ErrorHandler.handleError(getFrame(), getTransMsg("uploadError"), rrm.getLastError()));
        statusPanel.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
        statusPanel.add(statusMessageLabel, BorderLayout.CENTER);
        statusPanel.add(statusRight, BorderLayout.LINE_END);
        statusPanel.add(cmdUploadError, BorderLayout.LINE_START);
        setStatusBar(statusPanel);
        new TaskMonitor(app.getContext()).addPropertyChangeListener(new TaskMonitorStatusListener(this));

        mnuAnnouncements.setText(getTransMsg("mnuAnnouncements"));
        mnuAnnouncements.setEnabled(false);
        showPageInfoAction = new ShowPageInfoAction(this, getTransMsg("showPageInfo"));
        showPageInfoAction.putValue(Action.SELECTED_KEY, Boolean.FALSE);
        mnuAnnouncements.addActionListener(this::mnuAnnouncementsActionPerformed);
        ThemeManager.getInstance().addThemeListener(new ThemeChangeListener(this));
        try {
            GuiConfig.getLangSelector().addLanguageChangeListener(new ViewLanguageChangeListener(this));
        } catch (NullPointerException e) {
            logger.debug("No language selector: the texts stay in the start language");
        }

        app.addExitListener(new ViewExitListener(this));
        AppConfig.addConnectionStateChangeListener(new ViewConnectionStateListener(this));
        AppConfig.addSessionStateChangeListener(new ViewSessionStateListener(this));
        toolsPopupMenu.addPopupMenuListener(new DisabledMenuItemTextFormatter(this));
        toolsPopupMenu.addPopupMenuListener(new ToolsPopupMenuListener(this));
        UserPermissions.getInstance().addChangeListener(new UserPermissionsChangeListener(this));
        jobs.addListDataListener(new JobListScanButtonUpdater(this));
        TesseractEngineHandler.setAvailabilityListener(new TesseractAvailabilityListener(this));
        AsyncIndexZoneRecognition.getInstance().setCallback(new FieldRecognitionCallback(this));
        rrm.addPropertyChangeListener(new ReleaseUploadStateListener(this));
        PingMonitor.getInstance().addRunningListener(new PingMonitorRunningListener(this));
    }

    public static String getTransMsg(String key, Object... args)
    {
        return GuiConfig.getTransMsg(key, ScanClientView.class.getSimpleName(), args);
    }

    String getAbstractButtonText(AbstractButton button)
    {
        return button.getText();
    }

    public Batch getCurrentBatch()
    {
        return currentBatch;
    }

    public List<Job> getJobs()
    {
        return jobs;
    }

    /**
     * The job of the batch that a batch separation starts at the page: the one whose name the
     * page's job info barcode gives, where the separation reads it, else the current job; null
     * when no job has the name read.
     */
    Job getNextJob(BatchSeparation separation, Page page, Job currentJob)
    {
        if (separation.getJobInfoBarcodeType() == null)
            return currentJob;
        for (BarcodeData barcode : page.getBarcodeData())
            if (barcode.getType() == separation.getJobInfoBarcodeType())
                for (Job job : jobs)
                    if (job.getName().equals(barcode.getValue()))
                        return job;
        return null;
    }

    /**
     * Whether pages scanned with the profile, colour mode, page sides and resolution may go into
     * a batch of the job: each that the job restricts and the scanner tells must be one it allows.
     */
    boolean currentScanSettingsCompatibleWithJob(Job job, ScanProfile profile, ImageColorMode mode, PageSideMode sides, int resolution)
    {
        if (profile != null && !job.getAllowedScanProfiles().isEmpty() && !job.usesScanProfile(profile))
            return false;
        if (mode != null && !job.getAllowedImageModes().isEmpty() && !job.getAllowedImageModes().contains(mode))
            return false;
        if (sides != null && job.getAllowedPageSideMode() != null && job.getAllowedPageSideMode() != sides)
            return false;
        return resolution <= 0 || job.getAllowedResolutions().isEmpty() || job.getAllowedResolutions().contains(resolution);
    }

    /** Whether the window scans into the batch (the scan actions are offered), not indexes it. */
    public boolean isScanningMode()
    {
        return !indexMode;
    }

    /**
     * Switches between indexing the batch and scanning into it; the image viewers follow the
     * property "indexMode".
     */
    public void setIndexMode(boolean indexMode)
    {
        boolean old = this.indexMode;
        this.indexMode = indexMode;
        firePropertyChange("indexMode", old, indexMode);
        setButtonsVisibility();
    }

    /** Shows the actions of the tools menu that the user's permissions allow. */
    void setButtonsVisibility()
    {
        for (java.awt.Component item : toolsPopupMenu.getComponents())
            if (item instanceof AbstractButton && ((AbstractButton) item).getAction() instanceof AbstractContextAction)
                item.setVisible(((AbstractContextAction) ((AbstractButton) item).getAction()).isAvailable());
    }

    /** Enables the scan actions of the tools menu only while there are jobs to scan into. */
    void updateScanButtonState()
    {
        for (java.awt.Component item : toolsPopupMenu.getComponents())
            if (item instanceof AbstractButton && ((AbstractButton) item).getAction() instanceof BaseScanAction)
                item.setEnabled(!jobs.isEmpty());
    }

    /** Enables each action of the tools menu as the current selection allows, before the menu shows. */
    void toolsPopupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent e)
    {
        for (java.awt.Component item : toolsPopupMenu.getComponents())
            if (item instanceof AbstractButton && ((AbstractButton) item).getAction() instanceof AbstractContextAction)
                item.setEnabled(ContextActionManager.getInstance().isEnabled((AbstractContextAction) ((AbstractButton) item).getAction()));
    }

    /**
     * Creates the task that scans with the profile (null: the first one the batch's job allows)
     * into the batch: appended, or before the node (which the scan then replaces where asked),
     * or onto the pages to replace; acquireCount pages at most, all the scanner holds when not above 0.
     * Null when the profile's source has no page producer here.
     */
    public Task createScanTask(Batch batch, WNode addBeforeThisNode, boolean deleteThisNode, Page[] replacePages, int acquireCount, ScanProfile scanProfile)
    {
        if (scanProfile == null)
            for (ScanProfile profile : AppConfig.getScanProfiles())
                if (batch.getJob().getAllowedScanProfiles().isEmpty() || batch.getJob().usesScanProfile(profile))
                {
                    scanProfile = profile;
                    break;
                }
        AppLog pp;
        switch (scanProfile != null && scanProfile.getSource() != null ? scanProfile.getSource() : com.miriria.tc.model.object.ScanSource.SCANNER)
        {
            case SCANNER:
                pp = new ScannerPageProducer_EZTwain(batch, AppConfig.getLicense(), true);
                break;
            case FOLDER:
                pp = new FolderPageProducer(batch, AppConfig.getLicense());
                break;
            case SYSTEMCLIPBOARD:
                pp = new ClipboardScanner(batch, AppConfig.getLicense());
                break;
            case WEBCAPTURE:
                pp = new ScanController(batch, AppConfig.getLicense());
                break;
            case MOBILE:
                pp = new MobileScannerPageProducer(batch, AppConfig.getLicense());
                break;
            default:
                logger.error("No page producer for the scan source " + scanProfile.getSource());
                return null;
        }
        pp.setScanProfile(scanProfile);
        ScanTaskContext context = new ScanTaskContext(batch);
        Holder<Job.SavedState> savedState = new Holder<Job.SavedState>();
        if (addBeforeThisNode != null)
            savedState.value = batch.getJob().deleteBatchAfterPageAndSave(addBeforeThisNode);
        AcquireImagesTask task = new ViewAcquireImagesTask(this, getApplication(), bep.getTree(), pp, acquireCount,
                addBeforeThisNode, savedState, context, deleteThisNode, pp);
        pp.addPageProducerListener(new PageProducerEventListener(this, context, scanProfile, replacePages, acquireCount, task));
        return task;
    }

    /** Makes the batch the one the window shows and scans into. */
    public void setCurrentBatch(Batch batch)
    {
        currentBatch = batch;
        bep.refresh();
        multiDocViewer.refresh();
        refreshStatusBarBatchInfo();
    }

    /**
     * Creates a batch in a job: the one job there is, or when quiet the current batch's job, else
     * the one the user picks. The batch is named, made private, given its status and priority as
     * the job says, saved, registered with the server and made the current batch. Null when no
     * job is picked.
     */
    public Batch newBatch(boolean quiet, CallContext callContext) throws Exception
    {
        Job job = jobs.size() == 1 ? jobs.get(0) : quiet && currentBatch != null ? currentBatch.getJob() : null;
        if (job == null && !jobs.isEmpty())
            job = (Job) JOptionPane.showInputDialog(getFrame(), getTransMsg("newBatchJob"), getTransMsg("newBatchTitle"),
                    JOptionPane.QUESTION_MESSAGE, null, jobs.toArray(), jobs.get(0));
        if (job == null)
            return null;
        logger.debug("New batch in job " + job.getName() + " (" + callContext + ")");
        Batch batch = job.createBatch();
        batch.setName(job.evaluateField(batch, job.getBatchNaming()));
        batch.setPrivat(job.getPrivateBatches() == Job.PrivateBatchesValuesEnum.LOCKED_ON
                || job.getPrivateBatches() == Job.PrivateBatchesValuesEnum.USER_DEFON);
        batch.setStatus(job.getDefaultBatchStatus());
        batch.setPriority(job.getDefaultBatchPriority());
        batch.setCreatedBy(AppConfig.getUser());
        batch.saveToLocalFile();
        _postCreateBatch(batch);
        setCurrentBatch(batch);
        return batch;
    }

    /** Registers a newly created batch with the server. */
    void _postCreateBatch(Batch batch)
    {
        if (AppConfig.getServerConnection() == null)
            return;
        try
        {
            AppConfig.getServerConnection().newBatch(batch);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /** Whether the integration accepts the batch for sending; it checks on the event thread. */
    public boolean preSendValidate(ITTCSendIntf sendIntf, IBatch batch) throws Exception
    {
        Holder<Boolean> valid = new Holder<Boolean>();
        SwingUtilities.invokeAndWait(new PreSendValidation(this, valid, sendIntf, batch));
        return valid.get();
    }

    /**
     * Closes the batch, or suspends it: saves it to its local folder, and where it is the window's
     * current batch, the window lets it go. False when it could not be saved.
     */
    public boolean closeBatch(Batch batch, boolean suspend, CallContext callContext, boolean showErrors, boolean refresh, ActionType actionType)
    {
        logger.info((suspend ? "Suspending" : "Closing") + " batch " + batch.getUuid() + " (" + callContext + ")");
        try
        {
            batch.saveToLocalFile();
        }
        catch (IOException e)
        {
            logger.error("Batch not saved: " + batch.getUuid(), e);
            if (showErrors)
                ErrorHandler.handleError(getFrame(), e.getLocalizedMessage(), e);
            return false;
        }
        if (batch == currentBatch)
            currentBatch = null;
        if (!suspend && AppConfig.isServerConnectionEnabled())
            rrm.enqueueBatch(batch);
        if (refresh)
        {
            bep.refresh();
            multiDocViewer.refresh();
            refreshStatusBarBatchInfo();
        }
        return true;
    }

    /**
     * The checks made before the batch is closed, or suspended as the holder says: a batch to
     * close needs every shown index field filled and valid, and the job script's consent
     * (batchCanBeClosed); then the script is told that the batch will close, and its answer goes
     * into scriptResult. ABORT when a check fails or the script fails.
     */
    public CloseResult closeBatch_performChecks(Batch batch, Holder<Boolean> suspend, CallContext callContext,
            boolean isScanning, boolean showErrors, boolean refresh, Holder<Object> scriptResult)
    {
        boolean closing = !Boolean.TRUE.equals(suspend.value);
        if (closing && batch.isAtLeastOneFieldEmptyOrInvalid(true))
            return CloseResult.ABORT;
        try
        {
            JobScriptingRuntime js = ScriptManager.getJobScriptImpl(batch.getJob());
            if (js != null)
            {
                if (closing && !ScriptUtils.jsToJavaBoolean(js.batchCanBeClosed(batch), true))
                    return CloseResult.ABORT;
                scriptResult.value = js.batchWillClose(batch, isScanning, callContext);
            }
        }
        catch (Exception e)
        {
            logger.error("The close script of batch " + batch.getUuid() + " failed", e);
            if (showErrors)
                ErrorHandler.handleError(getFrame(), e.getLocalizedMessage(), e);
            return CloseResult.ABORT;
        }
        if (refresh)
            bep.refresh();
        return CloseResult.OK;
    }

    /**
     * Splits the current batch on the server: the user picks in the dialog the nodes that go into
     * the new batch (the selected ones) and where both go next. The current batch is then
     * suspended here, as the server holds both parts.
     */
    public void splitBatch(List<WNode> selection) throws Exception
    {
        Batch batch = currentBatch;
        if (batch == null)
            return;
        NewSubBatchDialog dlg = new NewSubBatchDialog(getFrame(), true, this);
        dlg.init(batch, selection, java.util.UUID.randomUUID().toString());
        dlg.setLocationRelativeTo(getFrame());
        dlg.setVisible(true);
        if (dlg.OK)
            closeBatch(batch, true, CallContext.AfterSplit, true, true, ActionType.SplitBatch);
    }

    /** Deletes the current batch with its local folder, without asking; refreshes the window where asked. */
    void deleteCurrentBatch_NoQuestions(boolean refresh, ActionType actionType)
    {
        Batch batch = currentBatch;
        if (batch == null)
            return;
        try
        {
            batch.deleteFromLocalFolder();
        }
        catch (IOException e)
        {
            logger.error("Batch folder not deleted: " + batch.getUuid(), e);
        }
        batch.setDeleted(true);
        currentBatch = null;
        if (refresh)
        {
            bep.refresh();
            multiDocViewer.refresh();
        }
    }

    public Action getShowPageInfoAction()
    {
        return showPageInfoAction;
    }

    public List<ImageViewerPanel> getImageViewers()
    {
        return imageViewers;
    }

    /** The viewer that shows pages as tabs or floating windows; the first call makes it. */
    DocumentPane getMultipageViewer()
    {
        if (multipageViewer == null)
        {
            multipageViewer = new DocumentPane();
            multipageViewer.addDocumentComponentListener(new MultipageViewerDocumentListener(this));
        }
        return multipageViewer;
    }

    /** The pages open in tabs where the window scans into the batch; while it indexes, the workspace stays. */
    public boolean canOpenPageInTab()
    {
        return isScanningMode();
    }

    /**
     * Opens each page in a tab of its own: the multipage viewer takes the workspace, the page of
     * the image viewer shown alone there becoming its first tab.
     */
    public void displayPages(List<Page> pages)
    {
        openPages(pages);
    }

    /** Opens each page in a floating window of the multipage viewer. */
    public void displayPagesInFloatingWindows(List<Page> pages)
    {
        for (String name : openPages(pages))
            getMultipageViewer().floatDocument(name);
    }

    /** Opens the pages in the multipage viewer, which takes the workspace first; the names of their tabs. */
    private List<String> openPages(List<Page> pages)
    {
        if (wsView != WSVIEW.MPV)
        {
            java.awt.Container workspace = dockingManager.getWorkspace();
            workspace.removeAll();
            workspace.add(getMultipageViewer(), BorderLayout.CENTER);
            if (wsView == WSVIEW.IMG && imgViewer != null)
                openPageView(imgViewer);
            wsView = WSVIEW.MPV;
            workspace.validate();
            workspace.repaint();
        }
        List<String> names = new ArrayList<String>();
        for (Page page : pages)
            names.add(openPageView(createImageViewer(page)));
        return names;
    }

    /** Opens the viewer as a tab of the multipage viewer under the lowest free name; that name. */
    private String openPageView(ImageViewerPanel viewer)
    {
        Integer number = availableViewNames.isEmpty() ? getMultipageViewer().getDocumentCount() : availableViewNames.first();
        availableViewNames.remove(number);
        String name = String.valueOf(number);
        getMultipageViewer().openDocument(new DocumentComponent(viewer, name, viewer.getPage() != null ? viewer.getPage().getName() : name));
        return name;
    }

    /** An image viewer on the page that follows the window's index mode and page information switch. */
    ImageViewerPanel createImageViewer(Page page)
    {
        ImageViewerPanel viewer = new ImageViewerPanel(this);
        viewer.setIndexMode(indexMode);
        viewer.setShowPageInfo(Boolean.TRUE.equals(showPageInfoAction.getValue(Action.SELECTED_KEY)));
        addPropertyChangeListener("indexMode", viewer.getIndexModeListener());
        imageViewers.add(viewer);
        viewer.setPage(page);
        return viewer;
    }

    /** The panel that holds the image viewer alone in the workspace; fitPage fits its page to the room. */
    JPanel createWorkspaceContainer(ImageViewerPanel viewer, boolean fitPage)
    {
        JPanel container = new JPanel(new BorderLayout());
        container.add(viewer, BorderLayout.CENTER);
        if (fitPage)
            viewer.fitPage();
        return container;
    }

    /** Rotates the pages in the background; the viewers then show them anew. */
    public void rotatePages(List<Page> pages, int degrees)
    {
        runImageTask(new RotatePagesTask(pages, degrees, getFrame()), pages);
    }

    public void deskewPages(List<Page> pages)
    {
        runImageTask(new DeskewPagesTask(pages, getFrame()), pages);
    }

    public void removeBlackBorder(List<Page> pages, boolean conservative)
    {
        runImageTask(new RemoveBlackBorderTask(pages, conservative, getFrame()), pages);
    }

    private void runImageTask(Task<Object, Void> task, final List<Page> pages)
    {
        task.addTaskListener(new TaskListener.Adapter<Object, Void>()
        {
            @Override
            public void finished(TaskEvent<Void> event)
            {
                for (Page page : pages)
                    updatePageOnAllImageViewers(page);
            }
        });
        AppConfig.runTask(task);
    }

    public void invertPages(List<Page> pages)
    {
        editImages(pages, Page::invert);
    }

    public void adjustBrightnessContarst(List<Page> pages, float rescaleOffset, float rescaleFactor)
    {
        editImages(pages, page -> page.adjustBrightnessContrast(rescaleOffset, rescaleFactor));
    }

    public void restoreImage(List<Page> pages, int step, boolean copy)
    {
        editImages(pages, page -> page.restoreImage(step, copy));
    }

    /** Cuts the regions out of the page into pages of their own, as the multi-crop action does. */
    public void extractPages(Page page, List<java.awt.Rectangle> cropSections)
    {
        new MultiCropAction(cropSections, new SinglePageContextProvider(page)).actionPerformed(null);
    }

    private interface ImageEdit
    {
        void apply(Page page) throws IOException;
    }

    /** Edits the image of each page; the viewers then show them anew. */
    private void editImages(List<Page> pages, ImageEdit edit)
    {
        try
        {
            for (Page page : pages)
            {
                edit.apply(page);
                updatePageOnAllImageViewers(page);
            }
        }
        catch (IOException e)
        {
            ErrorHandler.handleError(getFrame(), e.getLocalizedMessage(), e);
        }
    }

    /** Shows the page anew in each image viewer that shows it (after the page was replaced). */
    void updatePageOnAllImageViewers(Page page)
    {
        for (ImageViewerPanel viewer : imageViewers)
            if (viewer.getPage() == page)
                viewer.setPage(page);
    }

    /**
     * Takes the file as the page's image, or as its thumbnail: copies it to the page's file. A new
     * image writes the thumbnail anew where asked; refresh shows the page anew in the viewers.
     */
    public void setPageImageFile(Page page, File file, boolean refresh, boolean isThumbnail, boolean recreateThumbnail) throws IOException
    {
        File target = isThumbnail ? new File(page.getBaseFolder(), page.getThumbFileName(Page.MAX_THUMB_SIZE)) : new File(page.getFullPath());
        java.nio.file.Files.copy(file.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        if (!isThumbnail)
        {
            page.setFullImageExists();
            page.setPageImage(page.getImage());
            if (recreateThumbnail)
                page.getThumbnail(Page.MAX_THUMB_SIZE);
        }
        if (refresh)
        {
            updatePageOnAllImageViewers(page);
            bep.refresh();
        }
    }

    /** Stops counting the user's idle time (a scan is no idleness). */
    void stopInactivityTimer()
    {
        if (inactivityTimer != null)
            inactivityTimer.stop();
    }

    /** Counts the user's idle time anew; when the configured minutes pass, the client ends. */
    void startInactivityPeriodTimer()
    {
        stopInactivityTimer();
        int minutes = Integer.parseInt(AppConfig.getProperty(ConfigConst.PROP_INACTIVITY_TIMEOUT, "0").trim());
        if (minutes <= 0)
            return;
        inactivityTimer = new Timer(minutes * 60000, e -> getApplication().exit(e));
        inactivityTimer.setRepeats(false);
        inactivityTimer.start();
    }

    /** Shows anew what depends on the session: the actions the user may take, the batch tree and the status bar. */
    void resetSessionDependentGuiElements()
    {
        setButtonsVisibility();
        bep.refresh();
        refreshStatusBarBatchInfo();
    }

    /** Shows the current batch, its job and its page count in the status bar. */
    void refreshStatusBarBatchInfo()
    {
        Batch batch = currentBatch;
        setStatusBarText(batch == null ? " " : batch.getJob().getName() + " / " + batch.getName() + " (" + batch.getPageCount() + ")", false);
    }

    public boolean isMultidocDisplaysAnnotations()
    {
        return multidocDisplaysAnnotations;
    }

    public void setMultidocDisplaysAnnotations(boolean multidocDisplaysAnnotations)
    {
        this.multidocDisplaysAnnotations = multidocDisplaysAnnotations;
    }

    /** Asks, then deletes the current batch with its local folder. */
    public void deleteBatch()
    {
        Batch batch = currentBatch;
        if (batch == null || JOptionPane.showConfirmDialog(getFrame(), getTransMsg("deleteBatchQuestion", batch.getName()),
                getTransMsg("deleteBatchTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
            return;
        try
        {
            batch.deleteFromLocalFolder();
        }
        catch (IOException e)
        {
            ErrorHandler.handleError(getFrame(), e.getLocalizedMessage(), e);
            return;
        }
        batch.setDeleted(true);
        setCurrentBatch(null);
    }

    /**
     * Imports the files into the current batch in the background: into the target document from
     * its page index placement on, or as the job places arriving pages when there is no target.
     */
    public void importFiles(File[] files, final Document target, final int placement)
    {
        final Batch batch = currentBatch;
        if (batch == null)
            return;
        final FileBatchImportTask task = new FileBatchImportTask(this, batch, AppConfig.getLicense(), files);
        task.addPageProducerListener(new PageProducerListener()
        {
            int index = placement;

            Batch current = batch;

            public void imageAppended(final PageProducerEvent e) throws Exception
            {
                SwingUtilities.invokeAndWait(() -> {
                    if (target != null)
                        target.insert(e.getPage(), Math.min(index++, target.getChildCount()));
                    else
                        current.getJob().pageArrived(e.getPage(), e, ScriptResult.ScriptResultConsts.SepDefault, ScriptResult.ScriptResultConsts.KeepImage);
                });
            }

            /** As a scan's separation does: an empty batch is dropped, else closed (or suspended); the next one becomes current. */
            public void closeAndSwitchBatch(PageProducerEvent e)
            {
                try
                {
                    SwingUtilities.invokeAndWait(() -> {
                        if (current.getPageCount() == 0)
                            deleteCurrentBatch_NoQuestions(true, ActionType.BatchSeparation);
                        else if (!closeBatch(current, e.getSuspendCurrentBatch(), CallContext.BatchSeparation, false, false, ActionType.BatchSeparation))
                        {
                            e.setCloseBatchFailed(true);
                            return;
                        }
                        current = e.getNextBatch();
                        _postCreateBatch(current);
                        setCurrentBatch(current);
                    });
                }
                catch (Exception ex)
                {
                    throw new RuntimeException(ex);
                }
            }

            public void nodesDeleted(PageProducerEvent e)
            {
                bep.refresh();
                multiDocViewer.refresh();
            }
        });
        taskStarted(IMPORT_TASK, null);
        new Thread(() -> {
            try
            {
                task.acquire(0);
            }
            catch (Exception e)
            {
                logger.error("Import failed", e);
                SwingUtilities.invokeLater(() -> ErrorHandler.handleError(getFrame(), e.getLocalizedMessage(), e));
            }
            finally
            {
                SwingUtilities.invokeLater(() -> taskEnded(IMPORT_TASK));
            }
        }, "import").start();
    }

    /** A background task began: the busy animation runs, and the text, if any, shows in the status bar. */
    void taskStarted(String taskName, String busyText)
    {
        runningTasks.add(taskName);
        if (!busyIconTimer.isRunning())
        {
            busyIconIndex = 0;
            statusAnimationLabel.setIcon(busyIcons[0]);
            busyIconTimer.start();
        }
        if (busyText != null)
            setStatusBarText(busyText, true);
    }

    /** A background task ended: with the last one, the animation stops and the lasting status text comes back. */
    void taskEnded(String taskName)
    {
        runningTasks.remove(taskName);
        if (!runningTasks.isEmpty())
            return;
        busyIconTimer.stop();
        statusAnimationLabel.setIcon(idleIcon);
        setLastNonTemporaryStatusBarText();
    }

    /** An upload changed which batches the client holds: the batch tree shows them anew. */
    void refreshBatchManagerDialog()
    {
        bep.refresh();
    }

    /** The licence service's answer changed: once the licence is lost (false), the client is read-only. */
    void ittcLicenseStatusChanged(Boolean inForce)
    {
        if (!Boolean.FALSE.equals(inForce))
            return;
        UserPermissions.getInstance().setUnlicensed(true);
        setStatusBarText(getTransMsg("licenseLost"), false);
    }

    /**
     * Whether the client may end: not while a scan or an import runs; the open batch is suspended
     * first, when the user agrees; the batches still to upload (the one going up included) are
     * waited for in a dialog, from which the user may end at once or stay.
     */
    boolean canExit(EventObject event)
    {
        if (runningTasks.contains(IMPORT_TASK) || !getContext().getTaskService().getTasks().isEmpty())
        {
            JOptionPane.showMessageDialog(getFrame(), getTransMsg("exitTasksRunning"), getTransMsg("exitTitle"), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        Batch batch = currentBatch;
        if (batch != null && (JOptionPane.showConfirmDialog(getFrame(), getTransMsg("exitSuspendBatch", batch.getName()), getTransMsg("exitTitle"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION
                || !closeBatch(batch, true, CallContext.UserAction, true, true, ActionType.Exit)))
            return false;
        if (rrm.getPendingBatchesCount() == 0)
            return true;
        Object[] options = { getTransMsg("exitNow"), getTransMsg("exitCancel") };
        JOptionPane pane = new JOptionPane(getTransMsg("exitWaitingForUploads", rrm.getPendingBatchesCount()),
                JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[1]);
        JDialog dialog = new JDialog(getFrame(), getTransMsg("exitTitle"), true);
        dialog.setContentPane(pane);
        pane.addPropertyChangeListener(new OptionPaneCloser(this, dialog, pane));
        dialog.pack();
        dialog.setLocationRelativeTo(getFrame());
        Holder<Boolean> doExit = new Holder<Boolean>(false);
        new PendingUploadsWaiter(this, rrm, doExit, dialog).execute();
        dialog.setVisible(true);
        doExit.set(true);
        return rrm.getPendingBatchesCount() == 0 || options[0].equals(pane.getValue());
    }

    void connectionStateChanged(boolean connected)
    {
        logger.info("Server connection " + (connected ? "up" : "down"));
    }

    private static int intResource(ResourceMap map, String key, int fallback)
    {
        Integer value = map.getInteger(key);
        return value != null ? value : fallback;
    }

    /** Shows the text in the status bar; a temporary one gives way to the last lasting text when the tasks end. */
    void setStatusBarText(String text, boolean temporary)
    {
        statusMessageLabel.setText(text);
        if (!temporary)
            lastNonTemporaryStatusBarText = text;
    }

    void setLastNonTemporaryStatusBarText()
    {
        statusMessageLabel.setText(lastNonTemporaryStatusBarText);
    }

    /** Gives the window the colours of the theme. */
    void applyTheme(GuiTheme theme)
    {
        getComponent().setBackground(theme.getContentPanelBackground());
        statusPanel.setBackground(theme.getStatusBarBackground());
        statusMessageLabel.setForeground(theme.getStatusBarForeground());
        lblDownloading.setForeground(theme.getStatusBarForeground());
    }

    /** Names the window's own controls anew in the current language. */
    void reloadLanguage()
    {
        lblDownloading.setText(getTransMsg("downloading"));
        mnuAnnouncements.setText(getTransMsg("mnuAnnouncements"));
    }

    /** Shows the announcements to the user, to read. */
    void mnuAnnouncementsActionPerformed(ActionEvent evt)
    {
        AnnouncementsDialog dlg = new AnnouncementsDialog(getFrame(), true);
        dlg.init(new ArrayList<Announcement>(announcements), true);
        dlg.setLocationRelativeTo(getFrame());
        dlg.setVisible(true);
    }
}
