/*
 * Sets the viewer's shared dragging flag on any drag, so the release handler skips selection for
 * that gesture.
 */
package scanclient.gui.viewer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DragFlagListener
        extends MouseAdapter {

    public void mouseDragged(MouseEvent e) {
        viewer.dragging = true;
    }

    DragFlagListener(SingleDocViewer viewer) {

        super();
        this.viewer = viewer;

    }

    final SingleDocViewer viewer;
}
