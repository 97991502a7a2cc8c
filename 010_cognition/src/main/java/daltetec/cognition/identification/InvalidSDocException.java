/*
 * Unchecked exception whose message is supplied entirely by the caller.
 */
package daltetec.cognition.identification;

public class InvalidSDocException extends RuntimeException {

	public InvalidSDocException(String message) {
		super(message);
	}

}
