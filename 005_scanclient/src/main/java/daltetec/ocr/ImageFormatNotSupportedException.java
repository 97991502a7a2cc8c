/*
 * Unchecked exception for an image whose format cannot be handled. Its constructors take a
 * message, a cause or both.
 */
package daltetec.ocr;

public class ImageFormatNotSupportedException extends RuntimeException {

    public ImageFormatNotSupportedException(Throwable cause) {
        super(cause);
    }

    public ImageFormatNotSupportedException(String message, Throwable cause) {
        super(message, cause);
    }

    public ImageFormatNotSupportedException(String message) {
        super(message);
    }
}
