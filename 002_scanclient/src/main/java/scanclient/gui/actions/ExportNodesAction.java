/*
 * Context action that opens an export dialog for the current selection. actionPerformed re-checks
 * availability and enablement first. It then builds ExportImagesDialog over the main frame and
 * initializes it with the selected nodes and the callback given at construction. Finally it
 * positions the dialog relative to that frame and shows it. Availability depends only on
 * EXPORT_BATCH, and enablement is always true.
 */
package scanclient.gui.actions;

import com.miriria.tc.model.object.ActionType;
import com.miriria.gui.GuiPermission;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import scanclient.AppConfig;
import scanclient.gui.ExportImagesDialog;
import scanclient.gui.ImagesDisplayCallback;
import scanclient.gui.model.UserPermissions;
import scanclient.model.WNode;

/**
 * Action to export selected nodes
 */
public class ExportNodesAction extends AbstractContextAction
{
	/**
	 * Here slot 1 is the display name and slot 0 the i18n key, the reverse of the duplicate
	 * actions.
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
		char chunkLength = '\u0013';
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
						key = 110;
						break;
					case 1:
						key = 249;
						break;
					case 2:
						key = 8;
						break;
					case 3:
						key = 84;
						break;
					case 4:
						key = 45;
						break;
					case 5:
						key = 245;
						break;
					default:
						key = 111;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (144 ^ key));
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

	/**
	 * Set only in the constructor and handed unchanged to the dialog on every export.
	 */
	private ImagesDisplayCallback imageDisplayListener;

	public ExportNodesAction(ContextProvider contextProvider,
		ImagesDisplayCallback imageDisplayListener
	)
	{
		super(contextProvider);
		this.imageDisplayListener = imageDisplayListener;
		this.setInternationalizedName(
			i18nStrings[1]
		);
	}

	@Override
	protected String getI18NKey()
	{
		return i18nStrings[0];
	}

	@Override
	public ActionType getActionType()
	{
		return ActionType.ExportNodes;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Because isContextActionEnabled always returns true, the EXPORT_BATCH permission is the
		// only condition that can stop the export here.
		if (!isAvailable() ||
			!isContextActionEnabled())
		{
			return;
		}

		List<WNode> selectedNodes = getSelection();
		Window parentWindow = AppConfig.getMainFrame();
		ExportImagesDialog exportImagesDialog =
			new ExportImagesDialog(parentWindow, true);
		
		// The selection is read once, just before the dialog is built, and is passed to init
		// before the dialog is positioned and shown.
		exportImagesDialog.init(selectedNodes, imageDisplayListener);
		exportImagesDialog.setLocationRelativeTo(parentWindow);
		exportImagesDialog.setVisible(true);
	}

	@Override
	public boolean isContextActionEnabled()
	{
		return true;
	}

	@Override
	public boolean isAvailable()
	{
		return UserPermissions.getInstance().isAllowed(GuiPermission.EXPORT_BATCH);
	}
}
