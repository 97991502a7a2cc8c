package scanclient;

class IndexModeEnder implements Runnable {
    final /* synthetic */ ScanClientView this$0;

    IndexModeEnder(ScanClientView this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        this.this$0.idxPnl.endCurrentNodeIndexing(true);
        this.this$0.setIndexMode(false);
    }
}
