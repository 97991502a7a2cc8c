package scanclient.gui;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class NextLabelKeyListener implements KeyListener {
	final IndexFieldsPanel this$0;

	NextLabelKeyListener(IndexFieldsPanel indexFieldsPanel) {
		this.this$0 = indexFieldsPanel;
	}

	public void keyTyped(KeyEvent argKeyEvent) {
	}

	public void keyReleased(KeyEvent argKeyEvent) {
	}

	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			this.this$0.checkForCompletionEx(this.this$0.wnode);
		}
	}
}
