/*
 * Pairs a raw mouse event with the zone it concerns, so a listener gets both the zone and the
 * pointer details in one object.
 */
package scanclient.gui.event;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import scanclient.model.index.Zone;

public class ZoneMouseEvent extends EventObject {
    private MouseEvent evt;
    private Zone zone;

    public ZoneMouseEvent(Object src, Zone zone, MouseEvent evt) {
        super(src);
        this.evt=evt;
        this.zone=zone;
    }

    public Zone getZone() {
        return zone;
    }

    public MouseEvent getMouseEvent() {
        return evt;
    }
}
