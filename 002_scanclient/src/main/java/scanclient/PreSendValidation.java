/*
 * Runs the integration's pre-send check on the batch, with the main frame as parent, and stores
 * the answer in the holder, so that a caller on another thread can run it on the event thread and
 * read the result afterwards.
 */
package scanclient;

import com.miriria.tc.model.ITTCSendIntf;
import com.miriria.tc.model.object.IBatch;

import scanclient.util.Holder;

class PreSendValidation implements Runnable {
    final IBatch batch;
    final ITTCSendIntf sendIntf;
    final Holder valid;
    final ScanClientView view;

    PreSendValidation(ScanClientView view, Holder holder, ITTCSendIntf iTTCSendIntf, IBatch iBatch) {
        this.view = view;
        this.valid = holder;
        this.sendIntf = iTTCSendIntf;
        this.batch = iBatch;
    }

    @Override
    public void run() {
        this.valid.set(this.sendIntf.preSendValidate(AppConfig.getMainFrame(), this.batch));
    }
}
