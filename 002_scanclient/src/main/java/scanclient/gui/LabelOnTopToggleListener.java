package scanclient.gui;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

class LabelOnTopToggleListener implements ActionListener {
	final IndexFieldsPanel this$0;

	LabelOnTopToggleListener(IndexFieldsPanel indexFieldsPanel) {
		this.this$0 = indexFieldsPanel;
	}

	public void actionPerformed(ActionEvent actionEvent) {
		this.this$0.labelOnTop = !this.this$0.labelOnTop;
		this.this$0.buildPanel();
		this.this$0.validate();
		this.this$0.invalidate();
		this.this$0.scrollRectToVisible(new Rectangle(1, 1, 1, 1));
		SwingUtilities.invokeLater(new PanelScrollToTop(this));
	}
}
