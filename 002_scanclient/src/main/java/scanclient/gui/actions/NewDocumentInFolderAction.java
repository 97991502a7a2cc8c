/*
 * Adds a context action that creates a new document in the selected folder's batch and adds it to
 * that folder. It is enabled only when exactly one Folder is selected, and it is offered only to
 * users with the NEW_DOC permission. After adding the document it fires a NEW_DOCUMENT_IN_FOLDER
 * structure event carrying the new document.
 */
package scanclient.gui.actions;

import com.miriria.tc.model.object.ActionType;
import com.miriria.gui.GuiPermission;

import java.awt.event.ActionEvent;
import java.util.List;

import scanclient.gui.model.UserPermissions;
import scanclient.model.Document;
import scanclient.model.Folder;

public class NewDocumentInFolderAction extends AbstractContextAction {

	/**
	 * Filled by the static block: index 1 is the display name and index 0 is the i18n key.
	 */
	private static final String[] STRINGS;

	// Decodes the class's string constants.
	static {
		String[] strings = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0013';
		int position = -1;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 219;
					break;
				case 1:
					mask = 200;
					break;
				case 2:
					mask = 176;
					break;
				case 3:
					mask = 178;
					break;
				case 4:
					mask = 56;
					break;
				case 5:
					mask = 63;
					break;
				default:
					mask = 83;
					break;
				}
				chars[j] = (char) (chars[j] ^ (252 ^ mask));
			}
			strings[count++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
			} else {
				break;
			}
		}
		STRINGS = strings;
	}

	public NewDocumentInFolderAction(ContextProvider contextProvider) {
		super(contextProvider);
		setInternationalizedName(STRINGS[1]);
	}

	@Override
	protected String getI18NKey() {
		return STRINGS[0];
	}

	@Override
	public ActionType getActionType() {
		return ActionType.NewDocumentInFolder;
	}

	@Override
	public boolean isContextActionEnabled() {
		List selections = getSelection();

		// Any selection that is not exactly one item disables the action, which protects the
		// get(0) in actionPerformed.
		if (selections == null || selections.size() != 1) {
			return false;
		}
		// Only a Folder passes this check, which guards the Folder cast in actionPerformed.
		if (!(selections.get(0) instanceof Folder)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isAvailable() {
		return UserPermissions.getInstance().isAllowed(GuiPermission.NEW_DOC);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Safe only after isContextActionEnabled has confirmed that the selection is a single
		// Folder.
		Folder selectedFolder = (Folder) getSelection().get(0);
		Document newdocument = selectedFolder.getBatch().createDocument();
		// The folder's add is used rather than an index-based insert, so no sibling position is
		// computed, unlike the before/after document actions.
		selectedFolder.add(newdocument);
		this.fireInternalBatchStructureModified(new InternalBatchStructureModifiedEvent(InternalBatchStructureChangeType.NEW_DOCUMENT_IN_FOLDER, newdocument));
	}

}
