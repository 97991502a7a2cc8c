package scanclient;

class ScanClientView$142 implements Runnable {
    final /* synthetic */ ScanClientView this$0;

    ScanClientView$142(ScanClientView this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        this.this$0.idxPnl.endCurrentNodeIndexing(true);
        this.this$0.setIndexMode(false);
    }
}
