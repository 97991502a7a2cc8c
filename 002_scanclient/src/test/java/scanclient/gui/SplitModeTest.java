/*
 * Drives the horizontal and vertical split modes with mouse events to check that the divider
 * follows a drag only when that drag began with a press on it. Each mode is a subclass fixed to a
 * 200 by 200 image whose panel and image coordinates match, so event positions are image
 * positions, and repaint does nothing.
 */
package scanclient.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class SplitModeTest
{
    private final JPanel source = new JPanel();

    /** The split modes on a 200 x 200 image shown at its own size. */
    private final HorizontalSplitMode horizontal = new HorizontalSplitMode(null)
    {
        @Override protected int getImageWidth() { return 200; }
        @Override protected int getImageHeight() { return 200; }
        @Override protected Rectangle getPanelRect(Rectangle imageRect) { return imageRect; }
        @Override protected Point toImageCoordinates(Point panelPoint) { return panelPoint; }
        @Override protected void repaint() { }
    };

    private final VerticalSplitMode vertical = new VerticalSplitMode(null)
    {
        @Override protected int getImageWidth() { return 200; }
        @Override protected int getImageHeight() { return 200; }
        @Override protected Rectangle getPanelRect(Rectangle imageRect) { return imageRect; }
        @Override protected Point toImageCoordinates(Point panelPoint) { return panelPoint; }
        @Override protected void repaint() { }
    };

    /**
     * x and y both take the value at, so the same calls move a horizontal and a vertical divider
     * alike; drags go to the motion handler, every other event to the button handler.
     */
    private void mouse(CropUIMode mode, int id, int at)
    {
        MouseEvent e = new MouseEvent(source, id, 0, 0, at, at, 1, false, MouseEvent.BUTTON1);
        if (id == MouseEvent.MOUSE_DRAGGED)
            mode.handleMouseMotionEvent(e, null);
        else
            mode.handleMouseEvent(e, null);
    }

    /** A drag from the divider, then a click where it ends, then a drag elsewhere. */
    private void dragClickAndDragElsewhere(CropUIMode mode)
    {
        // The press at 100 is expected to catch the divider, and the drag leaves it at 150; the
        // later drag to 20 starts with no press and must not move it.
        mouse(mode, MouseEvent.MOUSE_PRESSED, 100);
        mouse(mode, MouseEvent.MOUSE_DRAGGED, 150);
        mouse(mode, MouseEvent.MOUSE_RELEASED, 150);
        mouse(mode, MouseEvent.MOUSE_CLICKED, 150);
        mouse(mode, MouseEvent.MOUSE_DRAGGED, 20);
    }

    @Test
    void theDividerMovesOnlyWhileDraggedFromIt()
    {
        dragClickAndDragElsewhere(horizontal);
        assertEquals(150, horizontal.getSplitPosition());
        dragClickAndDragElsewhere(vertical);
        assertEquals(150, vertical.getSplitPosition());
    }
}
