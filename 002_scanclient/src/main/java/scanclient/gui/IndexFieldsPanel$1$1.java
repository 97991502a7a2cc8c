package scanclient.gui;

class IndexFieldsPanel$1$1 implements Runnable {
	final IndexFieldsPanel$1 this$2;

	IndexFieldsPanel$1$1(IndexFieldsPanel$1 indexFieldsPanel$1x1) {
		this.this$2 = indexFieldsPanel$1x1;
	}

	public void run() {
		this.this$2.this$1.checkForCompletionEx(this.this$2.this$1.wnode);
	}
}
