package scanclient.gui.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreeNode;

import org.apache.log4j.Logger;

import com.miriria.gui.GuiPermission;
import com.miriria.tc.model.object.ActionType;

import scanclient.AppConfig;
import scanclient.gui.model.UserPermissions;
import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.WNode;

import daltetec.gui.WaitDialog;

/**
 * Merges the selected documents (two or more of one parent) into the first of them: the pages of
 * the others follow its own, in their order, and the emptied documents go; the batch is saved.
 */
public class MergeSelectedDocumentsAction extends AbstractContextAction
{
	private static final Logger logger = Logger.getLogger(MergeSelectedDocumentsAction.class);

	public MergeSelectedDocumentsAction(ContextProvider contextProvider)
	{
		super(contextProvider);
	}

	@Override
	protected String getI18NKey()
	{
		return "mergeDocuments";
	}

	@Override
	public ActionType getActionType()
	{
		return ActionType.MergeDocuments;
	}

	/** The kind of node this action merges. */
	protected Class<? extends WNode> getMergedNodeClass()
	{
		return Document.class;
	}

	/** The nodes to merge, the first receiving the others' children: the selection, when all of the merged kind. */
	protected List<WNode> getNodesToBeMerged()
	{
		List<WNode> result = new ArrayList<WNode>();
		for (WNode node : getSelection()) {
			if (!getMergedNodeClass().isInstance(node))
				return new ArrayList<WNode>();
			result.add(node);
		}
		return result;
	}

	@Override
	public boolean isContextActionEnabled()
	{
		List<WNode> nodes = getNodesToBeMerged();
		if (nodes.size() < 2)
			return false;
		TreeNode parent = nodes.get(0).getParent();
		for (WNode node : nodes) {
			if (node.getParent() == null || node.getParent() != parent)
				return false;
		}
		return true;
	}

	@Override
	public boolean isAvailable()
	{
		return UserPermissions.getInstance().isAllowed(GuiPermission.MERGE_DOCS);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (!isContextActionEnabled())
			return;
		List<WNode> nodes = getNodesToBeMerged();
		merge(nodes);
		Batch batch = nodes.get(0).getBatch();
		try {
			WaitDialog.displayEDT(new BatchSaver(batch), AppConfig.getMainFrame(), getTransMsg("saving"), null, true);
		} catch (Exception ex) {
			logger.error("Saving the merged batch failed", ex);
		}
	}

	/** Moves the children of the other nodes into the first, in order, and removes the others. */
	static void merge(List<WNode> nodes)
	{
		WNode target = nodes.get(0);
		for (WNode other : nodes.subList(1, nodes.size())) {
			while (other.getChildCount() > 0)
				target.add((WNode) other.getChildAt(0));
			other.removeFromParent();
		}
	}
}
