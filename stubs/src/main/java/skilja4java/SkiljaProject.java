// Plain stand-in for the Skilja classification engine's project (a commercial .NET engine reached through
// jni4net). The engine is not part of this build: every call fails as the engine would when it can't start.
package skilja4java;

public class SkiljaProject {

    static system.Exception unavailable() {
        return new system.Exception("Skilja engine not available (stand-in)");
    }

    public static void registerLayoutClassifier() {
        throw unavailable();
    }

    public static void registerDefaultSeparator() {
        throw unavailable();
    }

    public void addFeatureLicense(int feature, String a, String b, String c, String d, String key) {
        throw unavailable();
    }

    public void load(String projectPath) {
        throw unavailable();
    }

    public SkiljaClassificationResult classifyDocument(SkiljaDocument document) {
        throw unavailable();
    }

    public void structureDocument(SkiljaDocument document) {
        throw unavailable();
    }

    public String getDocumentTypeNameByID(int id) {
        throw unavailable();
    }
}
