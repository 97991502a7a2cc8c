/*
 * Checked exception with no state of its own; the four constructors only forward an optional
 * message and cause to Exception.
 */
package scanclient.util;

public class UnsupportedEncryptionException extends Exception {
	public UnsupportedEncryptionException(){
		super();
	}
	public UnsupportedEncryptionException(String message) {
		super(message);
	}
	public UnsupportedEncryptionException(Throwable cause){
		super(cause);
	}
	public UnsupportedEncryptionException(String message, Throwable cause){
		super(message, cause);
	}
}
