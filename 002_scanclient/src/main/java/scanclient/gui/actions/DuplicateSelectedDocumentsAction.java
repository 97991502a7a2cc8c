/*
 * Context action that duplicates selected nodes. It is enabled only when the inherited checks pass
 * and every selected node is a Document that is not its batch's work node. The duplication itself
 * is inherited from DuplicateNodesAction. This subclass supplies the display name and i18n key
 * from i18nStrings, reports ActionType.DuplicateDocuments, and is offered only to users holding
 * DUPLICATE_DOC.
 */
package scanclient.gui.actions;

import com.miriria.tc.model.object.ActionType;
import com.miriria.gui.GuiPermission;

import scanclient.gui.model.UserPermissions;
import scanclient.model.Document;
import scanclient.model.WNode;

/**
 * Represents action to duplicate selected nodes.
 */
public class DuplicateSelectedDocumentsAction extends DuplicateNodesAction
{
	/**
	 * The constructor passes slot 0 as the internationalized name, and getI18NKey returns slot 1.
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
		char chunkLength = '!';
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
						key = 28;
						break;
					case 1:
						key = 46;
						break;
					case 2:
						key = 251;
						break;
					case 3:
						key = 5;
						break;
					case 4:
						key = 164;
						break;
					case 5:
						key = 173;
						break;
					default:
						key = 13;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (73 ^ key));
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

	public DuplicateSelectedDocumentsAction(ContextProvider contextProvider)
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
		return ActionType.DuplicateDocuments;
	}

	@Override
	public boolean isContextActionEnabled()
	{
		// The base checks run first, so a selection the base class refuses never reaches the
		// per-node tests below.
		if (!super.isContextActionEnabled())
		{
			return false;
		}

		for (WNode node : getSelection())
		{
			if (!(node instanceof Document))
			{
				return false;
			}

			// A document with at least one child also requires NEW_PAGE, while an empty document
			// is allowed without it.
			if (node.getChildCount() > 0 &&
				!(UserPermissions.getInstance().isAllowed(GuiPermission.NEW_PAGE)))
			{
				return false;
			}

			/* Disabling creating nodes in a work batch */
			if (node == node.getBatch().getWorkNode())
			{
				return false;
			}
		}

		// This is also reached for an empty selection, so the outcome then rests only on the base
		// check.
		return true;
	}

	@Override
	public boolean isAvailable()
	{
		return UserPermissions.getInstance().isAllowed(GuiPermission.DUPLICATE_DOC);
	}
}
