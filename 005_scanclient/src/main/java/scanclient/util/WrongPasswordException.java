/*
 * Checked exception holding only what Exception holds; each constructor forwards its message and
 * cause unchanged.
 */
package scanclient.util;

public class WrongPasswordException extends Exception {
	public WrongPasswordException(){
		super();
	}
	public WrongPasswordException(String message) {
		super(message);
	}
	public WrongPasswordException(Throwable cause){
		super(cause);
	}
	public WrongPasswordException(String message, Throwable cause){
		super(message, cause);
	}
}
