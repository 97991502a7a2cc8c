/*
 * Lets the user edit a document class's form types, their sample pages and the index zones drawn
 * on those pages, using a tree on the left and an image viewer on the right. setDocumentClass
 * builds the tree from the working copy: the document class at the root, then form types, then
 * sample pages. Each sample page has one zone-group node, and the index zones sit under that node.
 * Menu actions change the model objects and the tree nodes together. Selecting a node loads its
 * sample page into the viewer, and the fields currentSamplePage and selectedIndexZone keep the
 * tree and the viewer in step. Image operations act on the displayed page and record it for
 * deletion in close; init must precede any dialog action.
 */
package scanclient.gui.admin.model;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationActionMap;

import scanclient.AppConfig;
import scanclient.gui.AddSamplePageDialog;
import scanclient.gui.FormTypeEditDialog;
import scanclient.gui.IBatchActions;
import scanclient.gui.ImageViewerPanel;
import scanclient.gui.event.ZoneEvent;
import scanclient.gui.event.ZoneListener;
import scanclient.gui.event.ZoneMouseListener;
import scanclient.gui.tasks.DeskewPagesTask;
import scanclient.gui.tasks.RemoveBlackBorderTask;
import scanclient.gui.tasks.RotatePagesTask;
import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.ThemableComponent;
import scanclient.gui.utils.CurvesPanel;
import scanclient.gui.utils.ErrorHandler;
import scanclient.gui.utils.SamplePageDownloader;
import scanclient.model.ObservableJobSetupData;
import scanclient.model.Page;
import scanclient.model.WNode;
import scanclient.model.WNodeBase;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.Field;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexZone;
import scanclient.model.index.SamplePage;
import scanclient.model.index.Zone;
import scanclient.util.ImageUtils;

import daltetec.gui.GuiConfig;
import daltetec.gui.WaitDialog;
import daltetec.gui.components.PanelEx;
import daltetec.util.ObservableList;

public class DocumentClassFormTypesPanel extends PanelEx implements IBatchActions, ThemableComponent {

    private static Logger logger = Logger.getLogger(DocumentClassFormTypesPanel.class);

    /**
     * Icons for the tree rows, loaded once in the static initializer. If loading fails, every icon
     * not yet assigned stays null and the renderer sets a null icon.
     */
    static Icon dcIcon, ftIcon, spIcon, izsIcon, izIcon;

    /**
     * Job setup data handed to the form type and index zone dialogs; stays null until init is
     * called.
     */
    private ObservableJobSetupData allData = null;
    /**
     * Owning dialog, asked whether modifications are allowed and for the notification string
     * passed to the property dialogs; null until init.
     */
    EntityDialog parent;
    /**
     * Rebuilt by each setDocumentClass call. nodeFromUserObject, nodeUsingIndexField and every
     * action search or change this model, so they need setDocumentClass to have run first.
     */
    DefaultTreeModel model;
    /**
     * Kept so that close can detach the listener from the working copy's fields list.
     */
    private ListDataListener fieldsListener = null;
    /**
     * Document class being edited. The actions change its form types in place, and
     * saveDocumentClass later copies them out as backups.
     */
    DocumentClass workingCopy = null;
    ImageViewerPanel imgViewer;
    /**
     * Form type node on which the form type popup was last opened. It is set only in
     * treeMouseEvent, not by ordinary selection, and the form type actions and move items all act
     * on it.
     */
    private WNode selectedFormTypeNode = null;
    /**
     * Sample page shown in the viewer, or null. treeValueChanged compares it by reference to
     * decide whether the viewer must load a different page.
     */
    SamplePage currentSamplePage = null;
    /**
     * Zone that the zone actions act on. It is set by a popup or double click in the tree or
     * viewer, by setSelectedIndexZone and by addNewIndexZone, and cleared by deleteIndexZone.
     */
    IndexZone selectedIndexZone;

    /**
     * Holds the Page built for each sample page, so a page that is selected again reuses the same
     * Page object, together with any image edits applied to it. addSamplePage also stores the
     * pages returned by its dialog here.
     */
    private Map<SamplePage, Page> pagesMap= new HashMap<SamplePage, Page>();
    /**
     * Pages changed by image operations. close deletes each one, and isDocumentClassModified
     * reports true as soon as any is recorded; being a set, a page edited twice is held once.
     */
    private Set<Page> pagesToDeleteAfterClose = new HashSet<Page>();

    /**
     * User object of the group node under each sample page. It carries no data, only a translated
     * label, and the renderer and treeMouseEvent test for its type to pick the icon and the popup.
     */
    private class IndexZoneNodeObject {

        private final String messageKey = unmask("", 159, new int[] { 189, 99, 78, 176, 29, 246, 72 });

        @Override
        public String toString() {
            // The label is looked up each time the row is painted, so it follows the current
            // translation.
            return getTransMsg(messageKey);
        }
    }

    public DocumentClassFormTypesPanel() {
        initComponents();

        // Together with spTree.setOpaque(false) in initComponents, this keeps the scroll pane from
        // painting over the themed background of leftPanel.
        spTree.getViewport().setOpaque(false);

        tree.putClientProperty(strings[88], strings[37]);

        // Picks the icon from the type of the node's user object. For index zones it also replaces
        // the text with the zone's field and name.
        tree.setCellRenderer(new DefaultTreeCellRenderer() {

            // texts[0] is passed to getTransMsg when a zone has no field; texts[1] is placed
            // between the field text and the zone name.
            private final String[] texts = new String[2];

            {
                decodeTable("", 21, 203, new int[] { 18, 65, 29, 206, 67, 22, 57 }, texts, 0);
            }

            @Override
            public Component getTreeCellRendererComponent(JTree tree,
                    Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                // Passing false for hasFocus keeps the renderer from drawing a focus border on any
                // row.
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, false);
                // Nodes that are not WNodeBase keep the default rendering, such as the initial
                // root that initComponents installs before setDocumentClass is called.
                if (!(value instanceof WNodeBase))
                    return this;
                WNode node = (WNode) value;
                Object obj = node.getUserObject();
                if (obj instanceof DocumentClass) {
                    setIcon(dcIcon);
                } else if (obj instanceof FormType) {
                    setIcon(ftIcon);
                } else if (obj instanceof SamplePage) {
                    setIcon(spIcon);
                } else if (obj instanceof IndexZoneNodeObject) {
                    setIcon(izsIcon);
                } else if (obj instanceof IndexZone) {
                    setIcon(izIcon);
                    Field f = ((IndexZone) obj).getField();
                    // A zone whose field prints as "Total" and whose name is "top" shows "Total" +
                    // texts[1] + "top". A null or empty name leaves only the field text, and a
                    // missing field uses the translation of texts[0].
                    String s = f == null ? getTransMsg(texts[0]) : f.toString();
                    String name = ((IndexZone) obj).getName();
                    if (name != null && !name.isEmpty()) {
                        s += texts[1] + name;
                    }
                    setText(s);
                }
                return this;
            }

            @Override
            public Dimension getPreferredSize() {
                // Makes every row 20 percent taller, rounded; a 20 pixel row becomes 24. This
                // works only because setRowHeight(0) below makes the tree ask the renderer for
                // each row's height.
                Dimension ps = super.getPreferredSize();
                ps.height = Math.round(ps.height * 1.2f);
                return ps;
            }
        });
        tree.setRowHeight(0);

