/*
 * Keeps one node's field editors in step with the model. A property-change event whose name starts
 * with a fixed prefix carries a field name after that prefix. When the event comes from this
 * listener's node, the new value is converted and shown in that field's editor. The prefix is
 * decoded once, when the class loads.
 */
package scanclient.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import scanclient.model.WNode;
import scanclient.model.index.Field;

class NodeFieldChangeListener implements PropertyChangeListener {
	final IndexFieldsPanel panel;
	final  WNode wnode;
	private static final String propertyPrefix = decodePropertyPrefix();

	NodeFieldChangeListener(IndexFieldsPanel indexFieldsPanel, WNode wNode) {
		this.panel = indexFieldsPanel;
		this.wnode = wNode;
	}

	public void propertyChange(PropertyChangeEvent argPropertyChangeEvent) {
		// Events without the prefix are ignored; the rest of the name after it is looked up as a
		// field of the node's index class.
		if (argPropertyChangeEvent.getPropertyName().startsWith(propertyPrefix)) {
			String fname = argPropertyChangeEvent.getPropertyName().substring(propertyPrefix.length());
			WNode n = (WNode) argPropertyChangeEvent.getSource();
			if (n == this.wnode && n.getIndexClass() != null) {
				Field f = n.getIndexClass().getFieldByName(fname);
				if (f != null) {
					String oldText = this.panel.getFieldRT(f).getText();
					// Comparison is made after conversion by the field's type, so the editor text
					// and the full redisplay are touched only when the shown text would change.
					String newText = f.getType().convertStringValue((String) argPropertyChangeEvent.getNewValue(), true, false);
					if (!oldText.equals(newText)) {
						this.panel.getFieldRT(f).setText(newText);
						this.panel.displayCurrentFieldValues();
					}
				}
			}
		}
	}

	// Decodes the XOR-masked property name prefix.
	private static String decodePropertyPrefix() {
		char[] propertyPrefix = "".toCharArray();
		int i = propertyPrefix.length;
		int str = 120;
		int key = 0;
		while (i > key) {
			char cc = propertyPrefix[key];
			int keyNum;
			switch (key % 7) {
			case 0:
				keyNum = 163;
				break;
			case 1:
				keyNum = 32;
				break;
			case 2:
				keyNum = 97;
				break;
			case 3:
				keyNum = 181;
				break;
			case 4:
				keyNum = 132;
				break;
			case 5:
				keyNum = 63;
				break;
			default:
				keyNum = 59;
			}
			// Each char is XORed with 120 and with a key chosen by its position modulo 7; the
			// result is interned.
			cc = (char) (cc ^ str ^ keyNum);
			propertyPrefix[key] = cc;
			key++;
		}
		String b = new String(propertyPrefix);
		b = b.intern();
		return b;
	}
}
