/*
 * Groups line entries under a region whose box is a single string.
 */
package daltetec.microsoft.dto;

import java.util.List;

public class MicrosoftOcrRegion {

    public String boundingBox;
    public List<MicrosoftOcrLine> lines;
    
}
