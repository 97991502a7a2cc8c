package scanclient.gui.viewer;

import com.jidesoft.tooltip.BalloonTip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;

import scanclient.AppConfig;
import scanclient.ScanClientApp;
import scanclient.gui.actions.MoveNodesAction;
import scanclient.gui.actions.ContextActionManager;
import scanclient.gui.review.ReviewGUIUtils;
import scanclient.model.Document;

/**
 * The viewer of one document in the documents strip: its top panel with the actions button, and
 * the review status indicator with its tip.
 */
public class SingleDocViewer extends JComponent {
	private final MultiDocViewer mdv;
	private final Document document;

	protected Color borderColor2 = new Color(169, 191, 214);
	protected JPanel pnlTop = new JPanel(new BorderLayout());
	protected JButton cmdActions2 = new JButton();
	boolean dragging;
	BalloonTip statusTip;
	/** Whether the viewer shows that a drop lands in its document. */
	boolean dropLocationShown;

	public SingleDocViewer(MultiDocViewer mdv, Document document) {
		this.mdv = mdv;
		this.document = document;
		setLayout(new BorderLayout());
		pnlTop.setOpaque(false);
		pnlTop.add(cmdActions2, BorderLayout.LINE_END);
		add(pnlTop, BorderLayout.PAGE_START);
		add(new DocumentBackgroundPanel(this, new BorderLayout(), true, mdv), BorderLayout.CENTER);
		MouseAdapter mouseHandler = new DocumentMouseHandler(this, mdv);
		addMouseListener(mouseHandler);
		cmdActions2.addMouseListener(mouseHandler);
		addMouseMotionListener(new DragTrackingMotionListener(this));
		addMouseListener(new ViewerMouseForwarder(this));
		setTransferHandler(new PageTransferHandler(this, this, null));
	}

	public MultiDocViewer getMDV() {
		return mdv;
	}

	/** Aims the move at the point: what is dropped on the document goes after its pages. */
	void configureMoveActionForLocation(MoveNodesAction moveAction, Point location) {
		moveAction.setActionNode(document);
		moveAction.setIndex(-1);
	}

	void showDropLocationIndicator(MoveNodesAction moveAction) {
		dropLocationShown = true;
		repaint();
	}

	void clearDropLocationIndicator() {
		dropLocationShown = false;
		repaint();
	}

	/** Imports the dropped files into the document, after its pages. */
	void dragDrop(TransferHandler.TransferSupport support) throws Exception {
		if (!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			return;
		}
		List<File> files = (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
		ScanClientApp.getApplication().getView().importFiles(files.toArray(new File[0]), document, document.getChildCount());
	}

	/** Shows the review status tip while the mouse is over the status indicator. */
	void mouseMovedSDV(MouseEvent e) {
		Rectangle r = getReviewStatusIndicatorRect();
		if (r != null && r.contains(e.getPoint())) {
			if (statusTip == null) {
				showReviewStatusTip(r);
			}
		} else {
			hideReviewStatusTip();
		}
	}

	void mouseExitedSDV(MouseEvent e) {
		hideReviewStatusTip();
	}

	/** A click on the status indicator shows its tip again. */
	void mouseClickedSDV(MouseEvent e) {
		Rectangle r = getReviewStatusIndicatorRect();
		if (r != null && r.contains(e.getPoint()) && statusTip == null) {
			showReviewStatusTip(r);
		}
	}

	/**
	 * Selects the document on a click: with Ctrl it is added to the selection or taken out, with
	 * Shift the documents from the last one selected are, a right click keeps a selection that
	 * holds it; in sticky selection mode a click adds or takes out the document alone.
	 */
	void processSelection(boolean isControlDown, boolean isShiftDown, int buttonPressed) {
		ListSelectionModel docs = mdv.getDocsSelectionModel();
		int index = getIndex();
		boolean isCtrl = isControlDown && buttonPressed != MouseEvent.BUTTON3;
		boolean isShift = isShiftDown && buttonPressed != MouseEvent.BUTTON3;
		if (mdv.isStickySelectionMode() || isCtrl) {
			if (docs.isSelectedIndex(index)) {
				if (buttonPressed == MouseEvent.BUTTON1) {
					docs.removeSelectionInterval(index, index);
				}
			} else {
				docs.addSelectionInterval(index, index);
			}
		} else if (isShift) {
			docs.setSelectionInterval(index, docs.getLeadSelectionIndex());
		} else if (buttonPressed == MouseEvent.BUTTON1 || !docs.isSelectedIndex(index)) {
			docs.setSelectionInterval(index, index);
		}
	}

	/** The document's actions, then the selection mode and the viewer's options. */
	void showDocumentContextMenu(MouseEvent e) {
		JPopupMenu menu = ContextActionManager.getInstance().getDocumentLevelMenu(document);
		menu.add(new JSeparator());
		menu.add(new JCheckBoxMenuItem(mdv.getStickySelectionModeAction()));
		if (AppConfig.isOptionsMenuEnabled()) {
			menu.add(mdv.getOptionsMenu());
		}
		menu.show(e.getComponent(), e.getX(), e.getY());
	}

	public Document getDocument() {
		return document;
	}

	/** The position of the document among the documents of its batch. */
	public int getIndex() {
		return document.getLevelIndex();
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		Icon icon = ReviewGUIUtils.getMDVReviewStatusIconForNode(document);
		Rectangle r = getReviewStatusIndicatorRect();
		if (icon != null && r != null) {
			icon.paintIcon(this, g, r.x, r.y);
		}
		if (dropLocationShown) {
			g.setColor(borderColor2.darker());
			g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
		}
	}

	Rectangle getReviewStatusIndicatorRect() {
		Icon icon = ReviewGUIUtils.getMDVReviewStatusIconForNode(document);
		if (icon == null) {
			return null;
		}
		int x = getComponentOrientation() == ComponentOrientation.LEFT_TO_RIGHT
				? getWidth() - icon.getIconWidth() - 4 : 4;
		return new Rectangle(x, 4, icon.getIconWidth(), icon.getIconHeight());
	}

	void showReviewStatusTip(Rectangle r) {
		BalloonTip tip = ReviewGUIUtils.getTipForNode(document, this);
		if (tip == null) {
			return;
		}
		statusTip = tip;
		tip.show(pnlTop, r.x - tip.getPreferredSize().width, r.y + tip.getPreferredSize().height);
	}

	void hideReviewStatusTip() {
		if (statusTip == null) {
			return;
		}
		statusTip.hide();
		statusTip = null;
	}
}
