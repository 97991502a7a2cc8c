/*
 * Passes a document viewer's mouse exits and clicks to it: leaving the viewer hides the review
 * status tip, and a click on the indicator can show it again.
 */
package scanclient.gui.viewer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Only exit and click are forwarded to the viewer.
 */
class ViewerMouseForwarder
        extends MouseAdapter {

    public void mouseExited(MouseEvent e) {
        viewer.mouseExitedSDV(e);
    }

    public void mouseClicked(MouseEvent mouseEvent) {
        viewer.mouseClickedSDV(mouseEvent);
    }

    ViewerMouseForwarder(SingleDocViewer viewer) {

        super();
        this.viewer = viewer;

    }

    final SingleDocViewer viewer;
}
