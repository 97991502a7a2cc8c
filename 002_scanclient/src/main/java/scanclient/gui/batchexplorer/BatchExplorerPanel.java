/*
 * Shows a batch's job, batch, folder, document and page hierarchy in a JTree under a toolbar with
 * expand-all, collapse-all and options buttons, and registers itself with ContextActionManager so
 * context actions read and set the tree's selection. setJob or setJobs picks the root node and
 * builds a DefaultTreeModel; refresh, pageAdded and nodeChanged then report structural changes to
 * that model while keeping expanded paths open. Mouse listeners on the tree drive per-node-type
 * popup menus, a delayed floating thumbnail over a page's zoom area, and a balloon tip over review
 * status indicators. Thumbnail and annotation display are stored as preferences, and resource
 * names and keys come from a static table that is decoded when the class loads.
 */
package scanclient.gui.batchexplorer;

import com.miriria.tc.model.object.INode;
import com.miriria.gui.GuiPermission;
import com.jidesoft.swing.PartialLineBorder;
import com.jidesoft.tooltip.BalloonTip;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import scanclient.AppConfig;
import scanclient.ScanClientView;
import scanclient.gui.ImagesDisplayCallback;
import scanclient.gui.actions.ContextActionManager;
import scanclient.gui.actions.EventBus;
import scanclient.gui.actions.ISelectionProvider;
import scanclient.gui.actions.ISelectionSetter;
import scanclient.gui.actions.InternalBatchStructureChangeListener;
import scanclient.gui.actions.InternalBatchStructureModifiedEvent;
import scanclient.gui.batchexplorer.customize.PopupMenuCustomizer;
import scanclient.gui.model.UserPermissions;
import scanclient.gui.review.ReviewGUIUtils;
import scanclient.gui.theme.GuiTheme;
import scanclient.gui.utils.FullMouseAndKeyAdapter;
import scanclient.gui.utils.GradientPanel;
import scanclient.gui.viewer.BatchStructureEvent;
import scanclient.gui.viewer.BatchStructureListener;
import scanclient.gui.viewer.DnDIndicator;
import scanclient.gui.viewer.FloatingThumbnailEffect;
import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Folder;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.PageEDoc;
import scanclient.model.WNode;
import scanclient.model.WNodeBase;
import scanclient.tc.model.objectimpl.TCContext;
import scanclient.util.ImageUtils;

import daltetec.gui.GuiConfig;
import daltetec.gui.SelectionDisplayOption;
import daltetec.gui.components.PanelEx;
import daltetec.gui.utils.SwingUtils;
import daltetec.model.RuntimeEnv;

/**
 * Panel that contains the toolbar and the JTree.
 *
 */
public class BatchExplorerPanel extends PanelEx implements ISelectionProvider, ISelectionSetter {

    /**
     * Created in the constructor right after initComponents; the listeners, drag-and-drop setup
     * and renderer wiring that follow all need it to exist.
     */
    private MyTree tree;
    /**
     * Root node currently shown. setJob compares it by identity to avoid rebuilding the model. It
     * stays null until setJob or setJobs runs, and until then refresh does nothing.
     */
    private WNodeBase treeRoot;
    /**
     * Replaced whenever the root changes and null until the first setJob or setJobs call (the
     * constructor gives the tree its own empty model), which is why translate and nodeChanged
     * check it first.
     */
    private DefaultTreeModel model;
    private ScanClientView view;
    private static Logger logger = Logger.getLogger(BatchExplorerPanel.class);
    private BatchTreeCellRenderer cellRenderer = new BatchTreeCellRenderer();

    /**
     * When true, a single job is still routed through setJobs, so the tree gets a job node as
     * parent instead of starting at the batch's work node. The flag only affects later setJob or
     * setJobs calls.
     */
    private boolean alwaysDisplayJobLevelOnBatchExplorer = false;
    /** Decoded resource names and keys */
    private static final String[] lookupKeys = decodeLookupKeys();
    /**
     * Static fields initialize in textual order, so these keys must stay below lookupKeys or they
     * would read a null array.
     */
    private static final String PREF_KEY_SHOW_THUMBS = lookupKeys[4];
    private static final String PREF_KEY_SHOW_ANNOTATIONS = lookupKeys[1];
    private JPopupMenu popupBatch;
    private PopupMenuCustomizer popupCustomizer;
    /**
     * Node under the last popup trigger on a row; invokePopupCustomizer converts this node, so it
     * only holds a meaningful value after such a right-click.
     */
    private WNode rightClickWNode;
    /**
     * Last list given to setJobs, kept only for its equality short-circuit; setJob called directly
     * does not update it.
     */
    private List<Job> jobs;
    /**
     * Pending delay before the floating thumbnail opens. It is set when the pointer enters a zoom
     * area and stopped and cleared on exit.
     */
    private Timer timer;

