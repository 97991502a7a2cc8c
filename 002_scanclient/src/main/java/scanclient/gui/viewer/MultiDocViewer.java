package scanclient.gui.viewer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import scanclient.ScanClientApp;
import scanclient.ScanClientView;
import scanclient.gui.actions.ContextActionManager;
import scanclient.gui.theme.ThemeManager;
import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Folder;
import scanclient.model.Page;

import daltetec.gui.GuiConfig;

/**
 * The current batch as a strip of viewers: one for each folder, holding the viewers of its
 * documents, and one for each document outside a folder. Folders, documents and pages each have
 * a selection model, indexed by a node's place among the batch's nodes of its kind; a settled
 * selection of folders clears that of documents and the other way round, and a change of the
 * page selection clears both. In sticky selection mode a click adds a node to the selection or
 * takes it out, and a read-only viewer shows no menus.
 */
public class MultiDocViewer extends JComponent {
	private final ViewerListSelectionModel foldersSelectionModel = new ViewerListSelectionModel();
	private final ViewerListSelectionModel docsSelectionModel = new ViewerListSelectionModel();
	private final ViewerListSelectionModel pagesSelectionModel = new ViewerListSelectionModel();
	private final List<FolderViewer> folderViewers = new ArrayList<FolderViewer>();
	private final List<SingleDocViewer> docViewers = new ArrayList<SingleDocViewer>();
	private final JPanel content = new JPanel(new MDLayout());
	private final JScrollPane scroller = new JScrollPane(content);
	private final Action stickySelectionModeAction;
	private Batch batch;
	private boolean readOnly;
	private boolean stickySelectionMode;

	public MultiDocViewer() {
		setLayout(new BorderLayout());
		add(scroller, BorderLayout.CENTER);
		setTransferHandler(new PageTransferHandler(this, null, null));
		SelectionMuteFlag muteFld = new SelectionMuteFlag(this);
		SelectionMuteFlag muteDocs = new SelectionMuteFlag(this);
		pagesSelectionModel.addListSelectionListener(new PageSelectionListener(this));
		docsSelectionModel.addListSelectionListener(new DocumentSelectionListener(this, muteFld, muteDocs));
		foldersSelectionModel.addListSelectionListener(new FolderSelectionListener(this, muteDocs, muteFld));
		content.addMouseListener(new ContentPopupMouseListener(this));
		stickySelectionModeAction = new AbstractAction(getTransMsg("stickySelectionMode")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				stickySelectionMode = !stickySelectionMode;
				putValue(SELECTED_KEY, stickySelectionMode);
			}
		};
		stickySelectionModeAction.putValue(Action.SELECTED_KEY, false);
	}

	private static String getTransMsg(String key) {
		return GuiConfig.getTransMsg(key, MultiDocViewer.class.getSimpleName());
	}

	/** Builds the viewers anew for the batch that the main window shows. */
	public void refresh() {
		ScanClientView view = ScanClientApp.getApplication().getView();
		batch = view != null ? view.getCurrentBatch() : null;
		content.removeAll();
		folderViewers.clear();
		docViewers.clear();
		if (batch != null) {
			boolean dark = ThemeManager.getInstance().getCurrentTheme().isDark();
			for (Folder folder : batch.getFolders()) {
				FolderViewer fv = new FolderViewer(this, folder, dark);
				fv.updateCaption();
				folderViewers.add(fv);
				content.add(fv);
			}
			for (Document document : batch.getDocuments()) {
				SingleDocViewer sdv = new SingleDocViewer(this, document);
				docViewers.add(sdv);
				int folder = document.getParent() instanceof Folder ? ((Folder) document.getParent()).getLevelIndex() : -1;
				(folder >= 0 && folder < folderViewers.size() ? folderViewers.get(folder) : content).add(sdv);
			}
		}
		content.revalidate();
		repaint();
	}

	/** Scrolls to the last document. */
	public void scrollToEnd() {
		content.validate();
		content.scrollRectToVisible(new java.awt.Rectangle(0, content.getHeight() - 1, 1, 1));
	}

	public ViewerListSelectionModel getFoldersSelectionModel() {
		return foldersSelectionModel;
	}

	public ViewerListSelectionModel getDocsSelectionModel() {
		return docsSelectionModel;
	}

	public ViewerListSelectionModel getPagesSelectionModel() {
		return pagesSelectionModel;
	}

	/** The pages selected, in the batch's order. */
	public Page[] getSelectedPages() {
		List<Page> selected = new ArrayList<Page>();
		if (batch != null) {
			List<Page> pages = batch.getPages();
			for (int i = 0; i < pages.size(); i++) {
				if (pagesSelectionModel.isSelectedIndex(i)) {
					selected.add(pages.get(i));
				}
			}
		}
		return selected.toArray(new Page[0]);
	}

	/** The viewer of the batch's n-th document, null when there is none. */
	public SingleDocViewer getNthSDV(int n) {
		return n >= 0 && n < docViewers.size() ? docViewers.get(n) : null;
	}

	/** The viewer of the batch's n-th folder, null when there is none. */
	public FolderViewer getNthFV(int n) {
		return n >= 0 && n < folderViewers.size() ? folderViewers.get(n) : null;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isStickySelectionMode() {
		return stickySelectionMode;
	}

	public Action getStickySelectionModeAction() {
		return stickySelectionModeAction;
	}

	/** The viewer's options: whether the pages show their annotations. */
	public JMenu getOptionsMenu() {
		JMenu menu = new JMenu(getTransMsg("options"));
		ScanClientView view = ScanClientApp.getApplication().getView();
		JCheckBoxMenuItem annotations = new JCheckBoxMenuItem(getTransMsg("showAnnotations"), view.isMultidocDisplaysAnnotations());
		annotations.addActionListener(e -> {
			view.setMultidocDisplaysAnnotations(annotations.isSelected());
			repaint();
		});
		menu.add(annotations);
		return menu;
	}

	/** The menu of the batch where no node is under the mouse: its actions when empty, else the selection mode and options. */
	void showActionsMenu(MouseEvent e) {
		if (readOnly || batch == null) {
			return;
		}
		JPopupMenu menu = batch.getChildCount() == 0 ? ContextActionManager.getInstance().getEmptyBatchMenu(batch) : new JPopupMenu();
		if (menu.getComponentCount() > 0) {
			menu.addSeparator();
		}
		menu.add(new JCheckBoxMenuItem(stickySelectionModeAction));
		menu.add(getOptionsMenu());
		menu.show(e.getComponent(), e.getX(), e.getY());
	}
}
