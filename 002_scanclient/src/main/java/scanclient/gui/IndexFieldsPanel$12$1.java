package scanclient.gui;

import java.awt.Rectangle;

class IndexFieldsPanel$12$1 implements Runnable {
	final IndexFieldsPanel$12 this$1;

	IndexFieldsPanel$12$1(IndexFieldsPanel$12 indexFieldsPanel$121) {
		this.this$1 = indexFieldsPanel$121;
	}

	public void run() {
		this.this$1.this$0.scrollRectToVisible(new Rectangle(1, 1, 1, 1));
		this.this$1.this$0.repaint();
	}
}
