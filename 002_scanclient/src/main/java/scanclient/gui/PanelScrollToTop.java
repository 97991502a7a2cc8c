/*
 * Queued follow-up that scrolls the toggle listener's panel back to its top-left corner and
 * repaints it.
 */
package scanclient.gui;

import java.awt.Rectangle;

class PanelScrollToTop implements Runnable {
	final LabelOnTopToggleListener listener;

	PanelScrollToTop(LabelOnTopToggleListener listener) {
		this.listener = listener;
	}

	public void run() {
		this.listener.panel.scrollRectToVisible(new Rectangle(1, 1, 1, 1));
		this.listener.panel.repaint();
	}
}
