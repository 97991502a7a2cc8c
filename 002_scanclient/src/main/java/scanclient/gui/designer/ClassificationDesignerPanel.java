/*
 * Lets the user edit a classification project by reacting to the document-types tree it owns. When
 * a page type is picked, the page limits typed for the previous document are written back first,
 * then the new document's limits are loaded and the train-image thumbnails are refilled. Images
 * added through the file chooser are copied into the project's base folder and registered under
 * the selected page's class id. The tree's status model reads the project on every call, so a
 * repaint is enough to show changed classifier states. setProject must come before any selection
 * or adding, and init supplies the file provider that adding needs.
 */
package scanclient.gui.designer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import scanclient.gui.admin.model.IEntityDialog;
import scanclient.gui.theme.GuiTheme;
import scanclient.gui.utils.ErrorHandler;
import scanclient.model.ObservableJobSetupData;
import scanclient.model.index.SampleImage;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.PanelEx;
import daltetec.model.cognition.CDocument;
import daltetec.model.cognition.CGroup;
import daltetec.model.cognition.CPage;
import daltetec.model.cognition.ClassificationProject;
import daltetec.model.cognition.FeatureZoneEvaluator;
import daltetec.model.cognition.ImageRef;
import daltetec.model.cognition.VisualClassifier;
import daltetec.model.cognition.VisualTrainImage;

/**
 * Edits a classification project: the document types (groups, documents, page types) on the
 * left, the train images of the selected page type in the middle, the page count limits of the
 * selected document on the right. The OK and Cancel buttons go to the action listener.
 */
public class ClassificationDesignerPanel extends PanelEx implements PageTypesListener
{
    private static final Logger logger = Logger.getLogger(ClassificationDesignerPanel.class);

    public static final String CMD_OK = "OK";
    public static final String CMD_CANCEL = "Cancel";

    private final DocumentTypesPanel documentTypes = new DocumentTypesPanel(this);
    private final CDocumentPropertiesPanel documentProperties = new CDocumentPropertiesPanel();
    private final JButton cmdOK = new JButton();
    private final JButton cmdCancel = new JButton();
    private final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    /**
     * Replaced with a new panel on every setProject and null before the first one, which is why
     * applyTheme checks it.
     */
    private TrainImagesEditPanel trainImages;

    private IFileProvider fileProvider;
    private ClassificationProject project;
    private List<CGroup> groups = new ArrayList<>();
    /**
     * Set only by pageSelected and cleared by setProject; the add-images action does nothing while
     * it is null.
     */
    private CPage selectedPage;
    /**
     * The document whose limits the properties panel currently shows; storeDocumentProperties
     * writes the panel back into this object, so it must still point at the old document when the
     * selection changes.
     */
    private CDocument selectedDocument;
    private ActionListener actionListener;
    private BiConsumer<Window, ClassificationProject> reImportPagesFromFormTypes;

