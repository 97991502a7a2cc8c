/*
 * Extends the zone configuration with the OMR profile, zone data and the marked, unmarked and
 * undefined values, all read from an IndexZone.
 */
package scanserver.dispatcher.core.operations;

import scanclient.model.index.IndexZone;
import scanclient.model.index.OMRProfile;

public class MultiExtractionConfiguration$OMRConfig extends MultiExtractionConfiguration$ZoneConfig {
    public OMRProfile profile;
    public byte[] omrZoneData;
    public String omrMarkedValue;
    public String omrUnmarkedValue;
    public String omrUndefinedValue;

    public MultiExtractionConfiguration$OMRConfig(IndexZone indexZone) {
        super(indexZone);
        // The cast throws ClassCastException if the zone's recognition profile is not an
        // OMRProfile.
        this.profile = (OMRProfile)(Object)indexZone.getRecognitionProfile();
        this.omrZoneData = indexZone.getOmrZoneData();
        this.omrMarkedValue = indexZone.getOmrMarkedValue();
        this.omrUnmarkedValue = indexZone.getOmrUnmarkedValue();
        this.omrUndefinedValue = indexZone.getOmrUndefinedValue();
    }
}
