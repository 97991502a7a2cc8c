/*
 * Leaf entry: a word's text, with its box as one string.
 */
package daltetec.microsoft.dto;

public class MicrosoftOcrWord {

    public String boundingBox;
    public String text;
    
}
