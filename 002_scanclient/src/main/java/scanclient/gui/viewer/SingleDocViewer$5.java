package scanclient.gui.viewer;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class SingleDocViewer$5
        extends MouseMotionAdapter {

    public void mouseMoved(MouseEvent e) {
        viewer.mouseMovedSDV(e);
    }

    public void mouseDragged(MouseEvent e) {
        // Marks a drag so the next release skips selection and popup handling.
        viewer.dragging = true;
    }

    SingleDocViewer$5(SingleDocViewer viewer) {

        super();
        this.viewer = viewer;

    }

    final SingleDocViewer viewer;
}