    public ClassificationDesignerPanel()
    {
        setLayout(new BorderLayout());
        cmdOK.setActionCommand(CMD_OK);
        cmdCancel.setActionCommand(CMD_CANCEL);
        // Both buttons go through fireAction, which passes on only the action command, so
        // listeners tell OK from Cancel by comparing it with CMD_OK and CMD_CANCEL.
        cmdOK.addActionListener(this::fireAction);
        cmdCancel.addActionListener(this::fireAction);
        buttons.add(cmdOK);
        buttons.add(cmdCancel);
        JPanel left = new JPanel(new BorderLayout());
        left.add(documentTypes, BorderLayout.CENTER);
        left.add(documentProperties, BorderLayout.SOUTH);
        split.setLeftComponent(left);
        add(split, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    /**
     * Sets where the images come from; OK is enabled when the dialog allows modifications.
     * A standalone designer has no OK/Cancel buttons.
     */
    public void init(ObservableJobSetupData setupData, IEntityDialog entityDialog, IFileProvider fileProvider,
            FeatureZoneEvaluator evaluator, boolean standalone)
    {
        this.fileProvider = fileProvider;
        buttons.setVisible(!standalone);
        // Without an entity dialog, OK is always enabled; with one, it follows the dialog's
        // modification right.
        cmdOK.setEnabled(entityDialog == null || entityDialog.isAllowModifications());
    }

    /** Shows the project and its document types. */
    public void setProject(ClassificationProject project, List<CGroup> groups)
    {
        this.project = project;
        this.groups = groups;
        selectedPage = null;
        selectedDocument = null;
        // The train-images panel is built for the project's base folder, so a new project needs a
        // new panel, with its callback and options listener wired again.
        trainImages = new TrainImagesEditPanel(project.getBaseDir());
        trainImages.setTrainImagesCallback(this::addTrainImages);
        trainImages.getOptionsButton().addActionListener(e -> showOptions());
        split.setRightComponent(trainImages);
        // The model keeps no copies and queries the project each time a row is painted, so adding
        // train images only needs a repaint of the tree to change the labels.
        documentTypes.setGroups(groups, new DocumentTypesPanel.ClassStatusesModel()
        {
            @Override
            public String[] getClassifierNames()
            {
                return project.getVisualClassifiers().stream().map(VisualClassifier::getName).toArray(String[]::new);
            }

            @Override
            public int getCount()
            {
                return project.getVisualClassifiers().size();
            }

            @Override
            public Boolean[] getEnabled(String id)
            {
                // One flag per classifier, in the classifiers' list order: true when that
                // classifier has at least one train image for the page class id.
                return project.getVisualClassifiers().stream()
                        .map(vc -> !project.getTrainImages(vc, id).isEmpty()).toArray(Boolean[]::new);
            }
        });
        // Hidden until a page type is selected, because until then there is no document whose
        // limits it could show.
        documentProperties.setVisible(false);
        revalidate();
    }

    /** The edited project, with the page limits of the selected document taken over. */
    public ClassificationProject getProject()
    {
        // Takes over limits still sitting in the properties panel for the selected document, which
        // otherwise are stored only when the selection moves on.
        storeDocumentProperties();
        return project;
    }

    public void setActionListener(ActionListener actionListener)
    {
        this.actionListener = actionListener;
    }

    /** What re-imports the pages from form types (given the window and the project); shown as an option. */
    public void setReImportPagesFromFormTypes(BiConsumer<Window, ClassificationProject> reImport)
    {
        this.reImportPagesFromFormTypes = reImport;
    }

    public JButton getOKButton()
    {
        return cmdOK;
    }

    /** Whether the project may be saved: each page type of the documents has a train image. */
    public boolean checkPanel()
    {
        // Needs a project; with no groups, or with documents that have no pages, the check passes.
        if (project == null)
            return false;
        for (CGroup g : groups)
            for (CDocument d : g.getDocuments())
                for (CPage p : d.getPages())
                    if (project.getVisualClassifiers().stream().allMatch(vc -> project.getTrainImages(vc, p.getClsId()).isEmpty()))
                        return false;
        return true;
    }

    /** Removes the project's files that no train image uses any more. */
    public void close()
    {
        if (project != null)
            project.cleanupProjectFolder();
    }

    public void translate()
    {
        cmdOK.setText(GuiConfig.getTransMsg("OK", "Common"));
        cmdCancel.setText(GuiConfig.getTransMsg("Cancel", "Common"));
    }

    public void applyTheme(GuiTheme theme)
    {
        setOpaque(false);
        setBackgroundPainter(theme.getContentPanelPainter());
        documentTypes.applyTheme(theme);
        if (trainImages != null)
            trainImages.applyTheme(theme);
    }

    private void fireAction(ActionEvent e)
    {
        // Re-sent with this panel as the source, so the listener sees the designer rather than the
        // button.
        if (actionListener != null)
            actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, e.getActionCommand()));
    }

