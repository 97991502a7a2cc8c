// Plain stand-in for one entry of a Skilja classification result (see SkiljaProject).
package skilja4java;

public class SkiljaClassificationResultItem {

    public int getDocumentTypeId() {
        throw SkiljaProject.unavailable();
    }

    public double getConfidence() {
        throw SkiljaProject.unavailable();
    }
}
