/*
 * Gathers the parts of a server exception through setters that each return the same builder, then
 * creates the checked or the unchecked exception type from identical values.
 */
package scanserver;

/**
 * Builds the server's exceptions: {@code new ExceptionBuilder().errorCode(..).message(..).cause(..).buildChecked()}.
 * Without a message the cause's message is taken; the error code defaults to {@link ScanAppErrorCode#OTHER_ERROR}.
 */
public class ExceptionBuilder {

    private String message;
    private Throwable cause;
    private ScanAppErrorCode errorCode = ScanAppErrorCode.OTHER_ERROR;
    /**
     * Retry and stack-trace logging are both on unless a caller switches them off.
     */
    private boolean canRetry = true;
    private boolean logStackTrace = true;

    public ExceptionBuilder message(String message) {
        this.message = message;
        return this;
    }

    public ExceptionBuilder cause(Throwable cause) {
        this.cause = cause;
        return this;
    }

    public ExceptionBuilder errorCode(ScanAppErrorCode errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public ExceptionBuilder canRetry(boolean canRetry) {
        this.canRetry = canRetry;
        return this;
    }

    public ExceptionBuilder logStackTrace(boolean logStackTrace) {
        this.logStackTrace = logStackTrace;
        return this;
    }

    /**
     * Each build reads the current fields, so one builder can create several exceptions, and later
     * setter calls change only later builds.
     */
    public ScanAppException buildChecked() {
        return new ScanAppException(text(), cause, errorCode, canRetry, logStackTrace);
    }

    public ScanAppRTException buildRuntime() {
        return new ScanAppRTException(text(), cause, errorCode, canRetry, logStackTrace);
    }

    private String text() {
        // A set message wins; otherwise the cause's message is used, so cause("x") alone gives
        // "x", and with neither set the text is null.
        return message != null || cause == null ? message : cause.getMessage();
    }
}
