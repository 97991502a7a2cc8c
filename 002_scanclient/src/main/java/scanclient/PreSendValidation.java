package scanclient;

import com.miriria.tc.model.ITTCSendIntf;
import com.miriria.tc.model.object.IBatch;

import scanclient.util.Holder;

class PreSendValidation implements Runnable {
    final /* synthetic */ IBatch val$batch;
    final /* synthetic */ ITTCSendIntf val$sendIntf;
    final /* synthetic */ Holder val$valid;
    final /* synthetic */ ScanClientView this$0;

    PreSendValidation(ScanClientView this$0, Holder holder, ITTCSendIntf iTTCSendIntf, IBatch iBatch) {
        this.this$0 = this$0;
        this.val$valid = holder;
        this.val$sendIntf = iTTCSendIntf;
        this.val$batch = iBatch;
    }

    @Override
    public void run() {
        this.val$valid.set(this.val$sendIntf.preSendValidate(AppConfig.getMainFrame(), this.val$batch));
    }
}
