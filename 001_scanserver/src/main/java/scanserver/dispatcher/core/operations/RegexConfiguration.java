/*
 * Immutable settings of a regex operation: the pattern, its substitution, whether case is ignored,
 * and the lowest confidence a match may have.
 */
package scanserver.dispatcher.core.operations;


public class RegexConfiguration {
    public final String pattern;
    public final String substitution;
    public final boolean ignoreCase;
    public final float minConfidence;

    public RegexConfiguration(String pattern, String substitution, boolean ignoreCase, float minConfidence) {
        this.pattern = pattern;
        this.substitution = substitution;
        this.ignoreCase = ignoreCase;
        this.minConfidence = minConfidence;
    }
}
