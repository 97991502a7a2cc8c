/*
 * Ends indexing of the panel's current node first, then leaves index mode.
 */
package scanclient;

class IndexModeEnder implements Runnable {
    final ScanClientView view;

    IndexModeEnder(ScanClientView view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.idxPnl.endCurrentNodeIndexing(true);
        this.view.setIndexMode(false);
    }
}
