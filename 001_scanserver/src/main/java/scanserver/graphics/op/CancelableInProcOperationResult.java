/*
 * Represents an in-process operation that can be cancelled and reports completion through
 * callbacks inherited from OperationResult. A non-null token registers the instance with
 * CancelableOperationsResource so that cancellation can be requested through it. Long-running work
 * calls continueOrThrow at checkpoints to stop once cancel has set the flag. The cancel and
 * completion callbacks each run at most once, because each is cleared after a successful call.
 */
package scanserver.graphics.op;

import java.util.concurrent.atomic.AtomicBoolean;

import scanserver.ExceptionBuilder;
import scanserver.ScanAppErrorCode;
import scanserver.dispatcher.OperationResult;
import scanserver.model.ScanServerException;
import scanserver.restapi.itw.CancelableOperationsResource;

public class CancelableInProcOperationResult extends OperationResult<Void> {

    /**
     * Stays null when no token was given; such an instance is never registered and never reports
     * itself cancelled.
     */
    protected String token;

    protected AtomicBoolean cancelled = new AtomicBoolean(false);

    /**
     * A public field that is not updated in this class.
     */
    public float progress = 0;

    @Override
    public synchronized boolean cancel() {
        cancelled.set(true);
        try {
            if (onCancel != null) {
                onCancel.apply(null);
                onCancel = null;
            }
        } catch (Exception e) {
            // failures of the cancel callback are ignored
        }
        return true;
    }

    public String getToken() {
        return token;
    }

    public CancelableInProcOperationResult(String token) {
        // The superclass is built with null.
        super(null);

        if (token != null) {
            CancelableOperationsResource.getInstance().addCancelableOperation(this, token);
            this.token = token;
        }
    }

    public boolean isCancelled() {
        // Both conditions are required, so cancel() on an instance without a token has no visible
        // effect here.
        return token != null && cancelled.get();
    }

    /**
     * Unlike cancel, this method is not synchronized. It always returns true.
     */
    public boolean complete() {
        try {
            if (onCompletion != null) {
                onCompletion.apply(null);
                onCompletion = null;
            }
        } catch (Exception e) {
            // failures of the completion callback are ignored
        }
        return true;
    }

    private static final String cancelMessage;

    static {
        // Decodes the encoded cancel message in place.
        char[] chars = "".toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int mask = pos % 7 == 0 ? 5
                    : pos % 7 == 1 ? 65
                    : pos % 7 == 2 ? 98
                    : pos % 7 == 3 ? 120
                    : pos % 7 == 4 ? 5
                    : pos % 7 == 5 ? 1
                    : 31;
            // Each character is XORed with 14 combined with a mask chosen by its position modulo
            // 7.
            chars[pos] = (char) (chars[pos] ^ (14 ^ mask));
        }
        cancelMessage = new String(chars).intern();
    }

    public void continueOrThrow() throws ScanServerException {
        // The exception uses OPERATION_CANCELED, is marked non-retriable and skips stack-trace
        // logging.
        if (isCancelled()) throw new ExceptionBuilder().errorCode(ScanAppErrorCode.OPERATION_CANCELED).canRetry(false).logStackTrace(false).message(cancelMessage).buildChecked();
    }
}
