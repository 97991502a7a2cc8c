package scanclient.gui.actions;

import com.miriria.gui.GuiPermission;
import com.miriria.tc.model.object.ActionType;

import scanclient.gui.model.UserPermissions;
import scanclient.model.Folder;
import scanclient.model.WNode;

/**
 * Merges the selected folders (two or more of one parent) into the first of them: the documents of
 * the others follow its own, and the emptied folders go; the batch is saved.
 */
public class MergeSelectedFoldersAction extends MergeSelectedDocumentsAction
{
	public MergeSelectedFoldersAction(ContextProvider contextProvider)
	{
		super(contextProvider);
	}

	@Override
	protected String getI18NKey()
	{
		return "mergeFolders";
	}

	@Override
	public ActionType getActionType()
	{
		return ActionType.MergeFolders;
	}

	@Override
	protected Class<? extends WNode> getMergedNodeClass()
	{
		return Folder.class;
	}

	@Override
	public boolean isAvailable()
	{
		return UserPermissions.getInstance().isAllowed(GuiPermission.MERGE_FOLDERS);
	}
}
