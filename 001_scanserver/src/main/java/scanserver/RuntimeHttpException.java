/*
 * Unchecked exception that pairs a message with an HttpStatusCode; getResponseCode reads the
 * number from the enum, so ServiceDenied gives 503.
 */
package scanserver;

/** The unchecked form of {@link HttpException}. */
public class RuntimeHttpException extends RuntimeException {

    private final HttpStatusCode statusCode;

    public RuntimeHttpException(String message, HttpStatusCode statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getResponseCode() {
        return statusCode.getResponseCode();
    }
}
