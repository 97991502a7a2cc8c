/*
 * Captures a recognition zone's rectangle, name and uuid. For an IndexZone it also keeps the OMR
 * zone data and the field name.
 */
package scanserver.dispatcher.core.operations;

import java.awt.geom.Rectangle2D;

import scanclient.model.AbstractUuidEntity;
import scanclient.model.index.Field;
import scanclient.model.index.IndexZone;
import scanclient.model.index.RecognitionZone;
import scanclient.model.meta.EntityPropertySetters;

public class MultiExtractionConfiguration$ZoneConfig
extends AbstractUuidEntity {
    public final Rectangle2D rect;
    public final String name;
    public final String fieldName;
    public final byte[] zoneData;

    public MultiExtractionConfiguration$ZoneConfig(RecognitionZone recognitionZone) {
        this.rect = recognitionZone.getRectD();
        this.name = recognitionZone.getName();
        // Any other zone type leaves both fieldName and zoneData null; an IndexZone with no field
        // gets a null fieldName.
        if (recognitionZone instanceof IndexZone) {
            this.zoneData = ((IndexZone)recognitionZone).getOmrZoneData();
            Field field = ((IndexZone)recognitionZone).getField();
            this.fieldName = field == null ? null : field.getName();
        } else {
            this.fieldName = null;
            this.zoneData = null;
        }
        // The uuid is copied from the zone, so configs built from the same zone share an identity.
        EntityPropertySetters.setUuid(this, recognitionZone.getUuid());
    }
}
