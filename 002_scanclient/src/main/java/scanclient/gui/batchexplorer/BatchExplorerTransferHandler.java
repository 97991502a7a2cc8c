/*
 * Drag and drop for the batch explorer tree: it exports the current selection as a node
 * transferable and accepts drops of either tree nodes or a file list from the desktop. For each
 * check and each drop, getMoveAction builds a MoveNodesAction for the offered data flavor.
 * canImport points that action at the drop location, asks isAvailable and isEnabled, and updates
 * the DnDIndicator. importData then runs the action, or hands files to the panel's importFiles.
 * exportDone clears the indicator, and the static initializer fills the string table before the
 * logger is created.
 */
package scanclient.gui.batchexplorer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

import scanclient.gui.actions.ContextActionManager;
import scanclient.gui.actions.MoveNodesAction;
import scanclient.gui.actions.MultipleNodeContext;
import scanclient.gui.dnd.WNodeTransferable;
import scanclient.gui.viewer.DnDIndicator;
import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Page;
import scanclient.model.WNode;
import scanclient.util.NativeUtils;

/**
 * <p>Title: BatchExplorerTransferHandler </p>
 * <p>Description: DnD functionality for move nodes on JTree - Using
 * TransferHandler helps us to move complex structured data without
 * too much hack</p>
 *
 * @see WNode
 */
public class BatchExplorerTransferHandler extends TransferHandler {

	private static Logger logger;

	/**
	 * Panel asked for the job count and used to import dropped files.
	 */
	private BatchExplorerPanel bep;

	/**
	 * Log messages and logger name, filled once by the static initializer and read by index.
	 */
	private static final String[] strings;

	/**
	 * Default constructor
	 * @param bep the panel that contains this
	 */
	public BatchExplorerTransferHandler(final BatchExplorerPanel bep) {
		this.bep = bep;
	}

	/**
	 * Drags out of the tree may move or copy; which one applies is decided per drop in
	 * getMoveAction and at drag start by the Ctrl key in createTransferable.
	 */
	public int getSourceActions(final JComponent c) {
		return TransferHandler.MOVE
				| TransferHandler.COPY;
	}

