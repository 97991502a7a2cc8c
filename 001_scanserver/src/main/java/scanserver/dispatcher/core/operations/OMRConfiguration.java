/*
 * Groups the rectangle, zone data and OMR profile that OMR recognition of one zone needs.
 */
package scanserver.dispatcher.core.operations;

import java.awt.geom.Rectangle2D;

import scanclient.model.index.OMRProfile;

public class OMRConfiguration {
    public final Rectangle2D rect;
    public final byte[] zoneData;
    public final OMRProfile profile;

    public OMRConfiguration(Rectangle2D rectangle2D, byte[] byArray, OMRProfile oMRProfile) {
        this.rect = rectangle2D;
        this.zoneData = byArray;
        this.profile = oMRProfile;
    }
}
