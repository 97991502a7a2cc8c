/*
 * Administration table for document classes, built on IndexClassAdminPanel. It binds the generic
 * panel to allData.documentClasses, supplies the table name and header preference key from its
 * string table, and creates new classes through the modal edit dialog. Its five strings come from
 * the same two-block unpacking scheme as the other panels, with first lengths 24 and 31 and key
 * bases 129 and 186.
 */
package scanclient.gui.admin.model;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import scanclient.model.ObservableJobSetupData;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.FormType;

import daltetec.gui.GuiConfig;
import daltetec.util.ObservableList;

/**
 * Administration panel for document classes
 *
 */
public class DocumentClassAdminPanel extends IndexClassAdminPanel {

	// decoded panel strings
	private static final String[] panelStrings = getMessages();
	/**
	 * Each entry follows a length character; the offset skips that character before each read, and
	 * the second block starts once the first is used up.
	 */
	private static String[] getMessages() {
		String[] msgs = new String[5];
		int pos = 0;
		// two packed blocks; each entry is preceded by its length, the first entry's length is given here
		String packed = "";
		int packedLength = packed.length();
		int entryLength = 24;
		int keyBase = 129;
		int offset = -1;
		boolean lastBlock = false;
		while (true) {
			offset++;
			msgs[pos++] = decode(packed.substring(offset, offset + entryLength), keyBase);
			if ((offset += entryLength) < packedLength) {
				entryLength = packed.charAt(offset);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			entryLength = 31;
			keyBase = 186;
			offset = -1;
			lastBlock = true;
		}
		return msgs;
	}

	/**
	 * Same XOR scheme as the other panels, but with its own seven-position key cycle.
	 */
	private static String decode(String encoded, int keyBase) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 7) {
				case 0:
					key = 26;
					break;
				case 1:
					key = 254;
					break;
				case 2:
					key = 109;
					break;
				case 3:
					key = 24;
					break;
				case 4:
					key = 122;
					break;
				case 5:
					key = 183;
					break;
				default:
					key = 203;
					break;
			}
			chars[index] = (char) (chars[index] ^ (keyBase ^ key));
		}
		return new String(chars).intern();
	}
	
	@Override
	protected String getTableName() {
		return panelStrings[0];
	}
	
	/**
	 * Return the key to store the table header preferences
	 */
	@Override
	protected String getTableHeaderPreferenceKey() {
		// Key under which the table's header preferences are stored.
		return panelStrings[3];
	}
	
	public DocumentClassAdminPanel() {
		translate();
	}
	
	@Override
	public void initData(ObservableJobSetupData allData, GlobalEntitySelectionCallback selectionCallback) {
		// Casts the list to ObservableList so that the base panel can observe changes to it.
		super.initData(allData, (ObservableList) allData.documentClasses, selectionCallback);
	}
	
	@Override
	protected void indexClassNewActionPerformed(ActionEvent evt) {
		// A new class starts with one form type whose two constructor arguments are translated
		// strings.
		DocumentClass newClass = new DocumentClass();
		// add initial formtype
		newClass.addFormType(new FormType(GuiConfig.getTransMsg(panelStrings[4], panelStrings[2]), GuiConfig.getTransMsg(panelStrings[1], panelStrings[2])));

		IndexClassEditDialog dlg = new IndexClassEditDialog(SwingUtilities.getWindowAncestor(this), true, allData, true, true, null);
		dlg.setIndexClass(newClass, true);
		dlg.setLocationRelativeTo(this);
		dlg.setVisible(true);
		if (dlg.OK) {
			// A new class joins the list only if the dialog is confirmed; on cancel it is dropped.
			indexClasses.add(newClass);
		}
	}
}
