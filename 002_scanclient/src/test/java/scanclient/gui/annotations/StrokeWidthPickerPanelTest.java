/*
 * Tests the stroke width picker's mouse handling by calling its listener methods directly with
 * built events, and reading back the custom tile's size.
 */
package scanclient.gui.annotations;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

class StrokeWidthPickerPanelTest
{
    private final StrokeWidthPickerPanel panel = new StrokeWidthPickerPanel();

    /**
     * Builds a single left-button click event on the panel at the given point, with zero time and
     * modifiers, so handlers see plain coordinates.
     */
    private MouseEvent at(int id, int x, int y)
    {
        return new MouseEvent(panel, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
    }

    /** A press on the custom tile released over a stock tile ends the drag. */
    @Test
    void aDragReleasedOffTheCustomTileEnds()
    {
        panel.mousePressed(at(MouseEvent.MOUSE_PRESSED, 150, 30));
        panel.mouseReleased(at(MouseEvent.MOUSE_RELEASED, 10, 10));
        // The second press starts on a stock tile, so the drag that follows must not resize the
        // custom tile even when it passes over it.
        panel.mousePressed(at(MouseEvent.MOUSE_PRESSED, 10, 10));
        panel.mouseDragged(at(MouseEvent.MOUSE_DRAGGED, 160, 40));
        assertEquals(30, panel.getCustomSize());
    }
}
