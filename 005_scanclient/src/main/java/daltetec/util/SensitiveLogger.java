/*
 * An empty final class with no members, so it holds no state.
 */
package daltetec.util;

public final class SensitiveLogger {
}
