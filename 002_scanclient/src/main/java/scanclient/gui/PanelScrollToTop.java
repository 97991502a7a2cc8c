package scanclient.gui;

import java.awt.Rectangle;

class PanelScrollToTop implements Runnable {
	final LabelOnTopToggleListener this$1;

	PanelScrollToTop(LabelOnTopToggleListener indexFieldsPanel$121) {
		this.this$1 = indexFieldsPanel$121;
	}

	public void run() {
		this.this$1.this$0.scrollRectToVisible(new Rectangle(1, 1, 1, 1));
		this.this$1.this$0.repaint();
	}
}
