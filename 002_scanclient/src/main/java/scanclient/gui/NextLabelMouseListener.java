/*
 * Mouse side of the Next label: a press moves keyboard focus onto the label, and a release runs
 * the panel's completion check on its current node.
 */
package scanclient.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class NextLabelMouseListener extends MouseAdapter {
	final IndexFieldsPanel panel;

	NextLabelMouseListener(IndexFieldsPanel indexFieldsPanel) {
		this.panel = indexFieldsPanel;
	}

	public void mousePressed(MouseEvent argMouseEvent) {
		this.panel.lblNext.requestFocusInWindow();
	}

	public void mouseReleased(MouseEvent argMouseEvent) {
		this.panel.checkForCompletionEx(this.panel.wnode);
	}
}
