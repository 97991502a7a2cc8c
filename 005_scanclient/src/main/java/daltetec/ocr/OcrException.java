/*
 * Unchecked exception that OcrEngine methods declare, so callers are not forced to catch it. It
 * offers the four usual constructors.
 */
package daltetec.ocr;

public class OcrException extends RuntimeException {

    public OcrException() {
    }

    public OcrException(String message) {
        super(message);
    }

    public OcrException(String message, Throwable cause) {
        super(message, cause);
    }

    public OcrException(Throwable cause) {
        super(cause);
    }
}
