/*
 * Context action for duplicating pages, which reuses DuplicateNodesAction and adds a page-only
 * enablement rule. It takes its display name and i18n key from i18nStrings, reports
 * ActionType.DuplicatePages, and is offered only to users holding DUPLICATE_PAGE. Unlike the
 * document and folder variants, it checks no further permission per node and does not exclude the
 * batch's work node.
 */
package scanclient.gui.actions;

import com.miriria.tc.model.object.ActionType;
import com.miriria.gui.GuiPermission;

import scanclient.gui.model.UserPermissions;
import scanclient.model.Page;
import scanclient.model.WNode;

/**
 * Represents action to duplicate selected nodes.
 */
public class DuplicateSelectedPagesAction extends DuplicateNodesAction
{
	/**
	 * The constructor sets slot 0 as the display name, and getI18NKey returns slot 1.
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
		char chunkLength = '\u001d';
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
						key = 199;
						break;
					case 1:
						key = 114;
						break;
					case 2:
						key = 40;
						break;
					case 3:
						key = 85;
						break;
					case 4:
						key = 37;
						break;
					case 5:
						key = 245;
						break;
					default:
						key = 223;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (2 ^ key));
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

	public DuplicateSelectedPagesAction(ContextProvider contextProvider)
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
		return ActionType.DuplicatePages;
	}

	@Override
	public boolean isContextActionEnabled()
	{
		if (!super.isContextActionEnabled())
		{
			return false;
		}

		// Any non-Page node, such as a document mixed into a page selection, disables the action.
		// An empty selection leaves the outcome to the base check alone.
		for (WNode node : getSelection())
		{
			if (!(node instanceof Page))
			{
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean isAvailable()
	{
		return UserPermissions.getInstance().isAllowed(GuiPermission.DUPLICATE_PAGE);
	}
}