	public boolean canImport(final TransferHandler.TransferSupport support) {

		// only drops are supported (not clipboard paste)
		if (!support.isDrop()) {
			return false;
		}
		// File lists are tested first, so a transfer offering both a file list and a node flavor
		// is treated as a file import.
		if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			return canImportFiles(support);
		} else if (support
				.isDataFlavorSupported(WNodeTransferable.TreeNodesDataFlavor)
				|| support
						.isDataFlavorSupported(WNodeTransferable.PagesDataFlavor)) {
			return canImportNodes(support);
		}
		return true;
	}

	private boolean canImportNodes(
			final TransferHandler.TransferSupport support) {
		final MoveNodesAction mna = getMoveAction(support);
		final JTree.DropLocation dl =
				(JTree.DropLocation) support
						.getDropLocation();
		final JTree t = (JTree) support.getComponent();

		// no supported flavor
		if (mna == null) {
			DnDIndicator.getInstance().dndDragging(t, dl.getDropPoint(),
					false, false, 0, Object.class);
			return false;
		}
		final int nodeCount =
				mna.getSelection().size();
		final Class nodeClass =
				mna.getSelection().get(0).getClass();

		final boolean appendToEnd = true;
		final WNode selectedNode =
				(WNode) dl.getPath().getLastPathComponent();
		// The action needs the target node and child index before isAvailable and isEnabled can
		// judge the drop; a child index of -1 means the drop lands on the node itself rather than
		// between its children.
		mna.setIndex(dl.getChildIndex());
		mna.setActionNode(selectedNode);

		final boolean droppable =
				mna.isAvailable()
						&& mna.isEnabled();
		// Feedback is painted on every drag-over, including refused ones, showing whether a copy
		// is shown, the dragged node count and the class of the first dragged node.
		DnDIndicator.getInstance().dndDragging(t, dl.getDropPoint(),
				droppable, mna
						.isCopying(), nodeCount,
				nodeClass);

		return droppable;
	}

	private boolean canImportFiles(final TransferHandler.TransferSupport support) {

		// Forcing COPY makes the cursor show a copy, since dropped files are always added and
		// never moved.
		support.setDropAction(TransferHandler.COPY);
		final MoveNodesAction mna = getMoveAction(support);

		// no supported flavor
		if (mna == null) {
			return false;
		}
		final JTree t = (JTree) support.getComponent();
		// An empty tree has no node to drop onto, so the location checks below are skipped in that
		// case.
		if (((WNode) t.getModel().getRoot()).getChildCount() == 0) {

			// we only import when at least a job exists
			return bep.getJobsCount() > 0;
		}

		final JTree.DropLocation dl =
				(JTree.DropLocation) support
						.getDropLocation();
		final boolean appendToEnd =
				dl.getChildIndex() == -1;
		final WNode selectedNode =
				(WNode) dl.getPath().getLastPathComponent();

		mna.setIndex(dl.getChildIndex());
		mna.setActionNode(selectedNode);

		return mna.isAvailable()
				&& mna.isEnabled();
	}

	private MoveNodesAction getMoveAction(final TransferSupport support) {

		// importing files is copy only
		if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			// The file action starts with a context holding no nodes and only learns its target
			// later through setIndex and setActionNode; moving is off and copying is on.
			final MultipleNodeContext mnc = new MultipleNodeContext(null);
			final MoveNodesAction ma = new MoveNodesAction(mnc);
			ma.setMovingNodes(false);
			ma.setCopying(true);
			return ma;
		} else if (support
				.isDataFlavorSupported(WNodeTransferable.TreeNodesDataFlavor)
				|| support
						.isDataFlavorSupported(WNodeTransferable.PagesDataFlavor)) {
			// The dragged node array is wrapped as the context's list; Arrays.asList gives a
			// fixed-size view backed by that array.
			final List selectedNodes =
					Arrays.asList(getTransferableNodes(support));
			MultipleNodeContext mnc =
					new MultipleNodeContext(selectedNodes);
			MoveNodesAction ma = new MoveNodesAction(mnc);
			ma.setMovingNodes(true);
			// Node drops copy only when the drop action is COPY, otherwise they move.
			ma.setCopying(support.getDropAction() == TransferHandler.COPY);
			return ma;
		}
		return null;
	}

	private int getTransferableNodeLevel(final TransferSupport support) {
		final WNode[] transferedNodes = getTransferableNodes(support);
		if ((transferedNodes == null)
				|| (transferedNodes.length == 0)) {
			return -1;
		}
		return transferedNodes[0].getLevel();
	}

	private WNode[] getTransferableNodes(final TransferSupport support) {
		WNode[] nodes = new WNode[0];
		try {
			// The pages flavor wins when offered; otherwise the tree-nodes flavor is read.
			if (support
					.isDataFlavorSupported(WNodeTransferable.PagesDataFlavor)) {
				nodes =
						(WNode[]) support
								.getTransferable()
								.getTransferData(
										WNodeTransferable.PagesDataFlavor);
			} else {
				nodes =
						(WNode[]) support.getTransferable()
								.getTransferData(
										WNodeTransferable.TreeNodesDataFlavor);
			}
		} catch (final java.awt.datatransfer.UnsupportedFlavorException e) {
			// On failure the empty array set above is returned, so callers see zero nodes.
			e.printStackTrace();
		} catch (final java.io.IOException e) {
			e.printStackTrace();
		}
		return nodes;
	}

	protected java.awt.datatransfer.Transferable createTransferable(
			final JComponent c) {
		logger.debug(strings[2] + c.getName());
		// Built on the global ContextActionManager, so the exported nodes come from its current
		// selection, not from the component c.
		final MoveNodesAction mna =
				new MoveNodesAction(ContextActionManager.getInstance());
		mna.setMovingNodes(true);
		// Copy versus move is fixed here, at drag start, from the Ctrl key state.
		mna.setCopying(NativeUtils.isCtrlPressed());
		if (!mna.isAvailable() || !mna.isEnabled()) {
			// A null transferable cancels the drag.
			return null;
		}

		return new WNodeTransferable(mna.getSelection());
	}

	public boolean importData(final TransferHandler.TransferSupport support) {
		logger.debug(strings[3]);

		if (support
				.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			return importFiles(support);
		} else if (support
				.isDataFlavorSupported(WNodeTransferable.TreeNodesDataFlavor)
				|| support
						.isDataFlavorSupported(WNodeTransferable.PagesDataFlavor)) {
			return importNodes(support);
		}
		return false;
	}

	private boolean importNodes(final TransferHandler.TransferSupport support) {
		// importData only calls this for node flavors, so getMoveAction returns an action here.
		final MoveNodesAction mna = getMoveAction(support);

		final JTree.DropLocation dl =
				(JTree.DropLocation) support
						.getDropLocation();
		final JTree t = (JTree) support.getComponent();
		TreePath[] draggedPaths = null;
		final int nodeCount = getTransferableNodes(support).length;

		final boolean appendToEnd =
				dl.getChildIndex() == -1;
		final WNode selectedNode =
				(WNode) dl.getPath().getLastPathComponent();
		// Same target setup as canImportNodes; availability is checked again at drop time before
		// actionPerformed carries out the move or copy.
		mna.setIndex(dl.getChildIndex());
		mna.setActionNode(selectedNode);

		if (mna.isAvailable() && mna.isEnabled()) {
			mna.actionPerformed(null);
		} else {
			return false;
		}
		return true;
	}

	private boolean contains(final WNode[] nodes, final WNode node) {
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i].equals(node)) {
				return true;
			}
		}
		return false;
	}

	private boolean importFiles(final TransferHandler.TransferSupport support) {

		try {
			final java.util.List files =
					(java.util.List) support.getTransferable()
							.getTransferData(DataFlavor.javaFileListFlavor);
			final JTree t = (JTree) support.getComponent();
			// With an empty tree the files go to the panel with no document and index 0.
			if (((WNode) t.getModel().getRoot()).getChildCount() == 0) {
				return bep.importFiles(files, null, 0);
			}
			final JTree.DropLocation dl =
					(JTree.DropLocation) support
							.getDropLocation();
			final boolean appendToEnd =
					dl.getChildIndex() == -1;
			TreePath tp = dl.getPath();
			int index = -1;
			Document document = null;
			// Dropping onto a node picks the insertion point: onto a page at index 2 of its
			// document gives index 3, right after it; onto a document gives index 0, its start;
			// onto an empty batch first creates default nodes, then uses the first document at
			// index 0. Any other target leaves document null and the import is refused.
			if (appendToEnd) {
				final WNode selectedNode =
						(WNode) tp.getLastPathComponent();
				if (selectedNode instanceof Page) {
					document =
							((Page) selectedNode)
									.getParentOfClass(Document.class);
					index =
							document
									.getIndex((Page) selectedNode) + 1;
				} else if (selectedNode instanceof Document) {
					index = 0;
					document = (Document) selectedNode;
				} else if (selectedNode instanceof Batch
						&& selectedNode.getChildCount() == 0) {

					// create the default empty nodes and import into the first document
					Batch batch = (Batch) selectedNode;
					batch.getJob().createDefaultEmptyNodes(batch);
					document = batch.getDocuments().get(0);
					index = 0;
				}
			} else {
				final WNode selectedNode =
						(WNode) tp.getLastPathComponent();
				// A drop between children is only accepted under a document; the child index is
				// then the insertion slot among its pages.
				if (!(selectedNode instanceof Document)) {
					return false;
				}
				document = (Document) selectedNode;
				index = dl.getChildIndex();
			}
			if (document != null) {
				return bep.importFiles(files, document, index);
			} else {
				return false;
			}
		} catch (final java.awt.datatransfer.UnsupportedFlavorException ufe) {
			logger
				.warn(
						strings[0],
						ufe);
		} catch (final java.io.IOException ioe) {
			logger
				.warn(
						strings[0],
						ioe);
		}
		return true;
	}

	protected void exportDone(final JComponent c,
			final Transferable t,
			final int i) {
		// Runs when the drag ends, whether dropped or cancelled, to remove the drag indicator.
		DnDIndicator.getInstance().dndCompleted();
	}

	// decodes the string table in two blocks, each chunk prefixed by its length
	static {
		// Reads each encoded block as a run of chunks, the first chunk's length set per block and
		// each later length taken from the character just before that chunk. Every character is
		// XORed with key ^ a mask picked by its position modulo 7, and results are stored in
		// decoded in order. Two blocks are read, each with its own key and first length.
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u001b';
		int position = -1;
		int key = 1;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 253;
						break;
					case 1:
						mask = 19;
						break;
					case 2:
						mask = 163;
						break;
					case 3:
						mask = 194;
						break;
					case 4:
						mask = 9;
						break;
					case 5:
						mask = 152;
						break;
					default:
						mask = 19;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			// Moves past the chunk; if text remains, the character at the new position is the next
			// chunk length, and the position++ at the loop top then skips over it.
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			chunkLength = '(';
			position = -1;
			key = 153;
			lastBlock = true;
		}
		strings = decoded;
		// The logger must be created after the table is filled, since its name is strings[1].
		logger = Logger.getLogger(strings[1]);
	}
}
