/*
 * Keeps the review panel in step with the batch tree: on each selection change it collects the
 * last node of every selected path and passes that list to the panel, an empty list when nothing
 * is selected.
 */
package scanclient;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import scanclient.model.WNode;

class ReviewSelectionUpdater implements TreeSelectionListener {

    final ScanClientView view;

    ReviewSelectionUpdater(ScanClientView view) {
        this.view = view;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        List<WNode> selection = new ArrayList<>();
        TreePath[] paths = view.bep.getTree().getSelectionPaths();
        // an empty tree selection yields null
        if (paths != null) {
            for (TreePath path : paths) {
                // Each path's last component is cast to WNode, so every node in the tree must be
                // one.
                selection.add((WNode) path.getLastPathComponent());
            }
        }
        view.reviewPanel.setCurrentSelection(selection);
    }

}
