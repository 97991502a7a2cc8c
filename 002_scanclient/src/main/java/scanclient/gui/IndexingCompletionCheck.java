/*
 * Deferred task that runs the fields panel's completion check against the node the panel currently
 * holds.
 */
package scanclient.gui;

class IndexingCompletionCheck implements Runnable {
	final PanelIndexingContext context;

	IndexingCompletionCheck(PanelIndexingContext context) {
		this.context = context;
	}

	public void run() {
		this.context.panel.checkForCompletionEx(this.context.panel.wnode);
	}
}
