package scanclient.gui.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import com.miriria.gui.GuiPermission;
import com.miriria.tc.model.object.ActionType;

import scanclient.gui.model.UserPermissions;
import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Folder;
import scanclient.model.Page;
import scanclient.model.WNode;

/**
 * Moves (or copies) the selected nodes, as dragged and dropped, onto a target node: into it when
 * it can hold them (pages in a document, documents and folders in a folder or a batch), at the
 * given index or at its end (-1), else beside it, before it, in its parent. The batches touched
 * are saved. Files dropped (no nodes moving) are imported by the drop target itself; the action
 * then only tells whether the target takes them.
 */
public class MoveNodesAction extends AbstractContextAction
{
	private static final Logger logger = Logger.getLogger(MoveNodesAction.class);

	private boolean movingNodes;
	private boolean copying;
	private WNode actionNode;
	private int index = -1;

	public MoveNodesAction(ContextProvider contextProvider)
	{
		super(contextProvider);
	}

	@Override
	protected String getI18NKey()
	{
		return copying ? "copyNodes" : "moveNodes";
	}

	@Override
	public ActionType getActionType()
	{
		return copying ? ActionType.CopyNodes : ActionType.MoveNodes;
	}

	public boolean isMovingNodes()
	{
		return movingNodes;
	}

	public void setMovingNodes(boolean movingNodes)
	{
		this.movingNodes = movingNodes;
	}

	public boolean isCopying()
	{
		return copying;
	}

	public void setCopying(boolean copying)
	{
		this.copying = copying;
	}

	@Override
	public WNode getActionNode()
	{
		return actionNode;
	}

	/** The node dropped on. */
	public void setActionNode(WNode actionNode)
	{
		this.actionNode = actionNode;
	}

	/** Where among the target's children the nodes go; -1 puts them at its end. */
	public void setIndex(int index)
	{
		this.index = index;
	}

	@Override
	public boolean isAvailable()
	{
		if (!movingNodes)
			return UserPermissions.getInstance().isAllowed(GuiPermission.NEW_PAGE);
		List<WNode> selection = getSelection();
		if (selection.isEmpty())
			return false;
		WNode first = selection.get(0);
		if (first instanceof Page)
			return UserPermissions.getInstance().isAllowed(copying ? GuiPermission.DUPLICATE_PAGE : GuiPermission.MOVE_PAGE);
		if (copying && first instanceof Document)
			return UserPermissions.getInstance().isAllowed(GuiPermission.DUPLICATE_DOC);
		if (copying && first instanceof Folder)
			return UserPermissions.getInstance().isAllowed(GuiPermission.DUPLICATE_FOLDER);
		return true;
	}

	/** The state of a drop: whether the target takes the nodes (or the files). */
	@Override
	public boolean isEnabled()
	{
		return isContextActionEnabled();
	}

	@Override
	public boolean isContextActionEnabled()
	{
		if (actionNode == null)
			return false;
		return !movingNodes || getReceivingNode() != null;
	}

	/** Whether a node of the parent's kind holds nodes of the given kind. */
	static boolean canHold(WNode parent, Class<?> childClass)
	{
		if (childClass == Page.class || Page.class.isAssignableFrom(childClass))
			return parent instanceof Document;
		if (Document.class.isAssignableFrom(childClass) || Folder.class.isAssignableFrom(childClass))
			return parent instanceof Folder || parent instanceof Batch;
		return false;
	}

	/** The node the selection goes into, or null when the target takes it nowhere. */
	WNode getReceivingNode()
	{
		List<WNode> selection = getSelection();
		if (selection.isEmpty() || actionNode == null)
			return null;
		Class<?> cls = selection.get(0).getClass();
		for (WNode node : selection) {
			if (node.getClass() != cls || node instanceof Batch)
				return null;
		}
		WNode receiving = canHold(actionNode, cls) ? actionNode : (WNode) actionNode.getParent();
		if (receiving == null || !canHold(receiving, cls))
			return null;
		if (!copying) {
			for (WNode node : selection) {
				if (node == receiving || receiving.isNodeAncestor(node))
					return null;
			}
		}
		return receiving;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (!movingNodes || !isEnabled())
			return;
		List<WNode> selection = new ArrayList<WNode>(getSelection());
		WNode receiving = getReceivingNode();
		int at = receiving == actionNode ? index : receiving.getIndex(actionNode);
		if (at < 0 || at > receiving.getChildCount())
			at = receiving.getChildCount();
		List<Batch> touched = new ArrayList<Batch>();
		for (WNode node : selection) {
			if (!touched.contains(node.getBatch()))
				touched.add(node.getBatch());
			WNode moved;
			if (copying) {
				moved = node.duplicate(true);
			} else {
				moved = node;
				if (node.getParent() == receiving && receiving.getIndex(node) < at)
					at--;
				node.removeFromParent();
			}
			receiving.insert(moved, at++);
		}
		if (!touched.contains(receiving.getBatch()))
			touched.add(receiving.getBatch());
		for (Batch batch : touched) {
			try {
				if (batch != null)
					batch.saveToLocalFile();
			} catch (Exception ex) {
				logger.error("Saving the batch after moving nodes failed", ex);
			}
		}
	}
}
