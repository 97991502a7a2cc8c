/*
 * Checked server exception that adds an error code and a flag for whether its stack trace should
 * be logged; message, cause and the retry flag are passed to the ScanServerException constructor.
 */
package scanserver;

import scanserver.model.ScanServerException;

/** A checked failure of the server, built by {@link ExceptionBuilder}. */
public class ScanAppException extends ScanServerException {

    private final ScanAppErrorCode errorCode;
    private final boolean logStackTrace;

    public ScanAppException(String message, Throwable cause, ScanAppErrorCode errorCode, boolean canRetry, boolean logStackTrace) {
        super(message, cause, canRetry);
        this.errorCode = errorCode;
        this.logStackTrace = logStackTrace;
    }

    public ScanAppErrorCode getErrorCode() {
        return errorCode;
    }

    public boolean isLogStackTrace() {
        return logStackTrace;
    }
}
