package scanserver;

/** A checked failure of the server, built by {@link ExceptionBuilder}. */
public class ScanAppException extends Exception {

    private final ScanAppErrorCode errorCode;
    private final boolean canRetry;
    private final boolean logStackTrace;

    public ScanAppException(String message, Throwable cause, ScanAppErrorCode errorCode, boolean canRetry, boolean logStackTrace) {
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
