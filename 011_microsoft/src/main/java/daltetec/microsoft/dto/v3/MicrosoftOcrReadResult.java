/*
 * Per-page entry with page number, language, angle, size, unit and an array of lines.
 */
package daltetec.microsoft.dto.v3;

public class MicrosoftOcrReadResult {
    public int page;
    public String language;
    public float angle;
    public int width;
    public int height;
    public String unit; // todo enum?
    public MicrosoftOcrLineV3[] lines;
}
