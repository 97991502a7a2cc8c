/*
 * Relays focus changes from the group focus manager to the index fields panel, turning each
 * component into its field first. Components are cast to JTextField, so only text fields may be
 * registered with this listener.
 */
package scanclient.gui;

import java.awt.Component;

import javax.swing.JTextField;

class FieldGroupFocusListener implements GroupFocusManager.GroupFocusListener {
	final IndexFieldsPanel panel;

	FieldGroupFocusListener(IndexFieldsPanel indexFieldsPanel) {
		this.panel = indexFieldsPanel;
	}

	public void focusGained(Component argComponent) {
		this.panel.fieldFocusGained(this.panel.fieldFromComponent((JTextField) argComponent), (JTextField) argComponent);
	}

	public boolean focusLost(Component argComponent) {
		// The panel's boolean answer goes back unchanged to the focus manager.
		return this.panel.fieldFocusLost(this.panel.fieldFromComponent((JTextField) argComponent), (JTextField) argComponent);
	}
}
