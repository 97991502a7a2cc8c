/*
 * Context action for duplicating folders, which reuses DuplicateNodesAction and adds
 * folder-specific enablement. Every selected node must be a Folder that is not its batch's work
 * node. A non-empty folder needs NEW_DOC, and each of its documents that has children also needs
 * NEW_PAGE. The action is offered only with DUPLICATE_FOLDER and reports
 * ActionType.DuplicateFolders.
 */
package scanclient.gui.actions;

import com.miriria.tc.model.object.ActionType;
import com.miriria.gui.GuiPermission;

import java.util.List;

import scanclient.gui.model.UserPermissions;
import scanclient.model.Document;
import scanclient.model.Folder;
import scanclient.model.WNode;

/**
 * Represents action to duplicate selected nodes.
 */
public class DuplicateSelectedFoldersAction extends DuplicateNodesAction
{
	/**
	 * The constructor uses slot 0 as the display name, and getI18NKey returns slot 1.
	 */
	private static final String[] i18nStrings;

	/* Decodes the packed string constants */
	static
	{
		String[] decoded = new String[2];
		int index = 0;
		String packed = "";
		int packedLength = ""
			.length();
		char chunkLength = '\u001f';
		int offset = -1;
		while (true)
		{
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			for (int pos = 0; pos < chars.length; pos++)
			{
				int key;
				switch (pos % 7)
				{
					case 0:
						key = 109;
						break;
					case 1:
						key = 51;
						break;
					case 2:
						key = 148;
						break;
					case 3:
						key = 91;
						break;
					case 4:
						key = 37;
						break;
					case 5:
						key = 96;
						break;
					default:
						key = 202;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (177 ^ key));
			}
			decoded[index++] = new String(chars).intern();
			if ((offset += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(offset);
				continue;
			}
			break;
		}
		i18nStrings = decoded;
	}

	public DuplicateSelectedFoldersAction(ContextProvider contextProvider)
	{
		super(contextProvider);
		this.setInternationalizedName(
			i18nStrings[0]
		);
	}

	@Override
	protected String getI18NKey()
	{
		return i18nStrings[1];
	}

	@Override
	public ActionType getActionType()
	{
		return ActionType.DuplicateFolders;
	}

	@Override
	public boolean isContextActionEnabled()
	{
		if (!super.isContextActionEnabled())
		{
			return false;
		}

		for (WNode node : getSelection())
		{
			if (!(node instanceof Folder))
			{
				return false;
			}

			Folder folder = (Folder) node;

			// Permissions are checked one level down only when the folder has children. For
			// example, a folder holding two documents, one of them with pages, needs both NEW_DOC
			// and NEW_PAGE, while an empty folder needs neither.
			if (folder.getChildCount() > 0)
			{
				if (!(UserPermissions.getInstance().isAllowed(GuiPermission.NEW_DOC)))
				{
					return false;
				}

				// The NEW_PAGE test runs per document, so a single document with children is
				// enough to disable the action.
				for (Document subnode : (List<Document>) (List) folder.getDocuments())
				{
					if (subnode.getChildCount() > 0 &&
						!(UserPermissions.getInstance().isAllowed(GuiPermission.NEW_PAGE)))
					{
						return false;
					}
				}
			}

			/* Disabling creating nodes in a work batch */
			if (node == node.getBatch().getWorkNode())
			{
				// One folder that is its batch's work node disables the whole action, even if the
				// other selected folders qualify.
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean isAvailable()
	{
		return UserPermissions.getInstance().isAllowed(GuiPermission.DUPLICATE_FOLDER);
	}
}
