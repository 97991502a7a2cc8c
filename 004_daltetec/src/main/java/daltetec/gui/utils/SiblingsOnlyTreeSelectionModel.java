package daltetec.gui.utils;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Class used by JTree to make only siblings selectable.
 * 
 */
public class SiblingsOnlyTreeSelectionModel extends DefaultTreeSelectionModel {
	public SiblingsOnlyTreeSelectionModel() {
		// Contiguous mode makes the base class consult arePathsContiguous and canPathsBeAdded.
		// insureRowContinuity is disabled below, so siblings need not be adjacent rows.
		setSelectionMode(TreeSelectionModel.CONTIGUOUS_TREE_SELECTION);
	}
	
	@Override
    protected boolean canPathsBeAdded(TreePath[] paths) {
		if( paths == null || paths.length == 0 )
			return true;
		
		// get first selected path
		TreePath[] selPaths = getSelectionPaths();
		// New paths must share the parent of the first selected node, compared by identity. Nodes
		// whose parent is null match each other.
		if( selPaths != null && selPaths.length > 0) {
			TreePath selPath = selPaths[0];
			
			// get its parent
			TreeNode node = (TreeNode) selPath.getLastPathComponent();
			TreeNode selParent = node.getParent();
			
			// check if all input paths have the same parent node
			// if yes return true, else false
			
			for( TreePath path : paths ) {
				TreeNode parent = ((TreeNode)path.getLastPathComponent()).getParent();
				if( selParent != parent )
					return false;
			}
			
			return true;
		} else
			return arePathsContiguous(paths);
    }

	@Override
    protected boolean arePathsContiguous(TreePath[] paths) {
		// Zero or one path always passes. Each last path component must be a TreeNode, or the cast
		// throws.
		if( paths == null || paths.length < 2 )
			return true;

		// check that input paths have the same parent given the first one
		TreeNode parent = ((TreeNode)paths[0].getLastPathComponent()).getParent();
		
		for(int i=1; i<paths.length; ++i ) {
			TreeNode iparent = ((TreeNode)paths[i].getLastPathComponent()).getParent();
			if( parent != iparent )
				return false;
		}		
	    return true;
    }

	@Override
	protected void insureRowContinuity() {
		// we actually want to allow non-contiguous selections
	}

}
