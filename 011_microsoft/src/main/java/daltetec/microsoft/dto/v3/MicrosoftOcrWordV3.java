package daltetec.microsoft.dto.v3;

/**
 * Leaf entry: a word's box as an int array, its text and a float confidence.
 */
public class MicrosoftOcrWordV3 {
    public int[] boundingBox;
    public String text;
    public float confidence;
}
