/*
 * Reports a zone selection change by holding both the zone selected before and the zone selected
 * now. Either one is whatever the sender passes, which may include null.
 */
package scanclient.gui.event;

import java.util.EventObject;

import scanclient.model.index.Zone;

public class ZoneEvent extends EventObject {
    private final Zone prevZone;

    private final Zone curZone;

    public ZoneEvent(Object src, Zone prevZone, Zone curZone) {
        super(src);
        this.prevZone=prevZone;
        this.curZone=curZone;
    }

    public Zone getPreviouslySelectedZone() {
        return prevZone;
    }

    public Zone getCurrentlySelectedZone() {
        return curZone;
    }


}
