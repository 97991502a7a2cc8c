package scanclient.gui;

import java.awt.Component;

import javax.swing.JTextField;

class FieldGroupFocusListener implements GroupFocusManager.GroupFocusListener {
	final IndexFieldsPanel this$0;

	FieldGroupFocusListener(IndexFieldsPanel indexFieldsPanel) {
		this.this$0 = indexFieldsPanel;
	}

	public void focusGained(Component argComponent) {
		this.this$0.fieldFocusGained(this.this$0.fieldFromComponent((JTextField) argComponent), (JTextField) argComponent);
	}

	public boolean focusLost(Component argComponent) {
		return this.this$0.fieldFocusLost(this.this$0.fieldFromComponent((JTextField) argComponent), (JTextField) argComponent);
	}
}
