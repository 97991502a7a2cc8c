package scanclient.gui;

class IndexingCompletionCheck implements Runnable {
	final PanelIndexingContext this$2;

	IndexingCompletionCheck(PanelIndexingContext indexFieldsPanel$1x1) {
		this.this$2 = indexFieldsPanel$1x1;
	}

	public void run() {
		this.this$2.this$1.checkForCompletionEx(this.this$2.this$1.wnode);
	}
}
