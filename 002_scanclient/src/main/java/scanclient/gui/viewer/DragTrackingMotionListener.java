/*
 * Forwards plain mouse moves to the viewer and marks drags in its shared dragging flag, which the
 * release handler reads and then clears.
 */
package scanclient.gui.viewer;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class DragTrackingMotionListener
        extends MouseMotionAdapter {

    public void mouseMoved(MouseEvent e) {
        viewer.mouseMovedSDV(e);
    }

    public void mouseDragged(MouseEvent e) {
        viewer.dragging = true;
    }

    DragTrackingMotionListener(SingleDocViewer viewer) {

        super();
        this.viewer = viewer;

    }

    final SingleDocViewer viewer;
}
