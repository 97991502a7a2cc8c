/*
 * Each click flips the panel's label-on-top flag and rebuilds the fields, then scrolls to the
 * top-left corner.
 */
package scanclient.gui;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

class LabelOnTopToggleListener implements ActionListener {
	final IndexFieldsPanel panel;

	LabelOnTopToggleListener(IndexFieldsPanel indexFieldsPanel) {
		this.panel = indexFieldsPanel;
	}

	public void actionPerformed(ActionEvent actionEvent) {
		this.panel.labelOnTop = !this.panel.labelOnTop;
		this.panel.buildPanel();
		this.panel.validate();
		this.panel.invalidate();
		this.panel.scrollRectToVisible(new Rectangle(1, 1, 1, 1));
		// The panel is scrolled a second time from the event queue, after events queued by the
		// rebuild have run.
		SwingUtilities.invokeLater(new PanelScrollToTop(this));
	}
}
