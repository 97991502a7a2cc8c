package scanclient.gui.viewer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Only exit and click are forwarded to the viewer.
 */
class SingleDocViewer$7
        extends MouseAdapter {

    public void mouseExited(MouseEvent e) {
        viewer.mouseExitedSDV(e);
    }

    public void mouseClicked(MouseEvent mouseEvent) {
        viewer.mouseClickedSDV(mouseEvent);
    }

    SingleDocViewer$7(SingleDocViewer viewer) {

        super();
        this.viewer = viewer;

    }

    final SingleDocViewer viewer;
}
