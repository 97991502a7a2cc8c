/*
 * Holds the fixed inputs for extracting one zone: the recognition profile, the zone rectangle and
 * its raw zone data bytes.
 */
package scanserver.dispatcher.core.operations;

import java.awt.geom.Rectangle2D;

import scanclient.model.index.RecognitionProfile;

public class ExtractionConfiguration {
    public final RecognitionProfile profile;
    public final Rectangle2D rect;
    public final byte[] zoneData;

    public ExtractionConfiguration(RecognitionProfile recognitionProfile, Rectangle2D rectangle2D, byte[] byArray) {
        this.profile = recognitionProfile;
        this.rect = rectangle2D;
        this.zoneData = byArray;
    }
}
