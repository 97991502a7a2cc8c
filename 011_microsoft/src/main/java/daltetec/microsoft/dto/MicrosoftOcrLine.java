/*
 * A line whose box is one string, holding its word entries.
 */
package daltetec.microsoft.dto;

import java.util.List;

public class MicrosoftOcrLine {

    public String boundingBox;
    public List<MicrosoftOcrWord> words;
    
}
