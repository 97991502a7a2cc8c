package scanclient.gui.actions;

import com.miriria.tc.model.object.ActionType;
import com.miriria.gui.GuiPermission;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

import scanclient.gui.FindNodesDialog;
import scanclient.gui.model.UserPermissions;

/**
 * Action that allows to search for required nodes and select them.
 */

public class FindNodesAction extends AbstractContextAction
{
	private static final String[] i18nStrings;

	/* Decodes the packed string constants */
	static
	{
		String[] decoded = new String[3];
		int index = 0;
		String packed = "";
		int packedLength = ""
			.length();
		char chunkLength = '\u000e';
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
						key = 155;
						break;
					case 1:
						key = 234;
						break;
					case 2:
						key = 172;
						break;
					case 3:
						key = 9;
						break;
					case 4:
						key = 68;
						break;
					case 5:
						key = 235;
						break;
					default:
						key = 113;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (118 ^ key));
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

	private static Logger logger = Logger.getLogger(i18nStrings[0]);

	private ISelectionSetter selectionSetter = null;

	public FindNodesAction(ContextProvider contextProvider,
		ISelectionSetter selectionSetter
	)
	{
		super(contextProvider);
		this.selectionSetter = selectionSetter;
		this.setInternationalizedName(
			i18nStrings[1]
		);
	}

	@Override
	protected String getI18NKey()
	{
		return i18nStrings[2];
	}

	@Override
	public boolean isAvailable()
	{
		return UserPermissions.getInstance().isAllowed(GuiPermission.FIND_NODES);
	}

	@Override
	public boolean isContextActionEnabled()
	{
		return getSingleEmptyBatch() != null;
	}

	@Override
	public ActionType getActionType()
	{
		return ActionType.FindNodes;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		FindNodesDialog.showDialog(getSelection(), getSingleEmptyBatch(), selectionSetter);
	}
}
