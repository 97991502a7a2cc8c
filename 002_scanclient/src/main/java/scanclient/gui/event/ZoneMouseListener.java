/*
 * Callback that receives a raw mouse event together with its zone, without an event wrapper.
 */
package scanclient.gui.event;

import java.awt.event.MouseEvent;
import java.util.EventListener;

import scanclient.model.index.Zone;

public interface ZoneMouseListener extends EventListener {
    void mouseEvent(MouseEvent evt,Zone zone);
}
