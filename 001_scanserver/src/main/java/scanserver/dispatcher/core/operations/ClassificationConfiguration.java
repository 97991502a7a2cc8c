/*
 * Holds the project file path that a classification operation is given.
 */
package scanserver.dispatcher.core.operations;

public class ClassificationConfiguration {
    public String projectFilePath;

    public ClassificationConfiguration(String projectFilePath) {
        this.projectFilePath = projectFilePath;
    }
}
