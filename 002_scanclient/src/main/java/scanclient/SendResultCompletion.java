package scanclient;

import com.miriria.tc.model.object.IResult;

class SendResultCompletion implements Runnable {
    final /* synthetic */ IResult val$finished;
    final /* synthetic */ ScanClientView this$0;

    SendResultCompletion(ScanClientView this$0, IResult iResult) {
        this.this$0 = this$0;
        this.val$finished = iResult;
    }

    @Override
    public void run() {
        this.val$finished.done(null, null);
    }
}