    public BatchExplorerPanel(ScanClientView view) {

        // Must come first: translate and the layout below use the popup menus, check items and
        // toolbar that initComponents creates.
        initComponents();
        translate();

        tree = new MyTree();
        // The panel has a BorderLayout, so add without a constraint places the scrolling tree in
        // the center.
        add(new JScrollPane(tree));
        // From here on, context actions ask this panel for the current selection.
        ContextActionManager.getInstance().setSelectionProvider(this);

        // One handler is registered for motion, button and key events so dragging, pressing or
        // Escape all close a pending or open zoom window.
        tree.addMouseMotionListener(floatingThumbnailHandler);

        tree.addMouseListener(floatingThumbnailHandler);
        tree.addKeyListener(floatingThumbnailHandler);

        // A second motion handler, separate from the zoom one, shows or hides the review status
        // balloon.
        tree.addMouseMotionListener(reviewMouseHandler);

        installDnDSupport();

        this.view = view;
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(cellRenderer);
        // A row height of zero or less makes JTree ask the renderer for each row's height, so
        // thumbnail rows can be taller than plain rows.
        tree.setRowHeight(0);
        // Unlike the listener added in createPopupListeners, this one does not check which row was
        // hit; it only acts when the whole tree is a single empty batch.
        tree.addMouseListener(new MouseAdapter() {
            // The popup trigger is platform dependent, so both click and release are checked
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showEmptyBatchActionsMenu(e);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showEmptyBatchActionsMenu(e);
                }
            }
        });

        // Thumbnails default to on when no preference has been stored yet.
        cellRenderer.setUseThumbs(AppConfig.getPreferences().getBoolean(PREF_KEY_SHOW_THUMBS, true));

        boolean annotations = AppConfig.getPreferences().getBoolean(PREF_KEY_SHOW_ANNOTATIONS, true);

        // The lite edition hides the annotations option and forces it off without overwriting the
        // stored preference.
        if (AppConfig.isLiteEdition()) {
            mnuAnnotations.setVisible(false);
            annotations = false;
        }

        mnuAnnotations.setSelected(annotations);
        cellRenderer.setDrawAnnotations(annotations);
        tree.setSelectionModel(new BatchExplorerSelectionModel());
        tree.putClientProperty(lookupKeys[34], lookupKeys[22]);
        createPopupListeners();
        // An empty model with a null root keeps the tree blank until setJob or setJobs installs a
        // real root.
        tree.setModel(new DefaultTreeModel(null));

        // Every internal batch structure event causes a full refresh. HIGH priority lets this run
        // before lower-priority listeners.
        EventBus.getInstance().addInternalBatchStructureListener(new InternalBatchStructureChangeListener() {
            private static final String LOG_PREFIX = decode("", 61, new int[]{237, 84, 46, 143, 162, 163, 241});

            @Override
            public void batchStructureModified(InternalBatchStructureModifiedEvent e) {
                logger.debug(LOG_PREFIX + e);
                refresh();
            }
        }, EventBus.ListenerPriority.HIGH);
        installKeyBindings();
    }

    /**
     * Applies the theme's scroll pane setup, opacity, toolbar border and background painter, then
     * updates the renderer's UI so cells pick up the new look.
     */
    public void applyTheme(GuiTheme t) {
        t.setupScrollPane(tree);
        this.setOpaque(false);
        this.tree.setOpaque(t.isBEPOpaque());
        this.toolbar.setOpaque(false);
        this.toolbar.setBorder(new PartialLineBorder(t.getToolbarBorderColor(), 1, 2));
        this.setBackgroundPainter(t.getDockablePanePainter());
        t.setupToolbarButtons(this.pnlTop, true, 0.6f, true);
        cellRenderer.updateUI();

    }

    /**
     * After relabeling the components, reloads the model so rows are re-rendered with new text.
     * reload collapses the tree, so the expanded paths, selection and visible area are captured
     * first and restored afterwards.
     */
    @Override
    public void translate() {

        super.translate();
        GuiConfig.translate(popupTreeOptions, getTransSectionName(), Application.getInstance().getContext().getActionMap(getClass(), this));
        if (model == null) {
            return;
        }
        Rectangle r = tree.getVisibleRect();
        Enumeration expanded = tree.getExpandedDescendants(tree.getPathForRow(0));
        TreePath[] selected = tree.getSelectionPaths();
        // Fires a structure change on the whole model, which collapses every node and is why the
        // expansions captured above are replayed.
        model.reload();
        if (expanded != null) {
            while (expanded.hasMoreElements()) {
                TreePath path = (TreePath) expanded.nextElement();
                tree.expandPath(path);
            }
        }
        tree.setSelectionPaths(selected);
        tree.scrollRectToVisible(r);
    }

    /**
     * Delete and Backspace share one action. It deletes the batch through the view when a batch is
     * selected and permission allows, and otherwise hands the selection to the shared delete-nodes
     * action.
     */
    private void installKeyBindings() {
        AbstractAction deleteAction = new AbstractAction() {
            private static final String ACTION_COMMAND = decode("", 207, new int[]{175, 185, 2, 198, 97, 6, 254});

            @Override
            public void actionPerformed(ActionEvent ae) {
                if (tree.getSelectionCount() == 0) {
                    return;
                }
                // getSelectionPath returns only the first selected path, so this type test looks
                // at that node alone.
                if (tree.getSelectionPath().getLastPathComponent() instanceof Batch) {
                    if (UserPermissions.getInstance().isAllowed(GuiPermission.DELETE_BATCH)) {
                        view.deleteBatch();
                    }
                    return;
                }

                // The shared action is asked for its enabled state, so the same rules that grey
                // out its menu item also block the keyboard shortcut.
                AbstractAction deleteNodesAction = ContextActionManager.getInstance().getDeleteNodesAction(null);
                if (deleteNodesAction.isEnabled()) {
                    deleteNodesAction.actionPerformed(new ActionEvent(tree, ActionEvent.ACTION_PERFORMED, ACTION_COMMAND));
                }
            }
        };
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the keys work while the tree, a descendant of
        // this panel, has focus.
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), lookupKeys[25]);
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), lookupKeys[25]);
        getActionMap().put(lookupKeys[25], deleteAction);
    }

    public JTree getTree() {
        return tree;
    }

    public DefaultTreeModel getModel() {
        return model;
    }
    // Zoom
    private FullMouseAndKeyAdapter floatingThumbnailHandler = new FullMouseAndKeyAdapter() {
        // Last reported zoom state, so the enter and exit handlers run only on changes and not on
        // every mouse move.
        private boolean currentlyInZoom;
        FloatingThumbnailEffect thumbnailWindow;

        // Starting a drag or press closes any pending or open zoom window.
        public void mouseDragged(MouseEvent e) {
            mouseExitedZoomRect();
        }

        public void mousePressed(MouseEvent e) {
            mouseExitedZoomRect();
        }

        // Escape also closes the zoom window; other keys are ignored.
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                mouseExitedZoomRect();
            }
        }

        // For the node under the pointer, asks the renderer for its image and zoom rectangles,
        // moves the hover highlight to that row, and reports whether the pointer sits inside the
        // zoom rectangle. If no node is under the pointer, the zoom closes and the old hover row
        // is repainted without its highlight.
        public void mouseMoved(MouseEvent e) {

            // Determine whether mouse it hovering over the zoom rectangle area
            Point p = e.getPoint();

            TreePath tp = tree.getPathForLocation(p.x, p.y);

            if (tp != null) {
                // The tree only holds WNode instances, so the last path component is cast
                // directly.
                WNode userObject = (WNode) tp.getLastPathComponent();
                if (userObject != null) {
                    boolean pageIsDoc = userObject instanceof PageEDoc;

                    Rectangle zoomRect = new Rectangle();
                    Rectangle r1 = new Rectangle();

                    // The renderer fills both rectangles in place: r1 receives the row's image
                    // bounds and zoomRect the area that opens the zoom.
                    cellRenderer.rectanglesForNode(tree, tp, r1, zoomRect);

                    // The previous hover row's bounds are repainted together with the new row, so
                    // the old highlight is cleared and the new one drawn in a single repaint.
                    Rectangle oldHoverRect = null;
                    if (tree.getHoverPath() != null) {
                        oldHoverRect = tree.getPathBounds(tree.getHoverPath());
                    }
                    if (oldHoverRect == null) {
                        oldHoverRect = new Rectangle();
                    }

                    tree.setHoverPath(tp);
                    tree.repaint(r1.union(oldHoverRect));

                    // PageEDoc nodes never open the zoom, even when the pointer is inside their
                    // zoom rectangle.
                    boolean inZoomArea = zoomRect.contains(p) && !pageIsDoc;
                    mouseInZoomArea(inZoomArea, r1, zoomRect);
                    return;
                }
            }
            // Pointer is not over any node: close the zoom and drop the hover highlight.
            mouseInZoomArea(false, null, null);
            if (tree.getHoverPath() != null) {
                TreePath oldHoverPath = tree.getHoverPath();
                tree.setHoverPath(null);
                Rectangle r2 = tree.getPathBounds(oldHoverPath);
                if (r2 != null) {
                    tree.repaint(r2);
                }
            }


        }

        // Turns the per-move boolean into edge events. For example, three moves reporting true,
        // true, false call enter once and exit once.
        private void mouseInZoomArea(boolean inZoomArea, Rectangle imgBounds, Rectangle zoomBounds) {
            if (inZoomArea != currentlyInZoom) {
                currentlyInZoom = inZoomArea;
                if (inZoomArea) {
                    mouseEnteredZoomRect(imgBounds, zoomBounds);
                } else {
                    mouseExitedZoomRect();
                }
            }
        }

        // Converts both rectangles to screen coordinates in place, because the floating window is
        // placed on the screen rather than inside the tree. mouseMoved creates fresh rectangles on
        // each call, so mutating them here is contained.
        private void mouseEnteredZoomRect(final Rectangle source, final Rectangle clearRect) {

            Point p1 = source.getLocation();
            Point p2 = clearRect.getLocation();
            SwingUtilities.convertPointToScreen(p1, tree);
            source.setLocation(p1);

            SwingUtilities.convertPointToScreen(p2, tree);
            clearRect.setLocation(p2);

            // The thumbnail opens only after 300 ms without leaving the zoom area, since any exit
            // stops this single-shot timer first.
            timer = new Timer(300, new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The hover path is read when the timer fires, not when it was armed, and its
                    // node is cast to Page. The current annotation setting is passed so the
                    // enlarged image matches the tree.
                    thumbnailWindow = new FloatingThumbnailEffect((Page) tree.getHoverPath().getLastPathComponent(), source, clearRect, MouseInfo.getPointerInfo().getDevice(), isShowAnnotations());
                    thumbnailWindow.start();
                }
            });
            timer.setRepeats(false);
            timer.start();
        }

        // Stops the pending timer and closes the open window. A second call finds both fields null
        // and does nothing.
        private void mouseExitedZoomRect() {

            if (timer != null) {
                timer.stop();
                timer = null;
            }
            if (thumbnailWindow != null) {
                thumbnailWindow.terminate();
                thumbnailWindow = null;
            }
        }
    };
    /**
     * Review balloon currently shown, or null. A non-null value stops the balloon being rebuilt on
     * every move inside the same indicator.
     */
    private BalloonTip statusTip;

    /**
     * Chooses the tree root for one job. A null job gives an empty hidden root. A batch whose work
     * node is the batch itself shows the job as a hidden root. Any other work node becomes a
     * visible root.
     */
    public void setJob(Job job) {

        if (job != null && alwaysDisplayJobLevelOnBatchExplorer) {
            setJobs(Arrays.asList(job));
            return;
        }

        // A fresh empty Job gives the model a non-null root, so nodeChanged and translate work
        // while nothing is displayed.
        if (job == null) {
            treeRoot = new Job();
            model = new DefaultTreeModel(treeRoot);
            tree.setModel(model);
            tree.setRootVisible(false);
            return;
        }

        Batch batch = job.getBatch();
        WNode currentModelRoot = batch.getWorkNode();

        // When the work node is the batch, the hidden job root makes the batch appear as the
        // single top row.
        if (currentModelRoot == batch) {
            currentModelRoot = job;
            tree.setRootVisible(false);
        } else {
            tree.setRootVisible(true);
        }

        // The model is rebuilt only when the root changes identity, so repeated calls for the same
        // job keep expansion and selection. Each rebuild registers another hierarchy listener on
        // the batch.
        if (treeRoot != currentModelRoot) {
            treeRoot = currentModelRoot;
            model = new DefaultTreeModel(currentModelRoot);
            batch.addHierarchyPropertyChangeListener(new PropertyChangeListener() {

                private static final String propertyName = decode("", 218, new int[]{7, 64, 127, 156, 127, 121, 173});

                // Reacts only to the one decoded property name and reports a structure change for
                // the node that fired it. It uses the model field at event time, not the model
                // created alongside this listener.
                public void propertyChange(PropertyChangeEvent pce) {
                    if (pce.getPropertyName().equals(propertyName)) {
                        WNode wNode = (WNode) pce.getSource();
                        model.nodeStructureChanged(wNode);
                    }
                }
            });
            tree.setModel(model);
            refresh();
        }


    }

    public List<Job> getJobs() {
        return jobs;
    }

    /**
     * Uses List.equals, so a new list holding equal jobs in the same order is ignored. A null or
     * empty list clears the tree, and a single job goes through setJob unless the job level is
     * forced.
     */
    public void setJobs(List<Job> jobs) {

        // Nothing to do when the same jobs are set again
        if (jobs != null && this.jobs != null && this.jobs.equals(jobs)) {
            return;
        }

        this.jobs = jobs;

        if (jobs == null || jobs.size() == 0) {
            setJob(null);
            return;
        }
        if (jobs.size() == 1 && !alwaysDisplayJobLevelOnBatchExplorer) {
            setJob(jobs.get(0));
        } else {

            // Groups jobs by name in first-seen order. For jobs A(b1), B(b2), A(b3), the root gets
            // children A and B in that order, and b3's batch is added under the first A.
            HashMap<String, Job> jobMap = new LinkedHashMap<String, Job>();
            for (Job job : jobs) {
                if (jobMap.containsKey(job.getName())) {
                    jobMap.get(job.getName()).add(job.getBatch());
                } else {
                    jobMap.put(job.getName(), job);
                }
            }

            // A plain WNode root. Root visibility is left as it was, and no refresh runs here.
            treeRoot = new WNode();
            for (Job job : jobMap.values()) {
                treeRoot.add(job);
            }
            model = new DefaultTreeModel(treeRoot);
            tree.setModel(model);
        }

    }

    /**
     * Records every expanded path, fires a structure change on the whole root (which collapses
     * it), then re-expands the recorded paths and logs the elapsed milliseconds.
     */
    public void refresh() {

        if (treeRoot == null) {
            return;
        }

        long start = System.currentTimeMillis();
        // Post-order walks children before parents, so deep expansions are recorded before their
        // ancestors. Expanding a deep path also expands its ancestors.
        Enumeration e = treeRoot.postorderEnumeration();
        ArrayList<TreePath> expands = new ArrayList<TreePath>();
        while (e.hasMoreElements()) {
            WNode node = (WNode) e.nextElement();
            TreePath path = new TreePath(model.getPathToRoot(node));
            if (tree.isExpanded(path)) {
                expands.add(path);
            }
        }
        getModel().nodeStructureChanged(treeRoot);
        for (TreePath p : expands) {
            tree.expandPath(p);
        }

        logger.debug(lookupKeys[17] + (System.currentTimeMillis() - start) + lookupKeys[3]);
    }

    /**
     * Reports node as inserted at the last index of its parent, so it assumes node was just
     * appended and has a parent. For example, a parent that now has 3 children reports index 2.
     */
    private void _newNode(WNode node) {
        DefaultTreeModel m = getModel();
        WNode parent = (WNode) node.getParent();
        int[] inds = new int[1];
        inds[0] = parent.getChildCount() - 1;
        m.nodesWereInserted(parent, inds);
    }

    /**
     * Call after a page has been appended to its parent. It reports the insertion, and the
     * parent's too if needed, then expands toward the page and logs the time taken.
     */
    public void pageAdded(Page p) {
        long start = System.currentTimeMillis();

        _newNode(p);

        // A first child means the parent node is new as well
        WNode parentNode = (WNode) p.getParent();

        // A parent with exactly one child was just created for this page, so its own insertion is
        // reported too. Only this one level is checked.
        if (parentNode.getChildCount() == 1) {
            _newNode(parentNode);
        }

        TreePath path = new TreePath(p.getPath());
        tree.expandPath(path);

        logger.debug(lookupKeys[6] + (System.currentTimeMillis() - start) + lookupKeys[3]);
    }

    /**
     * Defers the import to the event dispatch thread and returns true at once, whether or not the
     * import later succeeds.
     */
    public boolean importFiles(final List<File> fileList, final Document p, final int placement) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                File[] arr = new File[fileList.size()];
                fileList.toArray(arr);
                view.importFiles(arr, p, placement);
            }
        });
        return true;

    }

    /**
     * Does nothing before a model exists or for a null node; otherwise only the node's rendering
     * is refreshed, not its children.
     */
    public void nodeChanged(TreeNode n) {
        if (model == null || n == null) {
            return;
        }
        model.nodeChanged(n);
    }
    private JCheckBoxMenuItem mnuThumbs;
    private JCheckBoxMenuItem mnuAnnotations;
    private JPopupMenu popupTreeOptions;

    /**
     * Menu shown on right-click of a Batch node; it replaces the default empty menu made in
     * initComponents.
     */
    public void setPopupBatch(JPopupMenu popupBatch) {
        this.popupBatch = popupBatch;
    }

    private void createPopupListeners() {
        UserPermissions.getInstance();

        tree.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                handleMouseEvent(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                handleMouseEvent(e);
            }

            // Both press and release are checked because platforms differ in which one is the
            // popup trigger.
            private void handleMouseEvent(final MouseEvent e) {
                if (e.isPopupTrigger()) {
                    // Ensure that a right click on a node also selects that node at the same time
                    final int selRow = tree.getRowForLocation(e.getX(), e.getY());
                    // No row under the pointer means no node menu; clicks on empty space are
                    // handled by the listener added in the constructor.
                    if (selRow == -1) {
                        return;
                    }
                    // find the selected node

                    final WNode node = (WNode) tree.getPathForRow(selRow).getLastPathComponent();

                    // The node is selected only if it is not already part of the selection, so
                    // right-clicking inside a multi-selection keeps the whole selection for the
                    // menu's actions.
                    if (!tree.getSelectionModel().isPathSelected(new TreePath(node.getPath()))) {
                        tree.setSelectionPath(new TreePath(node.getPath()));
                    }

                    rightClickWNode = node;
                    JPopupMenu menu = null;
                    // Batches use the injected popupBatch, shown as a heavyweight popup; every
                    // other type gets a menu built by ContextActionManager.
                    if (node instanceof Batch) {
                        popupBatch.setLightWeightPopupEnabled(false);
                        SwingUtils.showPopup(popupBatch, (JComponent) e.getSource(), e.getX(), e.getY());
                        return;
                    } else if (node instanceof Folder) {
                        menu = ContextActionManager.getInstance().getFolderLevelMenu(node);
                    } else if (node instanceof Document) {

                        // For documents, pages and jobs the menu is built for the first selected
                        // path, which may differ from the clicked node when several nodes are
                        // selected.
                        Document selectedDoc = (Document) tree.getSelectionPath().getLastPathComponent();
                        menu = ContextActionManager.getInstance().getDocumentLevelMenu(selectedDoc);
                    } else if (node instanceof Page) {
                        Page selectedPage = (Page) tree.getSelectionPath().getLastPathComponent();
                        menu = ContextActionManager.getInstance().getPageLevelMenu(selectedPage);
                    } else if (node instanceof Job) {
                        Job job = (Job) tree.getSelectionPath().getLastPathComponent();
                        menu = ContextActionManager.getInstance().getJobLevelMenu(job);
                    }


                    // Node types not matched above give a null menu, and nothing is shown.
                    if (menu != null) {
                        SwingUtils.showPopup(menu, (Component) e.getSource(), e.getX(), e.getY());
                    }
                }
            }
        });


    }

    /**
     * Returns the current batch of the view.
     */
    @Override
    public Batch getCurrentBatch() {
        return view.getCurrentBatch();
    }

    /**
     * Gets the number of jobs currently loaded in the view.
     */
    public int getJobsCount() {
        // Counts the view's jobs, not the list held in the jobs field.
        return view.getJobs().size();
    }

    /** Returns the batch if it is the only leaf of the tree, else null */
    private Batch getSingleEmptyBatch() {
        // Returns the batch only when the tree's sole leaf is a Batch, meaning the batch has no
        // children. For example, a Job root with one childless Batch has leaf count 1 and that
        // batch as its last leaf.
        if (getModel() == null) {
            return null;
        }
        WNode root = (WNode) getModel().getRoot();
        if (root == null || root.getLeafCount() != 1) {
            return null;
        }
        WNode leaf = (WNode) root.getLastLeaf();
        if (leaf instanceof Batch) {
            return (Batch) leaf;
        } else {
            return null;
        }
    }

    /**
     * Only shown when the whole tree is one empty batch and the menu has at least one visible
     * item.
     */
    private void showEmptyBatchActionsMenu(MouseEvent e) {
        Batch singleBatch = getSingleEmptyBatch();
        if (singleBatch != null) {
            JPopupMenu menu = ContextActionManager.getInstance().getEmptyBatchMenu(singleBatch);
            if (menu == null || !SwingUtils.hasVisibleItems(menu)) {
                return;
            }
            SwingUtils.showPopup(menu, this, e.getX(), e.getY());
        }
    }

    /**
     * Converts the right-clicked node into a node of a read-only context and lets the customizer
     * change the menu. Without a customizer the menu is left unchanged.
     */
    public void invokePopupCustomizer(JPopupMenu menu) {
        if (popupCustomizer != null) {
            INode tcNode = new TCContext.TCROContext(RuntimeEnv.client).getTCNode(rightClickWNode);
            popupCustomizer.customizeMenuItems(tcNode, menu);
        }
    }

    /**
     * Builds the popups, check items and toolbar. Texts and icons come from the resource map, and
     * the expand and collapse buttons take their actions from this class's framework action map.
     */
    private void initComponents() {

        popupBatch = new JPopupMenu();
        popupTreeOptions = new JPopupMenu();
        mnuThumbs = new JCheckBoxMenuItem();
        mnuAnnotations = new JCheckBoxMenuItem();
        pnlTop = new GradientPanel();
        toolbar = new JToolBar();
        cmdExpandAll = new JButton();
        cmdCollapseAll = new JButton();
        jSeparator2 = new JToolBar.Separator();
        cmdOptions = new JButton();

        popupBatch.setLightWeightPopupEnabled(false);
        popupBatch.setName(lookupKeys[21]); // NOI18N

        popupTreeOptions.setLightWeightPopupEnabled(false);
        popupTreeOptions.setName(lookupKeys[16]); // NOI18N
        popupTreeOptions.addPopupMenuListener(new PopupMenuListener() {

            public void popupMenuCanceled(PopupMenuEvent evt) {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
            }

            public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
                popupTreeOptionsPopupMenuWillBecomeVisible(evt);
            }
        });

        // Initial states here are overwritten in the constructor from stored preferences.
        mnuThumbs.setSelected(true);
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(BatchExplorerPanel.class);
        mnuThumbs.setText(resourceMap.getString(lookupKeys[20], new Object[0])); // NOI18N
        mnuThumbs.setName(lookupKeys[0]); // NOI18N
        mnuThumbs.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                mnuThumbsActionPerformed(evt);
            }
        });
        popupTreeOptions.add(mnuThumbs);

        mnuAnnotations.setSelected(true);
        mnuAnnotations.setText(resourceMap.getString(lookupKeys[14], new Object[0])); // NOI18N
        mnuAnnotations.setName(lookupKeys[13]); // NOI18N
        mnuAnnotations.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                mnuAnnotationsActionPerformed(evt);
            }
        });
        popupTreeOptions.add(mnuAnnotations);

        setName(lookupKeys[28]); // NOI18N
        setOpaque(false);
        setLayout(new BorderLayout());

        pnlTop.setName(lookupKeys[10]); // NOI18N
        pnlTop.setOpaque(false);
        pnlTop.setLayout(new BorderLayout());

        toolbar.setBackground(resourceMap.getColor(lookupKeys[19])); // NOI18N
        toolbar.setFloatable(false);
        toolbar.setRollover(true);
        toolbar.setName(lookupKeys[33]); // NOI18N
        toolbar.setOpaque(false);

        // The application framework builds this action map from the @Action methods of this class,
        // bound to this instance.
        ActionMap actionMap = Application.getInstance().getContext().getActionMap(BatchExplorerPanel.class, this);
        cmdExpandAll.setAction(actionMap.get(lookupKeys[5])); // NOI18N
        cmdExpandAll.setIcon(resourceMap.getIcon(lookupKeys[7])); // NOI18N
        cmdExpandAll.setText(resourceMap.getString(lookupKeys[26], new Object[0])); // NOI18N
        cmdExpandAll.setFocusPainted(false);
        cmdExpandAll.setFocusable(false);
        cmdExpandAll.setHorizontalTextPosition(SwingConstants.CENTER);
        cmdExpandAll.setName(lookupKeys[8]); // NOI18N
        cmdExpandAll.setOpaque(false);
        cmdExpandAll.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolbar.add(cmdExpandAll);

        cmdCollapseAll.setAction(actionMap.get(lookupKeys[31])); // NOI18N
        cmdCollapseAll.setIcon(resourceMap.getIcon(lookupKeys[11])); // NOI18N
        cmdCollapseAll.setText(resourceMap.getString(lookupKeys[15], new Object[0])); // NOI18N
        cmdCollapseAll.setFocusable(false);
        cmdCollapseAll.setHorizontalTextPosition(SwingConstants.CENTER);
        cmdCollapseAll.setName(lookupKeys[24]); // NOI18N
        cmdCollapseAll.setOpaque(false);
        cmdCollapseAll.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolbar.add(cmdCollapseAll);

        // A width of 2 with a very large height lets the separator stretch only vertically.
        jSeparator2.setMaximumSize(new Dimension(2, 32767));
        jSeparator2.setName(lookupKeys[23]); // NOI18N
        toolbar.add(jSeparator2);

        cmdOptions.setIcon(resourceMap.getIcon(lookupKeys[29])); // NOI18N
        cmdOptions.setText(resourceMap.getString(lookupKeys[18], new Object[0])); // NOI18N
        cmdOptions.setFocusable(false);
        cmdOptions.setHorizontalTextPosition(SwingConstants.CENTER);
        cmdOptions.setMaximumSize(new Dimension(27, 23));
        cmdOptions.setName(lookupKeys[9]); // NOI18N
        cmdOptions.setOpaque(false);
        cmdOptions.setVerticalTextPosition(SwingConstants.BOTTOM);
        cmdOptions.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                cmdOptionsActionPerformed(evt);
            }
        });
        toolbar.add(cmdOptions);

        // Layout constraints are taken from the decoded key table.
        pnlTop.add(toolbar, lookupKeys[32]);

        add(pnlTop, lookupKeys[27]);

    }

    /**
     * Applies the current language's orientation so the menu mirrors for right-to-left languages
     * before it opens under the button.
     */
    private void cmdOptionsActionPerformed(ActionEvent evt) {
        popupTreeOptions.applyComponentOrientation(GuiConfig.getCurrentLangOrientation());
        SwingUtils.showPopupForButton(popupTreeOptions, cmdOptions);
    }

    /**
     * Each time the menu opens, the thumbnail item is resynced with the stored preference; the
     * annotation item is not resynced here.
     */
    private void popupTreeOptionsPopupMenuWillBecomeVisible(PopupMenuEvent evt) {
        mnuThumbs.setSelected(AppConfig.getPreferences().getBoolean(PREF_KEY_SHOW_THUMBS, true));
    }

    /**
     * Toggles from the renderer's state rather than the item's, then sets the item to match.
     * refresh follows so the rows are rebuilt with their new heights.
     */
    private void mnuThumbsActionPerformed(ActionEvent evt) {
        boolean b = !cellRenderer.isUseThumbs();
        cellRenderer.setUseThumbs(b);
        AppConfig.getPreferences().putBoolean(PREF_KEY_SHOW_THUMBS, b);
        mnuThumbs.setSelected(b);
        refresh();
    }

    /**
     * Takes the item's own state, pushes it to the view, renderer and preferences, and only
     * repaints.
     */
    private void mnuAnnotationsActionPerformed(ActionEvent evt) {
        boolean b = mnuAnnotations.isSelected();
        view.setMultidocDisplaysAnnotations(b);
        cellRenderer.setDrawAnnotations(b);
        AppConfig.getPreferences().putBoolean(PREF_KEY_SHOW_ANNOTATIONS, b);
        this.repaint();
    }

    public JComponent getToolbar() {
        return pnlTop;
    }

    /**
     * Toolbar button actions found through the framework action map.
     */
    @Action
    public void expandAll() {
        tree.expandAll();
    }

    @Action
    public void collapseAll() {
        tree.collapseAll();
    }

    /**
     * The path is built from the node's own ancestors, so the node must belong to the currently
     * installed model.
     */
    public void selectNode(WNode node) {
        TreePath path = new TreePath(node.getPath());
        getTree().setSelectionPath(path);
        getTree().scrollPathToVisible(path);
    }

    /**
     * Listeners are kept in the component's own listener list, keyed by
     * BatchStructureListener.class.
     */
    public void addBatchStructureListener(BatchStructureListener listener) {
        this.listenerList.add(BatchStructureListener.class, listener);
    }

    public void removeBatchStructureListener(BatchStructureListener listener) {
        this.listenerList.remove(BatchStructureListener.class, listener);
    }

    public void fireBatchStructureEvent(Batch batch, Page page) {
        fireBatchStructureEvent(batch, page, null);
    }

    public void fireBatchStructureEvent(Batch batch, Page page, WNode expandedNode) {
        // Guaranteed to return a non-null array
        Object[] listeners = this.listenerList.getListenerList();
        // One event object is shared by all listeners; expandedNode may be null.
        BatchStructureEvent e = new BatchStructureEvent(batch, page);
        e.setExpandedNode(expandedNode);

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // The list alternates class and listener, so stepping by 2 from the end notifies the
            // last-added listener first. For example, with length 4 it visits index 2, then 0.
            if (listeners[i] == BatchStructureListener.class) {
                BatchStructureListener l = (BatchStructureListener) listeners[i + 1];
                l.batchStructureChanged(e);
            }
        }
    }
    /**
     * Shows the review balloon once the pointer enters a node's status indicator, keeps it while
     * the pointer stays inside, and hides it on leaving the indicator, the node or the tree rows.
     */
    private MouseInputAdapter reviewMouseHandler = new MouseInputAdapter() {

        @Override
        public void mouseMoved(MouseEvent e) {
            Point p = e.getPoint();

            TreePath hoverPath = tree.getPathForLocation(p.x, p.y);
            if (hoverPath == null) {
                hideReviewStatusTip();
                return;
            }

            WNode node = (WNode) hoverPath.getLastPathComponent();
            if (node == null) {
                hideReviewStatusTip();
                return;
            }

            // A null shape means the row has no status indicator.
            Shape reviewStatusIndicatorArea = cellRenderer.statusIndicatorRectForPath(tree, hoverPath);

            if (reviewStatusIndicatorArea == null) {
                hideReviewStatusTip();
                return;
            }

            if (reviewStatusIndicatorArea.contains(p)) {
                if (statusTip != null) {
                    return;
                }
                showReviewStatusTip(node, reviewStatusIndicatorArea.getBounds());
                return;
            }

            hideReviewStatusTip();

        }
    };
    private JButton cmdCollapseAll;
    private JButton cmdExpandAll;
    private JButton cmdOptions;
    private JToolBar.Separator jSeparator2;
    private GradientPanel pnlTop;
    private JToolBar toolbar;

    /**
     * Hides and forgets the balloon so the next entry into an indicator builds a fresh one.
     */
    private void hideReviewStatusTip() {
        if (statusTip == null) {
            return;
        }
        statusTip.hide();
        statusTip = null;
    }

    /**
     * Nodes without a review tip give null, and nothing is shown. Otherwise the tip is placed at
     * the indicator's right edge, lowered by the tip's preferred height.
     */
    private void showReviewStatusTip(WNode node, Rectangle bounds) {
        BalloonTip b = ReviewGUIUtils.getTipForNode(node, this);
        if (b == null) {
            return;
        }
        statusTip = b;
        // The indicator bounds are in tree coordinates, but the tip is shown relative to this
        // panel.
        bounds = SwingUtilities.convertRectangle(tree, bounds, this);
        b.show(this, bounds.x + bounds.width, bounds.y + b.getPreferredSize().height);
    }

    /**
     * Whether the nodes shown under BatchExplorerPanel should always start from the job level or start at the folder level.
     *
     * @param alwaysDisplayJobLevelOnBatchExplorer
     */
    public void setAlwaysDisplayJobLevelOnBatchExplorer(boolean alwaysDisplayJobLevelOnBatchExplorer) {
        // Takes effect on the next setJob or setJobs call; the current tree is not rebuilt.
        this.alwaysDisplayJobLevelOnBatchExplorer = alwaysDisplayJobLevelOnBatchExplorer;
    }

    /**
     * Handed straight to the renderer, which draws the thumbnails.
     */
    public void setImageDisplayListener(ImagesDisplayCallback imagesDisplayCallback) {
        cellRenderer.setImageDisplayListener(imagesDisplayCallback);
    }

    /**
     * The transfer handler does the actual data transfer, with drops allowed on a node or between
     * nodes. A separate gesture recognizer starts the drag indicator image.
     */
    private void installDnDSupport() {
        tree.setTransferHandler(new BatchExplorerTransferHandler(this));
        tree.setDragEnabled(true);
        tree.setDropMode(DropMode.ON_OR_INSERT);
        DragGestureListener dragGestureListener = new DragGestureListener() {

            public void dragGestureRecognized(DragGestureEvent e) {
                dragStartingOnTree(e);
            }
        };

        // A dedicated DragSource, so the indicator callback runs alongside the tree's own drag
        // support.
        DragSource dragSource = new DragSource();

        dragSource.createDefaultDragGestureRecognizer(tree, DnDConstants.ACTION_COPY_OR_MOVE, dragGestureListener);
        tree.setName(lookupKeys[12]); // NOI18N
    }

    /**
     * Chooses the indicator image: a 50-pixel thumbnail for pages, a bundled icon for folders and
     * documents, and none at all for batches and jobs.
     */
    private void dragStartingOnTree(DragGestureEvent e) {

        Point p = e.getDragOrigin();
        TreePath selPath = tree.getPathForLocation(p.x, p.y);

        if (selPath == null) {
            return;
        }

        WNode node = (WNode) selPath.getLastPathComponent();
        BufferedImage bi = null;
        if (node instanceof Batch || node instanceof Job) {
            // No drag indicator for batches and jobs
            return;
        } else if (node instanceof Page) {
            Page page = (Page) node;
            bi = page.getThumbnail(50);
        } else if (node instanceof Folder) {
            try {
                bi = ImageUtils.toCompatibleImage(ImageIO.read(BatchTreeCellRenderer.class.getResource(lookupKeys[2])));
            } catch (IOException ex) {
                // A failed icon read is logged and leaves the image null; the indicator still
                // starts without an image.
                java.util.logging.Logger.getLogger(BatchExplorerPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else if (node instanceof Document) {
            try {
                bi = ImageUtils.toCompatibleImage(ImageIO.read(BatchTreeCellRenderer.class.getResource(lookupKeys[30])));
            } catch (IOException ex) {
                java.util.logging.Logger.getLogger(BatchExplorerPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        // Reached for pages, folders, documents and any other non-batch, non-job node, the last
        // with a null image.
        DnDIndicator.getInstance().dndStarting(tree, bi);

    }

    /**
     * Returns the selected nodes in selection-path order, or an empty list when nothing is
     * selected.
     */
    @Override
    public List<WNode> getSelection() {
        List<WNode> l = new ArrayList<WNode>();
        TreePath[] paths = getTree().getSelectionPaths();
        if (paths == null) {
            return l;
        }
        for (TreePath p : paths) {
            l.add((WNode) p.getLastPathComponent());
        }
        return l;
    }
    // How a selection set via setSelection() is displayed, trailing by default
    private SelectionDisplayOption selectionDisplay = SelectionDisplayOption.TRAILING_INDEX;

    public SelectionDisplayOption getSelectionDisplayOption() {
        return selectionDisplay;
    }

    /**
     * The display option is stored before the selection changes, so listeners fired by
     * setSelectionPaths can read it through getSelectionDisplayOption. It is reset to
     * TRAILING_INDEX at the end, so it applies to this call only.
     */
    @Override
    public void setSelection(List<? extends WNode> l, SelectionDisplayOption sdo) {
        selectionDisplay = sdo;
        TreePath[] arr = new TreePath[l.size()];
        for (int i = 0; i < l.size(); i++) {
            WNode n = l.get(i);
            arr[i] = new TreePath(model.getPathToRoot(n));
        }
        getTree().clearSelection();
        getTree().setSelectionPaths(arr);

        // With LEAD_INDEX, the lead selection path is scrolled into view.
        if (selectionDisplay == SelectionDisplayOption.LEAD_INDEX) {
            SwingUtils.makeLeadSelectionPathVisible(getTree());
        }
        selectionDisplay = SelectionDisplayOption.TRAILING_INDEX;
    }

    @Override
    public void clearSelection() {
        getTree().clearSelection();
    }

    /**
     * Reflects the menu item, which the lite edition forces off.
     */
    public boolean isShowAnnotations() {
        return mnuAnnotations.isSelected();
    }

    /** Decodes the two packed blocks of resource names and keys. */
    private static String[] decodeLookupKeys() {
        // Holds 35 entries; the two blocks together must fill every slot, since indexes up to 34
        // are read.
        String[] keys = new String[35];
        int count = decodeSegments("", 9, 133, keys, 0);
        // The second block's entries start right after the last entry of the first block.
        decodeSegments("", 7, 53, keys, count);
        return keys;
    }

    /**
     * Decodes a block of length-prefixed segments into the target array, starting at the given index.
     * The first segment's length is given, each later one is preceded by a char holding its length.
     *
     * @return the index after the last decoded segment
     */
    private static int decodeSegments(String block, int firstLength, int key, String[] target, int index) {
        // These seven masks repeat every seven characters.
        int[] masks = {170, 149, 151, 197, 231, 82, 51};
        int length = firstLength;
        int pos = 0;
        while (true) {
            target[index++] = decode(block.substring(pos, pos + length), key, masks);
            pos += length;
            if (pos >= block.length()) {
                return index;
            }
            // Each later segment is preceded by one char whose numeric value is the segment's
            // length. For example, a char with value 5 means the next 5 chars form one entry.
            length = block.charAt(pos);
            pos++;
        }
    }

    /** Reverses the XOR encoding of a string literal. */
    private static String decode(String encoded, int key, int[] masks) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Each char is XORed with key ^ masks[i % 7]; applying the same operation again gives
            // back the input. For example, with key 9 the first char uses 9 ^ 170 = 163.
            chars[i] = (char) (chars[i] ^ (key ^ masks[i % 7]));
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

}
