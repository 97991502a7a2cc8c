package scanclient.gui.batchexplorer;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * The batch tree: a tree that keeps the row under the mouse (its hover path) for the renderer to
 * highlight, and opens or closes all its rows at once.
 */
public class MyTree extends JTree {
    private TreePath hoverPath;

    public TreePath getHoverPath() {
        return hoverPath;
    }

    public void setHoverPath(TreePath hoverPath) {
        this.hoverPath = hoverPath;
    }

    /** Whether the row of the path is the one under the mouse. */
    public boolean isHovered(TreePath path) {
        return hoverPath != null && hoverPath.equals(path);
    }

    public void expandAll() {
        for (int row = 0; row < getRowCount(); row++) {
            expandRow(row);
        }
    }

    public void collapseAll() {
        for (int row = getRowCount() - 1; row >= 0; row--) {
            collapseRow(row);
        }
    }
}
