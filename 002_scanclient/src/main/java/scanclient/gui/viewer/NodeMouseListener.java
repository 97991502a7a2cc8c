/*
 * Callback interface through which NodeMouseEvent instances reach their listeners.
 */
package scanclient.gui.viewer;

import java.util.EventListener;

public interface NodeMouseListener extends EventListener {
    void processNodeMouseEvent(NodeMouseEvent me);
}
