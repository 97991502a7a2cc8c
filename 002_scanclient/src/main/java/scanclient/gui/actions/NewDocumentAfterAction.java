/*
 * Adds a context action that creates a document in the selected document's batch and inserts it
 * right after that document, under the same parent. It is enabled only when exactly one Document
 * is selected and that document is not the batch's work node. It is offered only to users with the
 * NEW_DOC permission. After the insert it fires a NEW_DOC_AFTER structure event carrying the new
 * document, so listeners can react to the change.
 */
package scanclient.gui.actions;

import com.miriria.tc.model.object.ActionType;
import com.miriria.gui.GuiPermission;

import java.awt.event.ActionEvent;
import java.util.List;

import scanclient.gui.model.UserPermissions;
import scanclient.model.Document;
import scanclient.model.WNode;

public class NewDocumentAfterAction extends AbstractContextAction {

	/**
	 * Filled once by the static block below: index 0 is passed to setInternationalizedName in the
	 * constructor, and index 1 is returned as the i18n key.
	 */
	private static final String[] STRINGS;

	// Decodes the class's string constants.
	static {
		String[] strings = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u001f';
		int position = -1;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 160;
					break;
				case 1:
					mask = 100;
					break;
				case 2:
					mask = 152;
					break;
				case 3:
					mask = 23;
					break;
				case 4:
					mask = 147;
					break;
				case 5:
					mask = 223;
					break;
				default:
					mask = 208;
					break;
				}
				chars[j] = (char) (chars[j] ^ (247 ^ mask));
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

	public NewDocumentAfterAction(ContextProvider contextProvider) {
		super(contextProvider);
		setInternationalizedName(STRINGS[0]);
	}

	@Override
	protected String getI18NKey() {
		return STRINGS[1];
	}

	@Override
	public ActionType getActionType() {
		return ActionType.NewDocumentAfter;
	}

	@Override
	public boolean isContextActionEnabled() {
		List selections = getSelection();
		// A null selection, an empty one or a multiple one all disable the action, so
		// actionPerformed can safely read element 0.
		if (selections == null || selections.size() != 1) {
			return false;
		}
		// This type check guards both the WNode cast below and the Document cast in
		// actionPerformed.
		if (!(selections.get(0) instanceof Document)) {
			return false;
		}
		WNode selectedDocument = (WNode) selections.get(0);
		// The identity comparison keeps the action off when the selected document is the batch's
		// own work node.
		return selectedDocument != selectedDocument.getBatch().getWorkNode();
	}
	
	@Override
	public boolean isAvailable() {
		return UserPermissions.getInstance().isAllowed(GuiPermission.NEW_DOC);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Relies on isContextActionEnabled having accepted exactly one Document; any other
		// selection would make this cast or get(0) fail.
		Document selectedDocument = (Document) getSelection().get(0);
		int nodeIndex = selectedDocument.getNodeIndex();
		Document newdocument = selectedDocument.getBatch().createDocument();
		WNode parentFolder = (WNode) selectedDocument.getParent();
		// Offsetting by one puts the new node after the selection: a document at index 2 gives
		// insert position 3.
		parentFolder.insert(newdocument, nodeIndex+1);
		this.fireInternalBatchStructureModified(new InternalBatchStructureModifiedEvent(InternalBatchStructureChangeType.NEW_DOC_AFTER, newdocument));
	}

}
