/*
 * A context action that splits each selected document into several documents, each holding at most
 * a given number of child nodes. A static block fills a string table that supplies the action's
 * name, its i18n key, its property key and its messages. isContextActionEnabled accepts only a
 * non-empty selection made up entirely of documents, and rejects a lone selected document that is
 * its batch's work node. actionPerformed gets the count from the constructor or, if that was 0,
 * from a dialog. It calls splitEveryX on each selected node and fires one structure-modified event
 * carrying every non-empty result.
 */
package scanclient.gui.actions;

import com.miriria.tc.model.object.ActionType;
import com.miriria.gui.GuiPermission;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import scanclient.AppConfig;
import scanclient.gui.SplitNodesEveryXInputDialog;
import scanclient.gui.model.UserPermissions;
import scanclient.model.Document;
import scanclient.model.WNode;

import daltetec.gui.GuiConfig;

/**
 * This action splits document in own documents with the n-Children in one document.
 */
public class SplitNodesEveryXAction extends AbstractContextAction {
	/** Decoded string constants of this class. */
	private static final String[] strings= new String[6];

	/**
	 * The key under which getActionProperties publishes the child count; it is assigned from
	 * strings[1] in the static block below.
	 */
	public final static String PROP_MAX_CHILDREN;

	static {
		// decode returns the next free index, so the second call fills the table after the first
		// call's entries; both must run before strings[1] is read.
		int next= decode("", 33, 120, strings, 0);
		decode("", 54, 48, strings, next);
		PROP_MAX_CHILDREN= strings[1];
	}

	/**
	 * Zero means the count is asked for at run time; once the dialog sets it, the field keeps the
	 * value, so later runs of the same instance skip the dialog.
	 */
	private int maxChildren= 0;

	public SplitNodesEveryXAction(ContextProvider contextProvider, int numChildren) {
		super(contextProvider);
		this.maxChildren= numChildren;
		setInternationalizedName(strings[0]);
	}

	/**
	 * Decodes the chunks of data into target, beginning at index. Every chunk after
	 * the first one is preceded by a character holding its length.
	 *
	 * @return the next free index in target
	 */
	private static int decode(String data, int firstLength, int key, String[] target, int index) {
		int pos= 0;
		int length= firstLength;
		while (true) {
			char[] chars= data.substring(pos, pos + length).toCharArray();
			// Each character is XORed with the key combined with mask(i), so the mask value
			// repeats every seven characters within a chunk.
			for (int i= 0; i < chars.length; i++)
				chars[i]= (char) (chars[i] ^ (key ^ mask(i)));
			target[index++]= new String(chars).intern();
			pos+= length;
			if (pos >= data.length())
				return index;
			// The length prefix is the raw char value, so no chunk after the first can be longer
			// than 65535 characters.
			length= data.charAt(pos);
			pos++;
		}
	}

	private static int mask(int position) {
		switch (position % 7) {
			case 0:
				return 163;
			case 1:
				return 213;
			case 2:
				return 150;
			case 3:
				return 102;
			case 4:
				return 90;
			case 5:
				return 106;
			default:
				return 87;
		}
	}

	@Override
	protected String getI18NKey() {
		return strings[2];
	}
	@Override
	public ActionType getActionType() {
		return ActionType.SplitNodesEveryX;
	}
	/** @inheritDoc */
	@Override
	public boolean isAvailable() {
		return UserPermissions.getInstance().isAllowed(GuiPermission.NEW_DOC);
	}
	/** @inheritDoc */
	@Override
	public boolean isContextActionEnabled() {
		List<WNode> selection= getSelection();
		if (selection == null || selection.isEmpty())
			return false;
		// Nur Dokumente
		for (WNode wNode : selection) {
			if (!(wNode instanceof Document))
				return false;
		}
		// Nur Childs, aber auf Root nicht!
		if (selection.size() == 1) {
			WNode wNode= selection.get(0);
			// A single document that is its batch's work node cannot be split, while a selection
			// of several documents skips this check.
			if (wNode == wNode.getBatch().getWorkNode())
				return false;
		}
		getActionProperties();
		return true;
	}

	/** @inheritDoc */
	@Override
	public Map<String, Object> getActionProperties() {
		Map<String, Object> expectedParams= new HashMap<>();
		expectedParams.put(strings[1], new Integer(maxChildren));
		return expectedParams;
	}

	/** @inheritDoc */
	@Override
	public void actionPerformed(ActionEvent arg0) {
		String transMsg;

		// Only an instance built with 0 shows the dialog, and the result is stored in the field.
		if (maxChildren == 0)
			maxChildren= SplitNodesEveryXInputDialog.show(AppConfig.getMainFrame(), GuiConfig.getTransMsg(strings[3], strings[5], new Object[0]));
		// A zero or negative count ends the action without changes, whether it came from the
		// constructor or from the dialog.
		if (maxChildren <= 0)	//auf 0 Kinder splitten ist auch sinnlos!
			return;
		// The enabled check comes after the dialog, so the dialog can appear even when the action
		// then does nothing.
		if (!isEnabled())
			return;

		List<List<WNode>> splittedNodes= new ArrayList<>();
		List<WNode> selection= getSelection();
		for (WNode wNode : selection) {
			// A node that is not a Document aborts the whole action with an exception whose
			// message ends with the node's class name.
			if (wNode instanceof Document == false) {
				transMsg= strings[4];
				throw new RuntimeException(transMsg+wNode.getClass().getName());
			}

			List<WNode> nodes= (wNode).splitEveryX(maxChildren);

			// Null or empty split results are left out, so they add nothing to the event.
			if (nodes != null && nodes.isEmpty() == false)
				splittedNodes.add(nodes);
		}
		// One event covers all documents, and none is fired when nothing was split.
		if (splittedNodes.isEmpty() == false)
			fireInternalBatchStructureModified(new InternalBatchStructureModifiedEvent(InternalBatchStructureChangeType.DOCUMENTS_SPLITTED, splittedNodes));
	}
}
