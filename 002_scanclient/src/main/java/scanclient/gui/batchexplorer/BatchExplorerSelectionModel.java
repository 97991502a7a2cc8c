package scanclient.gui.batchexplorer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import scanclient.model.Batch;
import scanclient.model.Job;
import scanclient.model.WNode;

public class BatchExplorerSelectionModel extends DefaultTreeSelectionModel {
	
	// disable default multiple level node selection
	// by removing those with different depths from the lead selected node

	private boolean muteListeners = false; // ignores selection changes while the selection is cleared
	
	// filter method used by all the selection methods overridden below
	private TreePath[] removeIncompatiblePaths(TreePath[] paths) {
		TreePath[] originalPaths = paths;
		List newPaths = null;
		TreePath leadPath = getLeadSelectionPath();

		if (leadPath != null && paths != null) {

			// First, remove all nodes with a different depth from the lead node
			List samePathLength = new ArrayList();
			for (int i = 0; i < paths.length; i++) {
				if (paths[i].getPathCount() == leadPath.getPathCount()) {
					samePathLength.add(paths[i]);
				}
			}
			paths = (TreePath[]) samePathLength.toArray(new TreePath[0]);

			// if jobs or batches are involved, keep the last node only
			if (paths.length > 1) {
				Object lastNode = paths[paths.length - 1].getLastPathComponent();
				if (lastNode instanceof Job || lastNode instanceof Batch) {
					paths = new TreePath[] { paths[paths.length - 1] };
				}
			}

			// Second, filter out the nodes that belong to a different batch
			// than the lead node.
			Batch batch = ((WNode) leadPath.getLastPathComponent())
					.getBatch();

			newPaths = new ArrayList(Arrays.asList(paths));
			ListIterator it = newPaths.listIterator();
			while (it.hasNext()) {
				WNode node = (WNode) ((TreePath) it.next()).getLastPathComponent();
				if (!node.getBatch().equals(batch)) {
					it.remove();
				}
			}

		}

		// Now patchwork to avoid empty selection when shouldn't be.

		if (newPaths == null) {
			return paths;
		} else {
			paths = (TreePath[]) newPaths.toArray(new TreePath[0]);
			if (paths.length == 0 && originalPaths.length > 0) {
				muteListeners = true;    // set a flag to avoid re-entrance
				clearSelection();
				muteListeners = false;

				// keep only the last of the requested paths
				return new TreePath[] { originalPaths[originalPaths.length - 1] };

			} else {
				return paths;
			}
		}
	}

	@Override
	public void addSelectionPath(TreePath paths) {
		if (muteListeners) {
			return;
		}
		super.addSelectionPath(removeIncompatiblePaths(new TreePath[] { paths })[0]);
	}

	@Override
	public void setSelectionPaths(TreePath[] paths) {
		if (muteListeners) {
			return;
		}
		super.setSelectionPaths(removeIncompatiblePaths(paths));
	}

	@Override
	public void addSelectionPaths(TreePath[] paths) {
		if (muteListeners) {
			return;
		}
		super.addSelectionPaths(removeIncompatiblePaths(paths));
	}
}
