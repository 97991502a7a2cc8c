// Plain stand-in for the Skilja engine's classification result (see SkiljaProject).
package skilja4java;

public class SkiljaClassificationResult {

    public String getErrorMessage() {
        throw SkiljaProject.unavailable();
    }

    public SkiljaClassificationResultItem getFinalResult() {
        throw SkiljaProject.unavailable();
    }
}
