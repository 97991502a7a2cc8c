package scanclient.gui.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.tree.TreeNode;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.model.Batch;
import scanclient.model.WNode;

import daltetec.gui.WaitDialog;

/**
 * Duplicates the selected nodes (all of one parent): the copies follow the last selected node
 * under the same parent, with or without the index data as the user chooses, and the batch is
 * saved.
 */
public abstract class DuplicateNodesAction extends AbstractContextAction
{
	private static final Logger logger = Logger.getLogger(DuplicateNodesAction.class);

	protected DuplicateNodesAction(ContextProvider contextProvider)
	{
		super(contextProvider);
	}

	/** Some nodes are selected, none a batch, all children of one parent. */
	@Override
	public boolean isContextActionEnabled()
	{
		List<WNode> selection = getSelection();
		if (selection.isEmpty())
			return false;
		TreeNode parent = selection.get(0).getParent();
		for (WNode node : selection) {
			if (node instanceof Batch || node.getParent() == null || node.getParent() != parent)
				return false;
		}
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (!isContextActionEnabled())
			return;
		List<WNode> selection = new ArrayList<WNode>(getSelection());
		WNode receivingNode = (WNode) selection.get(0).getParent();
		Batch batch = selection.get(0).getBatch();
		int insertIdx = 0;
		for (WNode node : selection)
			insertIdx = Math.max(insertIdx, receivingNode.getIndex(node) + 1);
		boolean keepIndexData = JOptionPane.showConfirmDialog(AppConfig.getMainFrame(), getTransMsg("keepIndexData"),
				AppConfig.getDialogTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
		ArrayList<WNode> duplicated = new ArrayList<WNode>();
		try {
			WaitDialog.displayEDT(new NodesDuplicator(insertIdx, selection, keepIndexData, batch, receivingNode, duplicated),
					AppConfig.getMainFrame(), getTransMsg("duplicating"), null, true);
			WaitDialog.displayEDT(new BatchSaver(batch), AppConfig.getMainFrame(), getTransMsg("saving"), null, true);
		} catch (Exception ex) {
			logger.error("Duplicating the nodes failed", ex);
		}
	}
}
