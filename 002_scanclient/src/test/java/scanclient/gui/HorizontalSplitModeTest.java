package scanclient.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class HorizontalSplitModeTest
{
    private final JPanel source = new JPanel();

    /** The split mode on a 200 x 100 image shown at its own size. */
    private final HorizontalSplitMode mode = new HorizontalSplitMode(null)
    {
        @Override protected int getImageWidth() { return 200; }
        @Override protected int getImageHeight() { return 100; }
        @Override protected Rectangle getPanelRect(Rectangle imageRect) { return imageRect; }
        @Override protected Point toImageCoordinates(Point panelPoint) { return panelPoint; }
        @Override protected void repaint() { }
    };

    private void mouse(int id, int x)
    {
        MouseEvent e = new MouseEvent(source, id, 0, 0, x, 50, 1, false, MouseEvent.BUTTON1);
        if (id == MouseEvent.MOUSE_DRAGGED)
            mode.handleMouseMotionEvent(e, null);
        else
            mode.handleMouseEvent(e, null);
    }

    @Test
    void theDividerMovesOnlyWhileDraggedFromIt()
    {
        mouse(MouseEvent.MOUSE_PRESSED, 100);
        mouse(MouseEvent.MOUSE_DRAGGED, 150);
        mouse(MouseEvent.MOUSE_RELEASED, 150);
        mouse(MouseEvent.MOUSE_CLICKED, 150);
        assertEquals(150, mode.getSplitPosition());

        mouse(MouseEvent.MOUSE_DRAGGED, 20);
        assertEquals(150, mode.getSplitPosition());
    }
}
