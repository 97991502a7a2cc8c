/*
 * Declares a checked exception type that adds no members to Exception.
 */
package scanserver;

public class DummyException extends Exception {
}
