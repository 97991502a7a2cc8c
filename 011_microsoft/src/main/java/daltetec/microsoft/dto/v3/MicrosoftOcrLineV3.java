/*
 * One line as arrays: integer box coordinates, text and word entries.
 */
package daltetec.microsoft.dto.v3;

public class MicrosoftOcrLineV3 {
    public int[] boundingBox;
    public String text;
    public MicrosoftOcrWordV3[] words;
}
