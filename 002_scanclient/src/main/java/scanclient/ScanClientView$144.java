package scanclient;

import com.miriria.tc.model.object.IResult;

class ScanClientView$144 implements Runnable {
    final /* synthetic */ IResult val$finished;
    final /* synthetic */ ScanClientView this$0;

    ScanClientView$144(ScanClientView this$0, IResult iResult) {
        this.this$0 = this$0;
        this.val$finished = iResult;
    }

    @Override
    public void run() {
        this.val$finished.done(null, null);
    }
}
