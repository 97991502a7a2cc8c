/*
 * Unchecked counterpart that keeps the error code, retry flag and stack-trace flag in its own
 * fields, since RuntimeException has no place for them; ExceptionBuilder fills both forms from the
 * same values.
 */
package scanserver;

/** The unchecked form of {@link ScanAppException}, built by {@link ExceptionBuilder#buildRuntime()}. */
public class ScanAppRTException extends RuntimeException {

    private final ScanAppErrorCode errorCode;
    private final boolean canRetry;
    private final boolean logStackTrace;

    public ScanAppRTException(String message, Throwable cause, ScanAppErrorCode errorCode, boolean canRetry, boolean logStackTrace) {
        super(message, cause);
        this.errorCode = errorCode;
        this.canRetry = canRetry;
        this.logStackTrace = logStackTrace;
    }

    public ScanAppErrorCode getErrorCode() {
        return errorCode;
    }

    public boolean isCanRetry() {
        return canRetry;
    }

    public boolean isLogStackTrace() {
        return logStackTrace;
    }
}
