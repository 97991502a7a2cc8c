/*
 * Gives the panel's Next label a focus cue. On focus it takes the panel's focused border and is
 * passed to makeComponentVisible; on focus loss it goes back to the unfocused border.
 */
package scanclient.gui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import daltetec.gui.utils.ComponentUtils;

class NextLabelFocusListener implements FocusListener {
	final IndexFieldsPanel panel;

	NextLabelFocusListener(IndexFieldsPanel indexFieldsPanel) {
		this.panel = indexFieldsPanel;
	}

	public void focusGained(FocusEvent argFocusEvent) {
		this.panel.lblNext.setBorder(this.panel.focusedBorder);
		ComponentUtils.makeComponentVisible(this.panel.lblNext);
	}

	public void focusLost(FocusEvent argFocusEvent) {
		this.panel.lblNext.setBorder(this.panel.unfocusedBorder);
	}
}