        // The viewer starts in zone edit mode with no page; a page appears only once a node at
        // sample page level or below is selected.
        imgViewer = new ImageViewerPanel(this);
        imgViewer.setZoneEditMode(true);
        imgViewer.setPage(null);
        // Mirrors the viewer's zone selection into the tree. That selection then reaches
        // treeValueChanged, which with the page unchanged only reselects the zone.
        imgViewer.addZoneListener(new ZoneListener() {

            @Override
            public void selectionChanged(ZoneEvent e) {
                Zone z = e.getCurrentlySelectedZone();
                // A null or unknown zone matches no node, so clearing the selection in the viewer
                // selects the current sample page's node instead.
                WNode node = nodeFromUserObject(z);
                if (node != null)
                    tree.setSelectionPath(new TreePath(node.getPath()));
                else
                    tree.setSelectionPath(new TreePath(nodeFromUserObject(currentSamplePage).getPath()));
            }
        });

        installZoneMouseListener();
        pnlViewer.add(imgViewer);

        tree.setRootVisible(true);
        tree.setShowsRootHandles(true);

        // New sample pages can be turned off in the configuration; the action itself stays
        // reachable from its other menu item bindings.
        mnuNewSamplePage.setEnabled(!AppConfig.isSamplePageCreationDisabled());
    }

    /** Lets the zones on the page open their popup and, on a double click, their properties. */
    void installZoneMouseListener() {
        // The cast relies on the zones this panel gives the viewer, which are index zones taken
        // from getIndexZones or created in newIndexZone.
        imgViewer.addZoneMouseListener(new ZoneMouseListener() {
            @Override
            public void mouseEvent(MouseEvent e, Zone zone) {
                if (e.isPopupTrigger()) {
                    // Recording the zone before showing the popup makes the popup's actions target
                    // the zone that was clicked.
                    selectedIndexZone = (IndexZone) zone;
                    popupIndexZone.show((Component) e.getSource(), e.getX(), e.getY());
                } else if (e.getButton() == MouseEvent.BUTTON1) {
                    // A left double click opens the properties dialog for the zone under the
                    // pointer.
                    if (e.getClickCount() == 2) {
                        selectedIndexZone = (IndexZone) zone;
                        indexZoneProperties();
                    }
                }
            }
        });
    }

    @Override
    public void applyTheme(GuiTheme theme) {
        // The viewer themes itself; the rest copies theme colors and the curve setting onto the
        // left panel and the split pane border.
        imgViewer.applyTheme(theme);
        leftPanel.setBackground(theme.getToolbarColor());
        leftPanel.setPaintCurves(theme.isPaintCurves());
        splPane.setBorder(BorderFactory.createLineBorder(theme.getStatusBarBackground(), 2));
    }

    @Override
    public void translate() {
        super.translate();
        // The popups are translated with the same action map that initComponents binds, so
        // action-backed items pick up their translated texts.
        ApplicationActionMap actionMap = Application.getInstance()
                .getContext().getActionMap(getClass(), this);
        GuiConfig.translate(popupDoc, getTransSectionName(), actionMap);
        GuiConfig.translate(popupFormtype, getTransSectionName(), actionMap);
        // The four move items use listeners instead of actions, so their texts are set here from
        // the translator directly.
        mnuMoveTopFormType.setText(GuiConfig.getCurrentTranslator().getTransMsg(strings[15], strings[77]));
        mnuMoveUpFormType.setText(GuiConfig.getCurrentTranslator().getTransMsg(strings[2], strings[77]));
        mnuMoveDowmFormType.setText(GuiConfig.getCurrentTranslator().getTransMsg(strings[0], strings[77]));
        mnuMoveBottomFormType.setText(GuiConfig.getCurrentTranslator().getTransMsg(strings[64], strings[77]));
        GuiConfig.translate(popupIndexZone, getTransSectionName(), actionMap);
        GuiConfig.translate(popupIndexZones, getTransSectionName(), actionMap);
        GuiConfig.translate(popupSamplePage, getTransSectionName(), actionMap);
    }

    @Override
    public void applyComponentOrientation(ComponentOrientation o) {
        // Popup menus are not children of this panel until shown, so each one is given the
        // orientation explicitly.
        super.applyComponentOrientation(o);
        popupDoc.applyComponentOrientation(o);
        popupFormtype.applyComponentOrientation(o);
        popupIndexZone.applyComponentOrientation(o);
        popupIndexZones.applyComponentOrientation(o);
        popupSamplePage.applyComponentOrientation(o);
    }

    public void init(ObservableJobSetupData allData, EntityDialog parent) {
        // Both values are read by the form type and index zone dialogs, so this must run before
        // any of those actions.
        this.allData = allData;
        this.parent = parent;
    }

    private WNode modelFromDocumentClass(DocumentClass docuentClass) {
        // Builds the tree in the model's own list order, so tree indexes and list indexes of the
        // form types match. Each sample page gets a new IndexZoneNodeObject as its first and only
        // child; addNewIndexZone and deleteAllIndexZones reach the zone group through
        // getFirstChild.
        WNode node = new WNode(docuentClass);
        List<FormType> formTypes = docuentClass.getFormTypes();
        for (FormType ft : formTypes) {
            WNode fNode = new WNode(ft);
            List<SamplePage> samplePages = ft.getSamplePages();
            for (SamplePage sp : samplePages) {
                WNode spNode = new WNode(sp);
                WNode izsNode = new WNode(new IndexZoneNodeObject());
                spNode.add(izsNode);

                List<IndexZone> indexZones = sp.getIndexZones();
                for (IndexZone iz : indexZones) {
                    izsNode.add(new WNode(iz));
                }
                fNode.add(spNode);
            }
            node.add(fNode);
        }
        return node;
    }

    /**
     * A null document class returns before anything is touched, so the previous tree and listener
     * stay in place.
     */
    @SuppressWarnings("unchecked")
    public void setDocumentClass(DocumentClass docuentClass) {
        workingCopy = docuentClass;
        if (workingCopy == null)
            return;
        model = new DefaultTreeModel(modelFromDocumentClass(workingCopy));
        tree.setModel(model);

        // create a listener attached to the fields list maintined by the
        // model, in order to update the index fields
        // data objects associated to the tree nodes.
        fieldsListener = new ListDataListener() {

            // Message logged when a field change cannot be mapped to a tree node.
            private final String message = unmask("", 50, new int[] { 235, 127, 15, 164, 190, 81, 17 });

            @Override
            public void intervalAdded(ListDataEvent e) {
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
            }

            // Only content changes matter: a changed field may change the text of a zone that uses
            // it. Additions and removals need no tree update here.
            @Override
            public void contentsChanged(ListDataEvent e) {
                try {
                    // The event's first index is taken as the field's position in the working
                    // copy's fields list. The first zone node using that field, in depth-first
                    // order, is refreshed, and any exception during the lookup is logged rather
                    // than thrown.
                    int i = e.getIndex0();
                    Field f = workingCopy.getFields().get(i);

                    WNode node = nodeUsingIndexField(f);
                    model.nodeChanged(node);

                } catch (Exception ex) {
                    logger.error(message, ex);
                }
            }

        };
        ((ObservableList) workingCopy.getFields()).addListDataListener(fieldsListener);
    }

    public void setSelectedFormTypes(Collection<FormType> selectedFormType) {
        // A null or empty collection keeps the current selection. Otherwise the selection is
        // replaced by one path per form type, which needs the model from setDocumentClass.
        if (selectedFormType == null || selectedFormType.isEmpty())
            return;
        tree.clearSelection();
        for (FormType st : selectedFormType) {
            WNode node = nodeFromUserObject(st);
            Object[] path = model.getPathToRoot(node);
            TreePath tp = new TreePath(path);
            tree.addSelectionPath(tp);
        }
    }

    public void close() {
        // Detaches the fields listener so the working copy no longer calls back into this panel
        // after it is closed.
        if (fieldsListener != null && workingCopy != null) {
            ((ObservableList) workingCopy.getFields()).removeListDataListener(fieldsListener);
        }

        // Deletes every page changed by an image operation. A failure on one page is logged as a
        // warning and the rest are still deleted.
        for (Page page : pagesToDeleteAfterClose) {
            try {
                page.delete();
                logger.debug(strings[35] + page.getFileName());
            } catch (Exception ex) {
                logger.warn(strings[83] + page.getFileName(), ex);
            }
        }

        // The viewer is closed last, after the edited pages are deleted.
        imgViewer.close();
    }

    private void initComponents() {

        popupDoc = new JPopupMenu();
        mnuNewFormType = new JMenuItem();
        mnuDeleteAllFormTypes = new JMenuItem();
        popupFormtype = new JPopupMenu();
        mnuNewSamplePage = new JMenuItem();
        mnuDeleteAllSamplePages = new JMenuItem();
        mnuFormTypeProperties = new JMenuItem();
        jSeparator2 = new JSeparator();
        mnuDeleteFormType = new JMenuItem();
        jSeparator4 = new JPopupMenu.Separator();
        mnuMoveTopFormType = new JMenuItem();
        mnuMoveUpFormType = new JMenuItem();
        mnuMoveDowmFormType = new JMenuItem();
        mnuMoveBottomFormType = new JMenuItem();
        popupSamplePage = new JPopupMenu();
        mnuReplaceSamplePage = new JMenuItem();
        mnuNewIndexZone = new JMenuItem();
        jSeparator3 = new JSeparator();
        mnuDeleteSamplePage = new JMenuItem();
        popupIndexZones = new JPopupMenu();
        mnuNewIndexZone1 = new JMenuItem();
        mnuDeleteAllIndexZones = new JMenuItem();
        popupIndexZone = new JPopupMenu();
        mnuIndexZoneProperties = new JMenuItem();
        mnuDuplicateIndexZone = new JMenuItem();
        jSeparator1 = new JSeparator();
        mnuDeleteZone = new JMenuItem();
        jPanel3 = new JPanel();
        lblBottom = new JLabel();
        splPane = new JSplitPane();
        pnlTree = new JPanel();
        leftPanel = new CurvesPanel();
        spTree = new JScrollPane();
        tree = new JTree();
        lblDocument = new JLabel();
        pnlViewer = new JPanel();

        popupDoc.setName(strings[40]); 

        // Items given an action take their behavior and enabled state from the matching @Action
        // method in this class. The resource map's text then overrides the action's text.
        ActionMap actionMap = org.jdesktop.application.Application.getInstance().getContext().getActionMap(DocumentClassFormTypesPanel.class, this);
        mnuNewFormType.setAction(actionMap.get(strings[33])); 
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance().getContext().getResourceMap(DocumentClassFormTypesPanel.class);
        mnuNewFormType.setText(resourceMap.getString(strings[60])); 
        mnuNewFormType.setToolTipText(resourceMap.getString(strings[41])); 
        mnuNewFormType.setName(strings[110]); 
        popupDoc.add(mnuNewFormType);

        mnuDeleteAllFormTypes.setAction(actionMap.get(strings[107])); 
        mnuDeleteAllFormTypes.setText(resourceMap.getString(strings[50])); 
        mnuDeleteAllFormTypes.setName(strings[42]); 
        popupDoc.add(mnuDeleteAllFormTypes);

        popupFormtype.setName(strings[102]); 
        // Before the form type popup shows, its delete and move items are enabled according to the
        // selected form type node.
        popupFormtype.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                popupFormtypePopupMenuWillBecomeVisible(e);
            }
            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }
            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });

        mnuNewSamplePage.setAction(actionMap.get(strings[36])); 
        mnuNewSamplePage.setText(resourceMap.getString(strings[21])); 
        mnuNewSamplePage.setToolTipText(resourceMap.getString(strings[55])); 
        mnuNewSamplePage.setName(strings[22]); 
        popupFormtype.add(mnuNewSamplePage);

        mnuDeleteAllSamplePages.setAction(actionMap.get(strings[73])); 
        mnuDeleteAllSamplePages.setText(resourceMap.getString(strings[10])); 
        mnuDeleteAllSamplePages.setName(strings[61]); 
        popupFormtype.add(mnuDeleteAllSamplePages);

        mnuFormTypeProperties.setAction(actionMap.get(strings[109])); 
        mnuFormTypeProperties.setText(resourceMap.getString(strings[65])); 
        mnuFormTypeProperties.setName(strings[16]); 
        popupFormtype.add(mnuFormTypeProperties);

        jSeparator2.setName(strings[31]); 
        popupFormtype.add(jSeparator2);

        mnuDeleteFormType.setAction(actionMap.get(strings[84])); 
        mnuDeleteFormType.setText(resourceMap.getString(strings[70])); 
        mnuDeleteFormType.setName(strings[62]); 
        popupFormtype.add(mnuDeleteFormType);

        jSeparator4.setName(strings[29]); 
        popupFormtype.add(jSeparator4);

        mnuMoveTopFormType.setText(resourceMap.getString(strings[53])); 
        mnuMoveTopFormType.setName(strings[93]); 
        mnuMoveTopFormType.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuMoveTopFormTypeActionPerformed(evt);
            }
        });
        popupFormtype.add(mnuMoveTopFormType);

        mnuMoveUpFormType.setText(resourceMap.getString(strings[104])); 
        mnuMoveUpFormType.setName(strings[97]); 
        mnuMoveUpFormType.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuMoveUpFormTypeActionPerformed(evt);
            }
        });
        popupFormtype.add(mnuMoveUpFormType);

        mnuMoveDowmFormType.setText(resourceMap.getString(strings[47])); 
        mnuMoveDowmFormType.setName(strings[56]); 
        mnuMoveDowmFormType.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuMoveDowmFormTypeActionPerformed(evt);
            }
        });
        popupFormtype.add(mnuMoveDowmFormType);

        mnuMoveBottomFormType.setText(resourceMap.getString(strings[105])); 
        mnuMoveBottomFormType.setName(strings[79]); 
        mnuMoveBottomFormType.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuMoveBottomFormTypeActionPerformed(evt);
            }
        });
        popupFormtype.add(mnuMoveBottomFormType);

        popupSamplePage.setName(strings[86]); 

        mnuReplaceSamplePage.setAction(actionMap.get(strings[24])); 
        mnuReplaceSamplePage.setText(resourceMap.getString(strings[30])); 
        mnuReplaceSamplePage.setName(strings[115]); 
        popupSamplePage.add(mnuReplaceSamplePage);

        mnuNewIndexZone.setAction(actionMap.get(strings[18])); 
        mnuNewIndexZone.setText(resourceMap.getString(strings[67])); 
        mnuNewIndexZone.setName(strings[11]); 
        popupSamplePage.add(mnuNewIndexZone);

        jSeparator3.setName(strings[119]); 
        popupSamplePage.add(jSeparator3);

        mnuDeleteSamplePage.setAction(actionMap.get(strings[13])); 
        mnuDeleteSamplePage.setText(resourceMap.getString(strings[48])); 
        mnuDeleteSamplePage.setName(strings[87]); 
        popupSamplePage.add(mnuDeleteSamplePage);

        popupIndexZones.setName(strings[111]); 
        // Before the zone group popup shows, delete-all is enabled only when the current sample
        // page has zones.
        popupIndexZones.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                popupIndexZonesPopupMenuWillBecomeVisible(e);
            }
            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }
            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });

        // This item shares the new-zone action with mnuNewIndexZone and sets no text of its own,
        // so it shows the action's text.
        mnuNewIndexZone1.setAction(actionMap.get(strings[18])); 
        mnuNewIndexZone1.setName(strings[71]); 
        popupIndexZones.add(mnuNewIndexZone1);

        mnuDeleteAllIndexZones.setAction(actionMap.get(strings[58])); 
        mnuDeleteAllIndexZones.setText(resourceMap.getString(strings[69])); 
        mnuDeleteAllIndexZones.setName(strings[81]); 
        popupIndexZones.add(mnuDeleteAllIndexZones);

        popupIndexZone.setName(strings[52]); 

        mnuIndexZoneProperties.setAction(actionMap.get(strings[8])); 
        mnuIndexZoneProperties.setText(resourceMap.getString(strings[57])); 
        mnuIndexZoneProperties.setName(strings[120]); 
        popupIndexZone.add(mnuIndexZoneProperties);

        mnuDuplicateIndexZone.setAction(actionMap.get(strings[63])); 
        mnuDuplicateIndexZone.setText(resourceMap.getString(strings[49])); 
        mnuDuplicateIndexZone.setName(strings[94]); 
        popupIndexZone.add(mnuDuplicateIndexZone);

        jSeparator1.setName(strings[17]); 
        popupIndexZone.add(jSeparator1);

        mnuDeleteZone.setAction(actionMap.get(strings[4])); 
        mnuDeleteZone.setText(resourceMap.getString(strings[100])); 
        mnuDeleteZone.setName(strings[5]); 
        popupIndexZone.add(mnuDeleteZone);

        setName(strings[1]); 
        setLayout(new BorderLayout(1, 0));

        jPanel3.setName(strings[43]); 
        jPanel3.setOpaque(false);

        lblBottom.setForeground(resourceMap.getColor(strings[38])); 
        lblBottom.setText(resourceMap.getString(strings[92])); 
        lblBottom.setName(strings[6]); 

        // The bottom label stretches across the panel, with an 8 pixel gap above it.
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(lblBottom, GroupLayout.DEFAULT_SIZE, 475, Short.MAX_VALUE)
        );
        jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGap(8, 8, 8)
                .addComponent(lblBottom)
                .addGap(0, 0, Short.MAX_VALUE))
        );

        add(jPanel3, strings[95]);

        splPane.setBorder(null);
        splPane.setName(strings[19]); 

        pnlTree.setBackground(resourceMap.getColor(strings[101])); 
        pnlTree.setName(strings[82]); 

        leftPanel.setBackground(resourceMap.getColor(strings[117])); 
        leftPanel.setName(strings[114]); 

        spTree.setBorder(BorderFactory.createLineBorder(resourceMap.getColor(strings[14])));
        spTree.setMinimumSize(new Dimension(0, 0));
        spTree.setName(strings[98]); 
        spTree.setOpaque(false);

        // Initial root shown until setDocumentClass installs the real model; it is a plain
        // DefaultMutableTreeNode, which the renderer leaves unchanged.
        DefaultMutableTreeNode treeNode1 = new DefaultMutableTreeNode(strings[26]);
        tree.setModel(new DefaultTreeModel(treeNode1));
        tree.setName(strings[3]); 
        // Both press and release go to treeMouseEvent, because platforms differ in which of the
        // two events reports isPopupTrigger.
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                treeMousePressed(evt);
            }
            @Override
            public void mouseReleased(MouseEvent evt) {
                treeMouseReleased(evt);
            }
        });
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent evt) {
                treeValueChanged(evt);
            }
        });
        spTree.setViewportView(tree);

        lblDocument.setFont(lblDocument.getFont().deriveFont(lblDocument.getFont().getStyle() | Font.BOLD));
        lblDocument.setText(resourceMap.getString(strings[59])); 
        lblDocument.setName(strings[51]); 

        GroupLayout leftPanelLayout = new GroupLayout(leftPanel);
        leftPanel.setLayout(leftPanelLayout);
        // The document label sits above the tree's scroll pane, and the scroll pane takes all
        // remaining space, starting from a default height of 248.
        leftPanelLayout.setHorizontalGroup(leftPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(leftPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(leftPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(spTree, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(leftPanelLayout.createSequentialGroup()
                        .addComponent(lblDocument)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        leftPanelLayout.setVerticalGroup(leftPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(leftPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblDocument)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(spTree, GroupLayout.DEFAULT_SIZE, 248, Short.MAX_VALUE)
                .addContainerGap())
        );

        GroupLayout pnlTreeLayout = new GroupLayout(pnlTree);
        pnlTree.setLayout(pnlTreeLayout);
        pnlTreeLayout.setHorizontalGroup(pnlTreeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(leftPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        pnlTreeLayout.setVerticalGroup(pnlTreeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(leftPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // The tree panel goes on the left of the split pane and the viewer panel on the right;
        // imgViewer is added to pnlViewer in the constructor.
        splPane.setLeftComponent(pnlTree);

        pnlViewer.setName(strings[7]); 
        pnlViewer.setLayout(new BorderLayout());
        splPane.setRightComponent(pnlViewer);

        add(splPane, strings[85]);
    }

    private void treeValueChanged(TreeSelectionEvent evt) {
        // The last selected node decides what is shown. An empty selection changes nothing.
        WNode node = (WNode) tree.getLastSelectedPathComponent();
        if (node == null)
            return;
        // The viewer's zone selection is cleared first, so a node that is not a zone leaves no
        // zone highlighted.
        imgViewer.setSelectedZone(null);

        IndexZone selectedZone = null;
        if (node.getUserObject() instanceof IndexZone) {
            selectedZone = (IndexZone) node.getUserObject();
        }

        SamplePage samplePage = null;
        // Level 0 is the root and level 1 a form type, so level 2 and deeper lie at or under a
        // sample page. For a zone at level 4 the loop climbs through the group node to its sample
        // page; the root or a form type yields null, which clears the viewer.
        if (node.getLevel() >= 2) {
            while (node != null && !(node.getUserObject() instanceof SamplePage)) {
                node = (WNode) node.getParent();
            }
            if (node != null)
                samplePage = (SamplePage) node.getUserObject();
        }
        // A different page is loaded with the zone preselected. The same page only reselects the
        // zone, which avoids downloading and redisplaying the image.
        if (samplePage != currentSamplePage) {
            setSamplePage(samplePage, selectedZone);
        } else if (selectedZone != null) {
            setSelectedIndexZone(selectedZone);
        }
    }

    private void setSelectedIndexZone(IndexZone iz) {
        // The zone rectangle is scaled to the displayed image's width and height before centering;
        // with no page shown, only the selection is set.
        imgViewer.setSelectedZone(iz);
        selectedIndexZone = iz;
        if (imgViewer.getPage() != null)
            imgViewer.centerToRect(selectedIndexZone.getRect(imgViewer.getImageWidth(), imgViewer.getImageHeight()));
    }

    private void setSamplePage(SamplePage sp) {
        setSamplePage(sp, null);
    }

    /**
     * Setting the page to null clears the viewer and stops there. Otherwise the image is fetched
     * through SamplePageDownloader, and this thread blocks on the future until the file is
     * available.
     */
    private void setSamplePage(SamplePage sp, IndexZone selectedZone) {
        currentSamplePage = sp;
        if (currentSamplePage == null) {
            imgViewer.setPage(null);
            return;
        }

        final String file = sp.getSampleFileName();

        Future<File> future = SamplePageDownloader.get().downloadSamplePageImage(this, file);

        try {
            File localImage = future.get();
            // A null file means there is no image to show, so the viewer is cleared.
            if (localImage == null) {
                imgViewer.setPage(null);
                return;
            } else {
                displayLocalSamplePage(sp, localImage, selectedZone);
            }

        } catch (Exception e) {
            // A download failure or interruption is rethrown unchecked to the caller, which here
            // is usually the tree selection listener.
            throw new RuntimeException(e);
        }
    }

    void displayLocalSamplePage(SamplePage sp, File localImage, IndexZone selectedZone) {
        // The Page for a sample page is built only once, with both base folders pointing at the
        // folder of the local file. Later calls reuse the cached Page, including one already
        // changed by image operations.
        if (localImage.exists() && localImage.isFile()) {
            Page page = pagesMap.get(sp);
            if (page == null) {
                page = new Page();
                page.setBaseFolderEarly(localImage.getParent(), false);
                page.setBaseFolderOverride(localImage.getParent());
                page.setFileName(localImage.getName());
                page.setFullImageExists();

                pagesMap.put(sp, page);
            }

            imgViewer.setPage(page);
            // The viewer's zones are replaced by those of this sample page, so zones of the
            // previous page never stay visible.
            imgViewer.clearZones();
            imgViewer.addZones(sp.getIndexZones());
            // With a preselected zone the view centers on it; otherwise the whole page is fitted
            // into the viewer.
            if (selectedZone != null)
                setSelectedIndexZone(selectedZone);
            else
                imgViewer.fitPage();
        } else {
            // A missing file, or a path that is not a regular file, only shows a message and
            // leaves the viewer unchanged.
            JOptionPane.showMessageDialog(this, getTransMsg(strings[106]));
        }
    }

    /**
     * Only the first page is refreshed afterwards, while the task receives the whole list. An
     * empty list throws from get(0), and nothing happens when no sample page is shown or the first
     * page is null.
     */
    @Override
    public void rotatePages(List<Page> pages, int angle) {
        final Page p = pages.get(0);
        if (currentSamplePage == null || p == null)
            return;
        // The rotation runs as a task, and the viewer is refreshed only when the task finishes.
        AppConfig.runTask(new RotatePagesTask(pages, angle, this) {
            @Override
            protected void finished() {
                updateViewerPage(p);
            }
        });
    }

    @Override
    public void invertPages(List<Page> pages) {
        Page p = pages.get(0);
        if (currentSamplePage == null || p == null)
            return;
        try {
            p.invert();
            updateViewerPage(p);
        } catch (Exception e) {
            ErrorHandler.handleError(this, GuiConfig.getTransMsg(strings[20], strings[46]), e);
        }
    }

    @Override
    public void extractPages(Page page, List<Rectangle> regions) {
        // ignore
    }

    @Override
    public void adjustBrightnessContarst(List<Page> pages, float brightness, float contrast) {
        Page p = pages.get(0);
        if (currentSamplePage == null || p == null)
            return;
        try {
            p.adjustBrightnessContrast(brightness, contrast);
            updateViewerPage(p);
        } catch (Exception e) {
            ErrorHandler.handleError(this, getTransMsg(strings[75], strings[46]), e);
        }
    }

    @Override
    public void deskewPages(List<Page> pages) {
        Page p = pages.get(0);
        if (currentSamplePage == null || p == null)
            return;
        // Deskewing runs as a task, and its finished hook refreshes the viewer with the first
        // page.
        DeskewPagesTask task = new DeskewPagesTask(pages, this) {
            @Override
            protected void finished() {
                updateViewerPage(p);
            }
        };
        AppConfig.runTask(task);
    }

    @Override
    public void removeBlackBorder(List<Page> pages, boolean oneWay) {
        Page p = pages.get(0);
        if (currentSamplePage == null || p == null)
            return;
        // Border removal runs as a task; oneWay is passed through to it unchanged.
        RemoveBlackBorderTask task = new RemoveBlackBorderTask(pages, oneWay, this) {
            @Override
            protected void finished() {
                updateViewerPage(p);
            }
        };
        AppConfig.runTask(task);
    }

    @Override
    public void restoreImage(List<Page> pages, int status, boolean select) {
        Page p = pages.get(0);
        if (currentSamplePage == null || p == null)
            return;
        try {
            p.restoreImage(status, select);
            updateViewerPage(p);
        } catch (Exception e) {
            logger.error(strings[28], e);
        }

    }

    private void updateViewerPage(Page p) {
        // Clearing the page before setting it again makes the viewer drop the old image even when
        // p is the same Page object. The zones are then re-added, and the page is recorded so
        // close deletes it and isDocumentClassModified reports true.
        imgViewer.setPage(null);
        imgViewer.setPage(p);
        imgViewer.clearZones();
        imgViewer.addZones(currentSamplePage.getIndexZones());
        pagesToDeleteAfterClose.add(p);
    }

    private void treeMouseReleased(MouseEvent evt) {
        treeMouseEvent(evt);
    }

    private void popupIndexZonesPopupMenuWillBecomeVisible(PopupMenuEvent evt) {
        // This relies on currentSamplePage being set. treeMouseEvent selects the clicked row
        // before showing the popup, and that selection loads the page through treeValueChanged.
        mnuDeleteAllIndexZones.setEnabled(currentSamplePage.getIndexZones().size() > 0);
    }

    private void popupFormtypePopupMenuWillBecomeVisible(PopupMenuEvent evt) {
        // With the form type at index 1 of 3, all four move items are enabled. At index 0 top and
        // up are disabled; at index 2 down and bottom are disabled; at -1 all four are.
        mnuDeleteAllSamplePages.setEnabled(selectedFormTypeNode.getChildCount() > 0);
        int i = getSelectedFromTypeIndex();
        int count = workingCopy.getFormTypes().size();
        mnuMoveTopFormType.setEnabled(i > 0);
        mnuMoveUpFormType.setEnabled(i > 0);
        mnuMoveDowmFormType.setEnabled(i >= 0 && i < count-1);
        mnuMoveBottomFormType.setEnabled(i >= 0 && i < count-1);
    }

    private void treeMousePressed(MouseEvent evt) {
        treeMouseEvent(evt);
    }

    private void mnuMoveUpFormTypeActionPerformed(ActionEvent evt) {
        // Moves one step up. moveFormType ignores a target outside the list, such as -1 for the
        // first form type.
        int i = getSelectedFromTypeIndex();
        moveFormType(i-1);
    }

    private void mnuMoveDowmFormTypeActionPerformed(ActionEvent evt) {
        int i = getSelectedFromTypeIndex();
        moveFormType(i+1);
    }

    private void mnuMoveTopFormTypeActionPerformed(ActionEvent evt) {
        moveFormType(0);
    }

    private void mnuMoveBottomFormTypeActionPerformed(ActionEvent evt) {
        // The last index of the form type list is the bottom position.
        moveFormType(workingCopy.getFormTypes().size()-1);
    }

    private void treeMouseEvent(MouseEvent evt) {
        // Presses or releases outside any row are ignored.
        int row = tree.getRowForLocation(evt.getX(), evt.getY());
        if (row == -1)
            return;
        TreePath path = tree.getPathForRow(row);
        WNode wnode = (WNode) path.getLastPathComponent();
        Object obj = wnode.getUserObject();

        if (evt.isPopupTrigger()) {
            // The row is selected before the popup shows. Through treeValueChanged this loads the
            // matching sample page, so actions such as deleteSamplePage act on the page that was
            // clicked.
            tree.setSelectionRow(row);
            if (obj instanceof DocumentClass) {
                popupDoc.show((JComponent) evt.getSource(), evt.getX(), evt.getY());
            } else if (obj instanceof FormType) {
                // Only this branch records selectedFormTypeNode, which the form type actions and
                // the move items then use.
                selectedFormTypeNode = wnode;
                popupFormtype.show((JComponent) evt.getSource(), evt.getX(), evt.getY());
            } else if (obj instanceof SamplePage) {
                popupSamplePage.show((JComponent) evt.getSource(), evt.getX(), evt.getY());
            } else if (obj instanceof IndexZoneNodeObject) {
                popupIndexZones.show((JComponent) evt.getSource(), evt.getX(), evt.getY());
            } else if (obj instanceof IndexZone) {
                selectedIndexZone = (IndexZone) wnode.getUserObject();
                popupIndexZone.show((JComponent) evt.getSource(), evt.getX(), evt.getY());
            }
        } else if (evt.getButton() == MouseEvent.BUTTON1) {
            // A left double click on a zone row opens its properties; selectedIndexZone was
            // already set for that zone by its earlier press.
            if (obj instanceof IndexZone) {
                if (evt.getClickCount() == 2) {
                    indexZoneProperties();
                }
            }
        }
        // On a press over a zone that is already selectedIndexZone, the zone is reselected and
        // recentered in the viewer. This matters when the tree selection does not change, because
        // no selection event fires then; a press on any other zone returns and leaves the work to
        // treeValueChanged.
        if (evt.getID() == MouseEvent.MOUSE_PRESSED && obj instanceof IndexZone) {
            if (selectedIndexZone != obj) {
                return;
            }
            setSelectedIndexZone((IndexZone) obj);
        }
    }

    private WNode nodeFromUserObject(Object obj) {
        // Searches the whole tree depth-first and returns the first node whose user object equals
        // obj, or null. Matching uses the model objects' own equals.
        Enumeration<?> en = ((WNode) model.getRoot()).depthFirstEnumeration();
        while (en.hasMoreElements()) {
            WNode node = (WNode) en.nextElement();
            if (node.getUserObject().equals(obj))
                return node;
        }
        return null;
    }

    private WNode nodeUsingIndexField(Field f) {
        // Returns the first zone node, in depth-first order, whose field equals f, or null if
        // there is none.
        Enumeration<?> en = ((WNode) model.getRoot()).depthFirstEnumeration();
        while (en.hasMoreElements()) {
            WNode node = (WNode) en.nextElement();
            Object obj = node.getUserObject();
            if (obj instanceof IndexZone) {
                IndexZone iz = (IndexZone) obj;
                if (iz.getField().equals(f))
                    return node;
            }
        }
        return null;
    }

    /**
     * Creates a form type with translated default texts and edits it in the dialog. Only on OK is
     * it appended to the working copy and to the root, both at the end, so list and tree indexes
     * stay equal.
     */
    @Action
    public void newFormType() {
        FormType ft = new FormType(GuiConfig.getTransMsg(strings[39], strings[113]), GuiConfig.getTransMsg(strings[27], strings[113]));
        FormTypeEditDialog dlg = new FormTypeEditDialog(SwingUtilities
                .getWindowAncestor(this), true, allData, false, parent.isAllowModifications(), null);

        dlg.setFormType(workingCopy, ft, true);
        dlg.showGeneralPanel();
        dlg.pack();
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        if (dlg.OK) {
            workingCopy.addFormType(ft);
            ((WNode) model.getRoot()).add(new WNode(ft));
            model.nodeStructureChanged((WNode) model.getRoot());
        }
    }

    /**
     * Edits the form type of the node that opened the popup; on OK only that node's label is
     * refreshed.
     */
    @Action
    public void formTypeProperties() {
        if (selectedFormTypeNode == null)
            return;
        FormType ft = (FormType) selectedFormTypeNode.getUserObject();

        FormTypeEditDialog dlg = new FormTypeEditDialog(SwingUtilities
                .getWindowAncestor(this), true, allData, false, parent.isAllowModifications(), parent.getNotificationString());

        dlg.setFormType(workingCopy, ft, false);
        dlg.pack();
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        if (dlg.OK) {
            model.nodeChanged(selectedFormTypeNode);
        }
    }

    /**
     * Each page chosen in the dialog becomes a sample page with a translated default name and the
     * page's file name. The Page is cached in pagesMap, so showing the sample page later reuses
     * it.
     */
    @Action
    public void addSamplePage() {
        if (selectedFormTypeNode == null)
            return;
        FormType ft = (FormType) selectedFormTypeNode.getUserObject();

        AddSamplePageDialog dlg = new AddSamplePageDialog(SwingUtilities.getWindowAncestor(this), true,
                new File(AppConfig.getSamplePagesFolder()), false);
        dlg.pack();
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);

        WNode firstChild = null;

        if (dlg.OK) {
            ArrayList<Page> pages = dlg.get();
            List<SamplePage> samplePages= new ArrayList<>();

            for (Page p : pages) {
                SamplePage sp = new SamplePage(GuiConfig.getTransMsg(strings[91], strings[96]));
                sp.setSampleFileName(p.getFileName());

                samplePages.add(sp);

                pagesMap.put(sp, p);
            }

            boolean addPages= true;
            // When uploading is configured and fails, no page is added to the form type or the
            // tree.
            if (AppConfig.shouldUploadSamplePages()) {
                addPages= uploadSamplePages(samplePages);
            }


            // Each new page node gets its own zone group child. After the loop, firstChild holds
            // the last node added; selecting it triggers treeValueChanged to display that page.
            if (addPages) {
                for (SamplePage sp : samplePages) {
                    ft.addSamplePage(sp);
                    firstChild = new WNode(sp);
                    firstChild.add(new WNode(new IndexZoneNodeObject()));
                    selectedFormTypeNode.add(firstChild);
                }
                model.nodeStructureChanged(selectedFormTypeNode);
                tree.expandPath(new TreePath(selectedFormTypeNode.getPath()));
                if (firstChild != null)
                    tree.setSelectionPath(new TreePath(firstChild.getPath()));
            }
        }
    }

    /**
     * Uploads the image files of the given sample pages to the server while a wait dialog is shown.
     *
     * @param samplePages List of sample pages being used in the operation
     * @return true if the upload succeeded, false otherwise
     */
    private boolean uploadSamplePages(List<SamplePage> samplePages) {
        try {
            // The upload runs while a wait dialog is shown. Only files that exist in the sample
            // pages folder are sent, missing ones are skipped, and all are uploaded under the
            // working copy's id.
            WaitDialog.displayEDT(new WaitDialog.Runnable() {
                @Override
                public void run(WaitDialog dialog) {
                    try {
                        List<File> imageFiles= new ArrayList<>();
                        for (SamplePage samplePage : samplePages) {
                            String samplePageFileName= samplePage.getSampleFileName();

                            File sampleFile= new File(AppConfig.getSamplePagesFolder(), samplePageFileName);
                            if (sampleFile.exists())
                                imageFiles.add(sampleFile);
                        }

                        AppConfig.getServerConnection().uploadSamplePages(workingCopy.getId(), imageFiles, null);
                    } catch (Exception ex) {
                        // Exceptions are rethrown unchecked so the caller's catch turns them into
                        // a logged, reported failure and a false result.
                        throw new RuntimeException(ex);
                    }
                }
            }, this, getTransMsg(strings[12]));

            return true;
        } catch (Exception ex) {
            logger.error(strings[34], ex);
            ErrorHandler.handleError(this, getTransMsg(strings[78]), ex);
            return false;
        }
    }

    @Action
    public void replaceSamplePage() {
        if (currentSamplePage == null)
            return;
    }

    @Action
    public void newIndexZone() {
        // The viewer then lets the user draw a zone. The callback converts the drawn rectangle
        // into a new IndexZone, adds it to the current sample page, opens its properties, and
        // returns it to the viewer.
        imgViewer.setNewZoneMode(true);
        imgViewer.setZoneAddedCallback(new ImageViewerPanel.ZoneAddedCallback() {
            @Override
            public Zone zoneAdded(Zone zone) {
                IndexZone indexZone = new IndexZone();
                indexZone.setRectD(new Zone.RectD(zone.getRectD().x, zone.getRectD().y, zone.getRectD().width, zone.getRectD().height));

                addNewIndexZone(indexZone);

                return indexZone;
            }
        });
    }

    private void addNewIndexZone(IndexZone iZone) {
        // The zone is added to the page model and to the group node, which is the first child of
        // the current sample page's node. A sample page must therefore be shown.
        currentSamplePage.addIndexZone(iZone);

        WNode node = (WNode) nodeFromUserObject(currentSamplePage).getFirstChild();
        node.add(new WNode(iZone));
        model.nodeStructureChanged(node);

        // Setting the new zone as the selection makes indexZoneProperties open for it.
        selectedIndexZone = iZone;

        indexZoneProperties();
    }

    @Action
    public void indexZoneProperties() {
        // Edits selectedIndexZone with the working copy's non-deleted fields. On OK the viewer is
        // repainted and the zone's tree label refreshed, since the field or name may have changed.
        IndexZonePropertiesDialog dlg = new IndexZonePropertiesDialog(SwingUtilities
                .getWindowAncestor(this), true, allData, false, parent.isAllowModifications(), parent.getNotificationString());
        Object zone = selectedIndexZone;

        dlg.set((IndexZone) zone, workingCopy.getNonDeletedFields(), currentSamplePage, null, null);
        dlg.pack();
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        if (dlg.OK) {
            imgViewer.repaint();
            model.nodeChanged(nodeFromUserObject(zone));
        }
    }

    @Action
    public void deleteIndexZone() {
        if (selectedIndexZone == null)
            return;
        // After confirmation the zone's node is removed first, then the zone itself, and the
        // viewer's zones are rebuilt from the page's list.
        if (JOptionPane.showConfirmDialog(this, getTransMsg(strings[45]), getTransMsg(strings[44]), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            WNode node = nodeFromUserObject(selectedIndexZone);
            WNode parent = (WNode) node.getParent();
            node.removeFromParent();
            model.nodeStructureChanged(parent);
            currentSamplePage.getIndexZones().remove(selectedIndexZone);
            selectedIndexZone = null;
            imgViewer.clearZones();
            imgViewer.addZones(currentSamplePage.getIndexZones());
        }
    }

    @Action
    public void duplicateIndexZone() {
        if (selectedIndexZone == null)
            return;
        // The clone is added first, and addNewIndexZone opens its properties dialog while it still
        // covers the original. Only afterwards is it shifted by 0.02 in both x and y of its RectD,
        // and the viewer is rebuilt to show the moved zone.
        IndexZone zone = selectedIndexZone.clone();
        addNewIndexZone(zone);
        Zone.RectD rect = zone.getRectD();
        rect.x += 0.02;
        rect.y += 0.02;
        zone.setRectD(rect);
        imgViewer.clearZones();
        imgViewer.addZones(currentSamplePage.getIndexZones());
    }

    @Action
    public void deleteAllIndexZones() {
        if (currentSamplePage == null)
            return;
        // Clears the page's zone list and the viewer, then empties the group node so the tree
        // matches.
        if (JOptionPane.showConfirmDialog(this, getTransMsg(strings[32]), getTransMsg(strings[116]), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            currentSamplePage.getIndexZones().clear();
            imgViewer.clearZones();

            WNode node = (WNode) nodeFromUserObject(currentSamplePage).getFirstChild();
            node.removeAllChildren();
            model.nodeStructureChanged(node);
        }
    }

    @Action
    public void deleteAllSamplePages() {
        if (selectedFormTypeNode == null)
            return;
        // Before the list is cleared, each sample page's local file is deleted. The path is the
        // folder string with the file name appended directly, and File.delete reports failure
        // through its ignored return value rather than by throwing.
        if (JOptionPane.showConfirmDialog(this, getTransMsg(strings[76]), getTransMsg(strings[54]), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            FormType ft = (FormType) selectedFormTypeNode.getUserObject();

            for (SamplePage sp : ft.getSamplePages()) {
                new File(AppConfig.getSamplePagesFolder() + sp.getSampleFileName()).delete();
            }
            ft.getSamplePages().clear();
            selectedFormTypeNode.removeAllChildren();
            model.nodeStructureChanged(selectedFormTypeNode);
            // Clearing the viewer prevents an image of a removed page from staying on screen.
            setSamplePage(null);
        }
    }

    @Action
    public void deleteFormType() {
        if (selectedFormTypeNode == null)
            return;
        FormType ft = (FormType) selectedFormTypeNode.getUserObject();

        // The confirmation message includes the form type's name. The form type leaves the working
        // copy's list and its node leaves the tree, after which getSelectedFromTypeIndex returns
        // -1 for that node.
        if (JOptionPane.showConfirmDialog(this, getTransMsg(strings[89], ft.getName()), getTransMsg(strings[112]), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            workingCopy.getFormTypes().remove(ft);
            selectedFormTypeNode.removeFromParent();
            model.nodeStructureChanged((WNode) model.getRoot());
            setSamplePage(null);
        }
    }

    @Action
    public void deleteSamplePage() {
        if (currentSamplePage == null)
            return;
        if (JOptionPane.showConfirmDialog(this, getTransMsg(strings[72]), getTransMsg(strings[118]), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            // The parent of the sample page node is its form type node, whose form type loses the
            // page from its list.
            WNode node = nodeFromUserObject(currentSamplePage);
            WNode parent = (WNode) nodeFromUserObject(currentSamplePage).getParent();
            ((FormType) parent.getUserObject()).getSamplePages().remove(currentSamplePage);
            node.removeFromParent();
            model.nodeStructureChanged(parent);
            setSamplePage(null);
        }
    }

    @Action
    public void deleteAllFormTypes() {
        // Empties both the working copy's form type list and the root, so the tree and the list
        // stay equal in size.
        if (JOptionPane.showConfirmDialog(this, getTransMsg(strings[90]), getTransMsg(strings[108]), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            WNode root = (WNode) model.getRoot();
            workingCopy.getFormTypes().clear();
            root.removeAllChildren();
            model.nodeStructureChanged(root);
            setSamplePage(null);
        }
    }

    /**
     * Returns the form type node's position among the root's children, or -1 when there is no such
     * node or it has been detached from the tree.
     */
    private int getSelectedFromTypeIndex() {
        if (selectedFormTypeNode == null)
            return -1;
        WNode parent = (WNode) selectedFormTypeNode.getParent();
        return parent != null ? parent.getIndex(selectedFormTypeNode) : -1;
    }

    private void moveFormType(int newIndex) {
        // Both the list and the tree remove the form type and then insert it at newIndex, so the
        // two stay in the same order. Moving A from index 0 to 2 in [A, B, C] gives [B, C] after
        // removal and [B, C, A] after insertion. Any target from 0 to count-1 stays valid.
        int i = getSelectedFromTypeIndex();
        if (i < 0)
            return;
        WNode parent = (WNode) selectedFormTypeNode.getParent();
        if (newIndex < 0 || newIndex >= parent.getChildCount() || newIndex == i)
            return;
        logger.debug(String.format(strings[9], i, newIndex));
        FormType ft = (FormType) selectedFormTypeNode.getUserObject();
        workingCopy.getFormTypes().remove(ft);
        workingCopy.getFormTypes().add(newIndex, ft);
        selectedFormTypeNode.removeFromParent();
        parent.insert(selectedFormTypeNode, newIndex);
        model.nodeStructureChanged((WNode) model.getRoot());
        // Reselects the moved node so it remains highlighted at its new position.
        tree.setSelectionPath(new TreePath(selectedFormTypeNode.getPath()));
    }

    /**
     * A document class must have at least one form type; otherwise a message is shown and false
     * returned.
     */
    public boolean checkPanel() {
        if (workingCopy.getFormTypes().isEmpty()) {
            JOptionPane.showMessageDialog(this, getTransMsg(strings[68]));
            return false;
        }
        return true;
    }

    /**
     * Replaces the target's form types with backups of the working copy's form types, keeping
     * their order.
     */
    public void saveDocumentClass(DocumentClass dc) {
        dc.getFormTypes().clear();
        for (FormType ft : workingCopy.getFormTypes()) {
            dc.addFormType(ft.backup());
        }
    }

    public boolean validateSingleObject(DocumentClass dc) {
        return true;
    }

    /**
     * Only image edits count here; changes to the tree itself are not tracked by this method.
     */
    public boolean isDocumentClassModified() {
        return pagesToDeleteAfterClose.size() > 0;
    }

    public void saveSamplePagesToServer(List<DocumentClass> documentClasses) throws Exception {
        // Gathers the sample pages of every given document class and uploads them in one call.
        // Upload failures are reported inside uploadSamplePages; this catch handles exceptions
        // from gathering the pages, shows them, and rethrows them.
        try {
            List<SamplePage> samplePages = new ArrayList<>();
            for (DocumentClass dc : documentClasses) {
                for (FormType ft : dc.getFormTypes()) {
                    samplePages.addAll(ft.getSamplePages());
                }
            }
            uploadSamplePages(samplePages);
        } catch (Exception ex) {
            logger.error(strings[103], ex);
            JOptionPane.showMessageDialog(this, getTransMsg(strings[78]) + ex.getMessage());
            throw ex;
        }
    }

    /**
     * Refreshes the root's label after the class was renamed; before setDocumentClass there is no
     * model and nothing happens.
     */
    public void documentClassNameChanged() {
        if (model != null)
            model.nodeChanged((TreeNode) model.getRoot());
    }

    private JPanel jPanel3;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JPopupMenu.Separator jSeparator4;
    private JLabel lblBottom;
    private JLabel lblDocument;
    private CurvesPanel leftPanel;
    private JMenuItem mnuDeleteFormType;
    private JMenuItem mnuDeleteZone;
    private JMenuItem mnuFormTypeProperties;
    private JMenuItem mnuIndexZoneProperties;
    private JMenuItem mnuNewFormType;
    private JMenuItem mnuNewIndexZone;
    private JMenuItem mnuNewIndexZone1;
    private JMenuItem mnuNewSamplePage;
    private JMenuItem mnuDeleteAllIndexZones;
    private JMenuItem mnuDeleteAllFormTypes;
    private JMenuItem mnuDeleteAllSamplePages;
    private JMenuItem mnuReplaceSamplePage;
    private JMenuItem mnuDeleteSamplePage;
    private JMenuItem mnuMoveTopFormType;
    private JMenuItem mnuMoveUpFormType;
    private JMenuItem mnuMoveDowmFormType;
    private JMenuItem mnuMoveBottomFormType;
    private JMenuItem mnuDuplicateIndexZone;
    private JPanel pnlTree;
    private JPanel pnlViewer;
    private JPopupMenu popupDoc;
    private JPopupMenu popupFormtype;
    JPopupMenu popupIndexZone;
    private JPopupMenu popupIndexZones;
    private JPopupMenu popupSamplePage;
    private JScrollPane spTree;
    private JSplitPane splPane;

    JTree tree;

    /**
     * Decoded texts used as resource keys, component names, translation keys, log messages and
     * icon paths. They are filled in the static block before any instance is created.
     */
    private static final String[] strings;

    static {
        // The table is filled in two runs with the same mask; the second starts at the index the
        // first returns, so indexes continue across runs. If the first run stores 100 texts, the
        // second begins at decoded[100].
        int[] mask = { 135, 121, 63, 148, 182, 46, 13 };
        String[] decoded = new String[121];
        int count = decodeTable("", 19, 251, mask, decoded, 0);
        decodeTable("", 11, 37, mask, decoded, count);
        strings = decoded;

        // The logger is initialized earlier in textual order, so it can be used here. A failure on
        // one icon stops the remaining loads, leaves those icons null, and is logged.
        try {
            Class<DocumentClassFormTypesPanel> c = DocumentClassFormTypesPanel.class;
            dcIcon = new ImageIcon(ImageUtils.toCompatibleImage(ImageIO.read(c.getResource(strings[23]))));
            ftIcon = new ImageIcon(ImageUtils.toCompatibleImage(ImageIO.read(c.getResource(strings[80]))));
            spIcon = new ImageIcon(ImageUtils.toCompatibleImage(ImageIO.read(c.getResource(strings[99]))));
            izsIcon = new ImageIcon(ImageUtils.toCompatibleImage(ImageIO.read(c.getResource(strings[74]))));
            izIcon = new ImageIcon(ImageUtils.toCompatibleImage(ImageIO.read(c.getResource(strings[66]))));
        } catch (Exception e) {
            logger.error(strings[25], e);
        }
    }

    /**
     * Restores an encoded text by XOR-ing every character with the key and a rotating mask.
     */
    private static String unmask(String data, int key, int[] mask) {
        // Because XOR undoes itself, the same call both encodes and decodes. With key 5 and
        // mask[0] 3, the character 'A' (65) is XORed with 5^3=6 and gives 71, 'G'; the mask
        // restarts at index 0 for each text.
        char[] chars = data.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (key ^ mask[i % mask.length]));
        }
        // Interning makes equal decoded texts share one String instance.
        return new String(chars).intern();
    }

    /**
     * Restores a sequence of encoded texts in which every text after the first is preceded by a
     * character holding its length. Returns the index following the last text stored.
     */
    private static int decodeTable(String data, int firstLength, int key, int[] mask, String[] target, int offset) {
        // Texts must fill the data exactly; otherwise substring throws. With a first length of 3
        // and data "abc", then a character of value 2, then "de", the first text is "abc". The
        // length character at position 3 moves pos to 4, the second text "de" ends at 6, the end
        // of the data, and offset+2 is returned.
        int length = firstLength;
        int pos = 0;
        while (true) {
            target[offset++] = unmask(data.substring(pos, pos + length), key, mask);
            pos += length;
            if (pos >= data.length())
                return offset;
            length = data.charAt(pos);
            pos++;
        }
    }
}
