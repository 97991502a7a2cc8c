/*
 * Swing transfer handler for the page viewer's drag and drop. It exports the multi-document
 * viewer's selected pages as a PageTransferable, and it accepts drops of pages, tree nodes and
 * files. Both canImport and importData build a MoveNodesAction through getMoveAction and let the
 * viewer configure it for the drop point. canImport uses that action to show or clear the drop
 * indicator and the shared DnDIndicator. importData runs the action, hands the drop to the viewer,
 * or imports files when no viewer is attached. A DropTargetListener added once to the source's
 * drop target clears the indicator when a drag exits or drops.
 */
package scanclient.gui.viewer;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.TooManyListenersException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import scanclient.AppConfig;
import scanclient.ScanClientApp;
import scanclient.gui.actions.ContextActionManager;
import scanclient.gui.actions.MoveNodesAction;
import scanclient.gui.actions.MultipleNodeContext;
import scanclient.gui.dnd.WNodeTransferable;
import scanclient.model.Page;
import scanclient.model.WNode;
import scanclient.util.NativeUtils;

public class PageTransferHandler extends TransferHandler {

	/**
	 * May be null, for example for a handler on a MultiDocViewer that shows no page panel;
	 * canImport and importData branch on that.
	 */
	private SingleDocViewer viewer;

	/**
	 * Component the handler serves; drop points arrive in its coordinates and are converted to the
	 * viewer's when the two differ.
	 */
	private JComponent source;

	public PageTransferHandler(JComponent source, SingleDocViewer viewer,
			Page page) {
		super();
		this.viewer = viewer;
		this.source = source;
	}

	@Override
	public int getSourceActions(JComponent c) {
		return COPY | MOVE;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		// Returning null refuses the drag, so pages cannot be dragged in sticky selection mode or
		// when the move action would be unavailable or disabled.
		if (viewer.getMDV().isStickySelectionMode()) {
			return null;
		}
		MoveNodesAction moveAction = new MoveNodesAction(
				ContextActionManager.getInstance());
		moveAction.setMovingNodes(true);
		// Holding Ctrl when the drag starts makes it a copy instead of a move.
		moveAction.setCopying(NativeUtils.isCtrlPressed());
		if (!moveAction.isAvailable()) {
			return null;
		}
		if (!moveAction.isEnabled()) {
			return null;
		}

		Page[] selected = viewer.getMDV().getSelectedPages();
		return new PageTransferable(selected);
	}

	/**
	 * Created lazily on the first eligible canImport call and kept, so the listener is registered
	 * on the drop target only once.
	 */
	DropTargetListener dropTargetListener = null;

