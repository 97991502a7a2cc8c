/*
 * Top-level holder: language, text angle, orientation and the list of region entries.
 */
package daltetec.microsoft.dto;

import java.util.List;

public class MicrosoftOcrResult {

    public String language;
    public double textAngle;
    public String orientation;
    public List<MicrosoftOcrRegion> regions;
    
}
