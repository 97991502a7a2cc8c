package scanclient.gui.viewer;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

class ReviewStatusTipListener
        extends MouseInputAdapter {

    /**
     * The test uses an ellipse, so the corners of the indicator rectangle don't count as inside.
     */
    public void mouseMoved(MouseEvent e) {
        //process the coordinate of where the mouse is if its over the status(review status) circle
        Rectangle indicatorRect = viewer.getReviewStatusIndicatorRect();
        if (indicatorRect == null)
            return;

        // The event point is compared as is, so this listener must be attached to pnlTop.
        Rectangle adjustedRect =
                SwingUtilities.convertRectangle(viewer, indicatorRect, viewer.pnlTop);

        //check if the mouse is in this location (java.awt.geom)
        Ellipse2D.Float oval = new Ellipse2D.Float(adjustedRect.x, adjustedRect.y, adjustedRect.width, adjustedRect.height);
        //if inside, show the status tip unless it is already shown
        if (oval.contains(e.getPoint())) {
            // Keeps the tip from being recreated on every move inside the circle.
            if (viewer.statusTip == null) {
                viewer.showReviewStatusTip(adjustedRect);

            }
        }
        else {
            viewer.hideReviewStatusTip();
        }
    }

    public void mouseExited(MouseEvent e) {
        viewer.hideReviewStatusTip();//hide tip
    }

    ReviewStatusTipListener(SingleDocViewer viewer) {

        super();
        this.viewer = viewer;

    }

    final SingleDocViewer viewer;
}