    private void showOptions()
    {
        if (reImportPagesFromFormTypes == null)
            return;
        JPopupMenu menu = new JPopupMenu();
        JMenuItem reImport = new JMenuItem(GuiConfig.getTransMsg("ReImportPagesFromFormTypes", "ClassificationDesigner"));
        reImport.addActionListener(e -> reImportPagesFromFormTypes.accept(SwingUtilities.getWindowAncestor(this), project));
        menu.add(reImport);
        JButton b = trainImages.getOptionsButton();
        // Opens the menu just below the options button, at its left edge.
        menu.show(b, 0, b.getHeight());
    }

    /** Lets the user pick images and adds them as train images of the selected page type. */
    private void addTrainImages()
    {
        // Needs a selected page and at least one classifier, since images are registered under a
        // classifier.
        if (selectedPage == null || project.getVisualClassifiers().isEmpty())
            return;
        JFileChooser fc = new JFileChooser();
        fc.setMultiSelectionEnabled(true);
        if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
            return;
        // New images go to the first classifier only; showTrainImages still lists the images of
        // every classifier.
        VisualClassifier vc = project.getVisualClassifiers().get(0);
        try {
            for (File f : fc.getSelectedFiles()) {
                // The file provider turns the chosen path into a local file; if that file already
                // sits at the target in the base folder, it is not copied onto itself.
                File local = fileProvider.prepare(this, f.getAbsolutePath()).get();
                File target = new File(project.getBaseDir(), local.getName());
                if (!target.equals(local))
                    Files.copy(local.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                // The image is stored by its file name, relative to the base folder, which is how
                // showTrainImages resolves it again.
                project.addTrainImage(vc, selectedPage.getClsId(), new VisualTrainImage(ImageRef.of(target.getName())));
            }
        } catch (Exception ex) {
            // The first failure ends the loop; files handled before it stay added, and the view
            // below is still refreshed.
            ErrorHandler.handleError(this, GuiConfig.getTransMsg("AddTrainImagesFailed", "ClassificationDesigner"), ex);
        }
        showTrainImages();
        // Repainted so the page labels show the classifier that now has images.
        documentTypes.repaint();
    }

    private void showTrainImages()
    {
        ThumbnailsView view = trainImages.getThumbnailsView();
        // Cleared first, so with no selected page the view is left empty.
        view.clear();
        if (selectedPage == null)
            return;
        for (VisualClassifier vc : project.getVisualClassifiers())
            for (VisualTrainImage ti : project.getTrainImages(vc, selectedPage.getClsId()))
                view.addPage(SampleImage.createPageWrapper(new File(project.getBaseDir(), ti.getImageRef().getImageRef())));
    }

    private void storeDocumentProperties()
    {
        if (selectedDocument != null) {
            selectedDocument.setMinPgCnt(documentProperties.getMin());
            selectedDocument.setMaxPgCnt(documentProperties.getMax());
        }
    }

    @Override
    public void pageSelected(CPage page)
    {
        // Must run before selectedDocument is reassigned; otherwise the limits typed for the
        // previous document would be lost or written to the new one.
        storeDocumentProperties();
        selectedPage = page;
        // Taken from the tree: the document node above the selected page.
        selectedDocument = documentTypes.getSelectedDocument();
        if (selectedDocument != null)
            documentProperties.set(selectedDocument.getMinPgCnt(), selectedDocument.getMaxPgCnt());
        documentProperties.setVisible(selectedDocument != null);
        showTrainImages();
    }

    @Override
    public void pageAdded(CPage page)
    {
        // The tree only needs repainting: the renderer rebuilds each label from the page and the
        // status model.
        documentTypes.repaint();
    }

    @Override
    public void pageDeleted(CPage page)
    {
        documentTypes.repaint();
    }

    @Override
    public void pageClsIdUpdated(String oldPageClsId, String newPageClsId, boolean page)
    {
        documentTypes.repaint();
    }

    @Override
    public void pageClsEnabledForClassifier(int index, CPage page, boolean value)
    {
        documentTypes.repaint();
    }
}
