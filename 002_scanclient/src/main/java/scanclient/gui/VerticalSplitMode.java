/*
 * Lets the user drag a horizontal divider line up and down over the image to pick a split row. The
 * row is kept in image coordinates in position and starts at half the image height. Painting and
 * hit-testing both take the on-screen band from getDividerRectangle, so what is drawn is what can
 * be grabbed. A press inside the band starts a drag, each drag event moves position, and a release
 * ends the drag; getSplitPosition reports the current row.
 */
package scanclient.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import org.jdesktop.jxlayer.JXLayer;

public class VerticalSplitMode
extends CropUIMode
{
    private static Color HANDLE_FILL_COLOR = Color.YELLOW;
    private static final int HANDLE_WIDTH = 7;
    private static final int HANDLE_HEIGHT = 5;
    private static final int DIVIDER_SIZE = 1;
    
    private int position;
    
    public VerticalSplitMode(CropLayerUI ui) {
        super(ui);
        // Integer division, so an image 1001 pixels high starts with the split at row 500.
        this.position = getImageHeight() / 2;
    }

    public Mode getMode() {
        return Mode.VERTICAL_SPLIT;
    }

    public void paint(Graphics2D g2, JXLayer layer) {
        Rectangle dividerRectangle = getDividerRectangle();
        
        Composite old = g2.getComposite();
        // The band is filled half-transparent so the image stays visible under it; the old
        // composite is restored first so the two edge lines are drawn opaque.
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        g2.setPaint(Color.WHITE);
        g2.fill(dividerRectangle);
        g2.setComposite(old);
        
        g2.setPaint(getHandleColor());
        // The top and bottom edges of the band are drawn in the handle colour.
        g2.drawLine(dividerRectangle.x, dividerRectangle.y, dividerRectangle.x + dividerRectangle.width, dividerRectangle.y);
        g2.drawLine(dividerRectangle.x + dividerRectangle.width, dividerRectangle.y + dividerRectangle.height, dividerRectangle.x, dividerRectangle.y + dividerRectangle.height);
    }

    private boolean dragging = false;

    public void handleMouseEvent(MouseEvent event, JXLayer layer) {
        // The release is checked before the hit test, so the release that ends a drag is consumed
        // even if the pointer has left the band.
        if (dragging && event.getID() == MouseEvent.MOUSE_RELEASED) {
            event.consume();
            dragging = false;
        } else {
            Point eventPosition = event.getPoint();
            if (getDividerRectangle().contains(eventPosition)) {
                event.consume();
                // Every event inside the band is consumed so the layer below does not get it, but
                // only a press starts a drag.
                if (event.getID() == MouseEvent.MOUSE_PRESSED) dragging = true;
            }
        }
    }
    
    public void handleMouseMotionEvent(MouseEvent event, JXLayer layer) {
        if (event.getID() == MouseEvent.MOUSE_MOVED) {
            Point mousePos = event.getPoint();
            if (getDividerRectangle().contains(mousePos))
                setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
            else
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        // The cursor is updated on every move, but position only changes while a drag started by a
        // press in the band is active.
        if (!dragging || event.getID() != MouseEvent.MOUSE_DRAGGED)
            return;
        
        event.consume();
        Point mousePos = toImageCoordinates(event.getPoint());
        // Clamped in image coordinates: a y of -20 gives 0, and any y at or past the image height
        // gives the image height itself.
        if (mousePos.y < 0)
            position = 0;
        else if (mousePos.y >= getImageHeight())
            position = getImageHeight();
        else
            position = mousePos.y;
        repaint();
    }
    
    private Rectangle getDividerRectangle() {
        // A one-row strip at position, spanning the image width, is mapped to panel coordinates
        // and then grown to start DIVIDER_SIZE above and be DIVIDER_SIZE + 3 = 4 pixels tall,
        // which gives a larger grab target.
        Rectangle panelRect = getPanelRect(new Rectangle(0, position, getImageWidth() - 1, 1));
        
        return new Rectangle(panelRect.x, panelRect.y - DIVIDER_SIZE, panelRect.width, DIVIDER_SIZE + 3);
    }
    
    public int getSplitPosition() {
        return position;
    }
}
