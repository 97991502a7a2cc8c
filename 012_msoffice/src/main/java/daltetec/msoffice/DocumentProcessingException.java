/*
 * Checked exception used for every open, render, conversion and configuration failure in this
 * package, with optional message and cause.
 */
package daltetec.msoffice;

public class DocumentProcessingException extends Exception {

	public DocumentProcessingException() { }

	public DocumentProcessingException(String message) {
		super(message);
	}

	public DocumentProcessingException(String message, Throwable cause) {
		super(message, cause);
	}

	public DocumentProcessingException(Throwable cause) {
		super(cause);
	}

}
