package scanclient.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class NextLabelMouseListener extends MouseAdapter {
	final IndexFieldsPanel this$0;

	NextLabelMouseListener(IndexFieldsPanel indexFieldsPanel) {
		this.this$0 = indexFieldsPanel;
	}

	public void mousePressed(MouseEvent argMouseEvent) {
		this.this$0.lblNext.requestFocusInWindow();
	}

	public void mouseReleased(MouseEvent argMouseEvent) {
		this.this$0.checkForCompletionEx(this.this$0.wnode);
	}
}