	@Override
	public boolean canImport(TransferSupport support) {
		boolean canFiles = support
				.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
		if (canFiles) {
			if (AppConfig.isFileDropDisabled()) {
				return false;
			}
			// File drops are always forced to a copy.
			support.setDropAction(COPY);
		}
		// Null when the transfer offers neither files nor node flavors; when files are offered it
		// is a non-moving copy action.
		MoveNodesAction moveAction = getMoveAction(support);
		// With no viewer, a file drop on a MultiDocViewer is accepted when there is no current
		// batch but at least one job exists, or when the current batch is empty and the action
		// allows it. Other cases fall through and are rejected by the file check further down.
		if (viewer == null && source instanceof MultiDocViewer && canFiles) {
			// dropping files while no page panel is shown
			if (ScanClientApp.getApplication().getView().getCurrentBatch() == null) {
				return ScanClientApp.getApplication().getView().getJobs().size() > 0;
			}
			if (ScanClientApp.getApplication().getView().getCurrentBatch().getChildCount() == 0) {
				return moveAction.isAvailable() && moveAction.isEnabled();
			}
		}
		if (viewer != null && viewer.getMDV() != null
				&& !viewer.getMDV().isReadOnly()) {
			if (support.isDataFlavorSupported(PageTransferable.pdf)
					|| canFiles) {
				if (dropTargetListener == null) {
					try {
						dropTargetListener = new DropTargetListener() {

							@Override
							public void dragEnter(DropTargetDragEvent event) {

							}

							@Override
							public void dragOver(DropTargetDragEvent event) {

							}

							@Override
							public void dropActionChanged(
									DropTargetDragEvent event) {
							}

							@Override
							public void dragExit(DropTargetEvent event) {
								if (viewer != null) {
									viewer.clearDropLocationIndicator();
								}
							}

							@Override
							public void drop(DropTargetDropEvent event) {
								if (viewer != null) {
									viewer.clearDropLocationIndicator();
								}
							}
						};

						source.getDropTarget().addDropTargetListener(
								dropTargetListener);
					} catch (TooManyListenersException ex) {
						ex.printStackTrace();
						Logger.getLogger(PageTransferHandler.class.getName())
								.log(Level.SEVERE, null, ex);
					}
				}
				TransferHandler.DropLocation dropLocation = support
						.getDropLocation();
				Point location2Place = new Point(dropLocation.getDropPoint());
				// The handler may sit on a component other than the viewer, so the point is mapped
				// into viewer coordinates before the viewer picks the insert position.
				if (!source.equals(viewer)) {
					location2Place = SwingUtilities.convertPoint(source,
							dropLocation.getDropPoint(), viewer);

				}
				viewer.configureMoveActionForLocation(moveAction, location2Place);
				boolean dragSupported = false;
				if ((moveAction.isAvailable()) && (moveAction.isEnabled())) {
					dragSupported = true;
				}

				if (dragSupported) {
					viewer.showDropLocationIndicator(moveAction);
				} else {
					viewer.clearDropLocationIndicator();
				}
				if (moveAction.isMovingNodes()) {
					// Falls back to a count of one page when the dragged page array cannot be
					// read.
					int number2add = 1;
					try {
						number2add = ((Page[]) support.getTransferable()
								.getTransferData(PageTransferable.pdf)).length;
					} catch (Exception e) {
						e.printStackTrace();
					}
					DnDIndicator indc = DnDIndicator.getInstance();
					indc.dndDragging((JComponent) support.getComponent(),
							dropLocation.getDropPoint(), dragSupported,
							moveAction.isCopying(), number2add,
							Page.class);

				}
				return dragSupported;
			}
			return false;
		}
		// Files are rejected when there is no editable viewer.
		if (canFiles) {
			return false;
		}
		// Node drags that reach this point are never accepted; the indicator is only updated with
		// dragSupported false, the node count and the first node's class.
		WNode[] nodes = null;
		try {
			if (support
					.isDataFlavorSupported(WNodeTransferable.PagesDataFlavor)) {
				nodes = ((WNode[]) support.getTransferable().getTransferData(
						WNodeTransferable.PagesDataFlavor));
			} else if (support
					.isDataFlavorSupported(WNodeTransferable.TreeNodesDataFlavor)) {
				nodes = ((WNode[]) support.getTransferable().getTransferData(
						WNodeTransferable.TreeNodesDataFlavor));

			}
			if (nodes != null && nodes.length > 0) {
				DnDIndicator indc = DnDIndicator.getInstance();
				indc.dndDragging((JComponent) support.getComponent(), support.getDropLocation().getDropPoint(), false, moveAction.isCopying(), nodes.length, nodes[0].getClass());
			}

		} catch (UnsupportedFlavorException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns null when neither file nor node flavors are offered. File drops get a context with
	 * no nodes and copy without moving. Node drops move the dragged nodes and copy only when the
	 * drop action is COPY. Either kind targets the current batch with index -1 until the viewer
	 * adjusts it.
	 */
	private MoveNodesAction getMoveAction(TransferSupport support) {
		MoveNodesAction moveAction = null;
		if (support
				.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			// is files transferhandler
			MultipleNodeContext context = new MultipleNodeContext(null);

			moveAction = new MoveNodesAction(context);

			moveAction.setMovingNodes(false);
			moveAction.setCopying(true);
		} else {
			if (support
					.isDataFlavorSupported(WNodeTransferable.TreeNodesDataFlavor)
					|| support
							.isDataFlavorSupported(WNodeTransferable.PagesDataFlavor)) {

				List<WNode> nodes = Arrays
						.asList(getTransferableNodes(support));
				MultipleNodeContext context = new MultipleNodeContext(nodes);

				moveAction = new MoveNodesAction(context);

				moveAction.setMovingNodes(true);
				moveAction.setCopying(support.getDropAction() == COPY);
			}
		}
		if (moveAction != null) {
			moveAction.setActionNode(ScanClientApp.getApplication().getView().getCurrentBatch());

			moveAction.setIndex(-1);

		}

		return moveAction;
	}

	/**
	 * Prefers the pages flavor over the tree-nodes flavor, and returns an empty array if the data
	 * cannot be read.
	 */
	private WNode[] getTransferableNodes(TransferSupport support) {
		WNode[] nodes = new WNode[]{};
		try {
			if (support
					.isDataFlavorSupported(WNodeTransferable.PagesDataFlavor)) {
				nodes = ((WNode[]) support.getTransferable().getTransferData(
						WNodeTransferable.PagesDataFlavor));
			} else {
				nodes = ((WNode[]) support.getTransferable().getTransferData(
						WNodeTransferable.TreeNodesDataFlavor));
			}
		} catch (UnsupportedFlavorException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return nodes;
	}

	@Override
	protected void exportDone(JComponent source, Transferable data, int action) {
		// Runs when a drag started here ends, whatever the outcome, so the viewer's indicator and
		// the DnDIndicator are reset.
		viewer.clearDropLocationIndicator();

		DnDIndicator indc = DnDIndicator.getInstance();
		indc.dndCompleted();

	}

	@Override
	public boolean importData(TransferSupport support) {
		try {
			if (viewer != null) {
				MoveNodesAction moveAction = getMoveAction(support);
				TransferHandler.DropLocation dropLocation = support
						.getDropLocation();

				Point location2Place = new Point(dropLocation.getDropPoint());
				if (!source.equals(viewer)) {
					location2Place = SwingUtilities.convertPoint(source,
							dropLocation.getDropPoint(), viewer);

				}
				viewer.configureMoveActionForLocation(moveAction, location2Place);
				// Node moves run through the configured action; other drops, such as files, go to
				// the viewer's own dragDrop.
				if (moveAction.isMovingNodes()) {
					moveAction.actionPerformed(null);
					return true;
				}
				viewer.dragDrop(support);
				return true;
			} else {
				//import files
				if (!(source instanceof MultiDocViewer)) {
					return true;
				}
				if (!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					return true;
				}
				List<File> list = (List<File>) support.getTransferable().getTransferData(
						DataFlavor.javaFileListFlavor);
				File[] files = new File[list.size()];
				list.toArray(files);
				ScanClientApp.getApplication().getView().importFiles(files, null, 0);
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

}
