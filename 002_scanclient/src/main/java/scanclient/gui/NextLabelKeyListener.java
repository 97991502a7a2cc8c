/*
 * Keyboard trigger for the Next label: only Enter runs the panel's completion check on its current
 * node, and typed and released keys are ignored.
 */
package scanclient.gui;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class NextLabelKeyListener implements KeyListener {
	final IndexFieldsPanel panel;

	NextLabelKeyListener(IndexFieldsPanel indexFieldsPanel) {
		this.panel = indexFieldsPanel;
	}

	public void keyTyped(KeyEvent argKeyEvent) {
	}

	public void keyReleased(KeyEvent argKeyEvent) {
	}

	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			this.panel.checkForCompletionEx(this.panel.wnode);
		}
	}
}
