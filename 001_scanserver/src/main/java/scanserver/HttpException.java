/*
 * Exception that carries an HTTP response code with its message; the enum constructor uses the
 * constant's name and number, so NotAuthorized gives message "NotAuthorized" and code 403.
 */
package scanserver;

import scanserver.model.ScanServerException;

/** A request that ends with an HTTP error status. */
public class HttpException extends ScanServerException {

    private final int responseCode;

    public HttpException(HttpStatusCode statusCode) {
        this(statusCode.name(), statusCode.getResponseCode());
    }

    public HttpException(String message, int responseCode) {
        super(message);
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
