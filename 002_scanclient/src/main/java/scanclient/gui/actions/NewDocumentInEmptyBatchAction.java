/*
 * Offers an action that asks the batch's job to create its default empty nodes inside a single
 * empty batch. The action is always enabled, so isAvailable is the only gate. It requires
 * getSingleEmptyBatch to return a batch and requires the NEW_DOC permission. After the nodes are
 * created it fires DEFAULT_EMPTY_NODES_CREATED with no node attached.
 */
package scanclient.gui.actions;

import com.miriria.tc.model.object.ActionType;
import com.miriria.gui.GuiPermission;

import java.awt.event.ActionEvent;

import scanclient.gui.model.UserPermissions;
import scanclient.model.Batch;

public class NewDocumentInEmptyBatchAction extends AbstractContextAction {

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
		char chunkLength = '\u001d';
		int position = -1;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 3;
					break;
				case 1:
					mask = 194;
					break;
				case 2:
					mask = 7;
					break;
				case 3:
					mask = 48;
					break;
				case 4:
					mask = 92;
					break;
				case 5:
					mask = 142;
					break;
				default:
					mask = 85;
					break;
				}
				chars[j] = (char) (chars[j] ^ (239 ^ mask));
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

	public NewDocumentInEmptyBatchAction(ContextProvider contextProvider) {
		super(contextProvider);
		setInternationalizedName(STRINGS[1]);
	}

	@Override
	protected String getI18NKey() {
		return STRINGS[0];
	}

	@Override
	public ActionType getActionType() {
		return ActionType.NewDocumentInEmptyBatch;
	}

	@Override
	public boolean isContextActionEnabled() {
		// Enablement does not depend on the selection; whether the action shows up is decided
		// entirely by isAvailable.
		return true;
	}

	@Override
	public boolean isAvailable() {
		// Without a single empty batch there is nothing to populate, so the action is hidden
		// before the permission is even checked.
		if (getSingleEmptyBatch() == null)
			return false;
		if (!UserPermissions.getInstance().isAllowed(GuiPermission.NEW_DOC))
			return false;
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The batch is looked up again at run time rather than stored from isAvailable. If none is
		// found, the method returns without creating nodes or firing an event.
		Batch batch = getSingleEmptyBatch();
		if (batch == null)
			return;
		batch.getJob().createDefaultEmptyNodes(batch);
		// The event carries null instead of a node, because the job creates the default nodes on
		// its own.
		fireInternalBatchStructureModified(new InternalBatchStructureModifiedEvent(
				InternalBatchStructureChangeType.DEFAULT_EMPTY_NODES_CREATED,
				null));
	}

}
