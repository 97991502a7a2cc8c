// Plain stand-in for the Skilja engine's document (see SkiljaProject): the engine is not part of this build.
package skilja4java;

/**
 * Every method but delete throws, where the engine's document would do the work; delete does
 * nothing.
 */
public class SkiljaDocument {

    public static SkiljaDocument createDocumentFromFile(String path) {
        throw SkiljaProject.unavailable();
    }

    public void addPageFromFile(String path) {
        throw SkiljaProject.unavailable();
    }

    public int getPageCount() {
        throw SkiljaProject.unavailable();
    }

    public boolean isConfidentClassification() {
        throw SkiljaProject.unavailable();
    }

    public boolean isConfidentClassificationForPage(int pageIndex) {
        throw SkiljaProject.unavailable();
    }

    public boolean isSplitPageBefore(int pageIndex) {
        throw SkiljaProject.unavailable();
    }

    public SkiljaClassificationResult getClassificationResult(int pageIndex) {
        throw SkiljaProject.unavailable();
    }

    public void delete() {
    }
}
