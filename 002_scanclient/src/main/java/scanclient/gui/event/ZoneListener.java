/*
 * Receives zone selection changes; zoneChanged has an empty default, so implementors need only
 * selectionChanged.
 */
package scanclient.gui.event;

import java.util.EventListener;

public interface ZoneListener extends EventListener {
    void selectionChanged(ZoneEvent evt);

    default void zoneChanged(ZoneEvent evt){}

}
