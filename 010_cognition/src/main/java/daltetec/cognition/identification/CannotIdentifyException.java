/*
 * Checked exception with no message or cause, signalling that identification failed.
 */
package daltetec.cognition.identification;

public class CannotIdentifyException extends Exception {

    public CannotIdentifyException() {

    }
}
