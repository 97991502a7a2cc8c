/*
 * Holds a version string and an array of per-page read entries.
 */
package daltetec.microsoft.dto.v3;

public class MicrosoftOcrAnalyzeResult {

    public String version;
    public MicrosoftOcrReadResult[] readResults;
}
