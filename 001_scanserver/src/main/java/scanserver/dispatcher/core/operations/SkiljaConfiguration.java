/*
 * Immutable settings of a classify operation: the project file path, and flags for a single result
 * and for structuring.
 */
package scanserver.dispatcher.core.operations;


public class SkiljaConfiguration {
    public final String projectFilePath;
    public final boolean singleResult;
    public final boolean doStructuring;

    public SkiljaConfiguration(String projectFilePath, boolean singleResult, boolean doStructuring) {
        this.projectFilePath = projectFilePath;
        this.singleResult = singleResult;
        this.doStructuring = doStructuring;
    }
}
