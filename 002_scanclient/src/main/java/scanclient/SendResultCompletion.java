/*
 * Runnable that, when run, reports completion to the stored IResult by calling its done method
 * with both arguments null.
 */
package scanclient;

import com.miriria.tc.model.object.IResult;

class SendResultCompletion implements Runnable {
    final IResult finished;
    final ScanClientView view;

    SendResultCompletion(ScanClientView view, IResult iResult) {
        this.view = view;
        this.finished = iResult;
    }

    @Override
    public void run() {
        this.finished.done(null, null);
    }
}
