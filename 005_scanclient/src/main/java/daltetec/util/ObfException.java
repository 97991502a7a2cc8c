/*
 * Checked exception carrying a message and, optionally, the underlying cause.
 */
package daltetec.util;

public class ObfException extends Exception {

	public ObfException(String message) {
		super(message);
	}
	
	public ObfException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
