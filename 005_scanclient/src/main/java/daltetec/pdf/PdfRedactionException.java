package daltetec.pdf;

/**
 * Unchecked exception carrying a message and, optionally, the underlying cause.
 */
public class PdfRedactionException extends RuntimeException {
	public PdfRedactionException(String message) {
		super(message);
	}

	public PdfRedactionException(String message, Throwable inner) {
		super(message, inner);
	}
}
