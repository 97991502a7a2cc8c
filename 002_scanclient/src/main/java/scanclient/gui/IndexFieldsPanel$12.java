package scanclient.gui;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

class IndexFieldsPanel$12 implements ActionListener {
	final IndexFieldsPanel this$0;

	IndexFieldsPanel$12(IndexFieldsPanel indexFieldsPanel) {
		this.this$0 = indexFieldsPanel;
	}

	public void actionPerformed(ActionEvent actionEvent) {
		boolean labelOnTop=!this.this$0.labelOnTop;
		this.this$0.labelOnTop = labelOnTop;
		this.this$0.buildPanel();
		this.this$0.validate();
		this.this$0.invalidate();
		this.this$0.scrollRectToVisible(new Rectangle(1, 1, 1, 1));
		SwingUtilities.invokeLater(new IndexFieldsPanel$12$1(this));
	}
}
