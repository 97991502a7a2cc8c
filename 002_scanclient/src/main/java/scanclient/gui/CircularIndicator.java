/*
 * Wraps another icon in a round badge: a square whose side is the wrapped icon's larger dimension
 * plus padding on every side, optionally filled as a circle and outlined, with the wrapped icon
 * centred inside. Both the size and the painting are worked out from the wrapped icon on every
 * call, so that icon must be set before the first paint or size query.
 */
package scanclient.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

public class CircularIndicator implements Icon {
    /**
     * Gap in pixels added on each side of the wrapped icon; the two-argument constructor keeps 5.
     */
    private int PADDING = 5;
    private Color color;
    private Icon encapsulated = null;
    private Boolean rendersBorder = false;

    /**
     * Public and read on each paint, so a change shows on the next repaint.
     */
    public Boolean paintPadding = true;
    public Color paddingColor = Color.WHITE;

    //
    // ctors (defaults)
    //
    public CircularIndicator( Icon icon, Color aColor ) {
        encapsulated = icon;
        color = aColor;
    }

    //
    // ctor(full)
    //
    public CircularIndicator( Icon icon, Color aColor, int padding, Boolean renderBorder ) {
        encapsulated = icon;
        color = aColor;
        PADDING = padding;
        rendersBorder = renderBorder;
    }

    //
    // needed for Icon
    //
    @Override
    public void paintIcon( Component component, Graphics g0, int x, int y ) {
        final int ICON_WIDTH = getIconWidth();
        final int ICON_HEIGHT = getIconHeight();
        Graphics2D g = (Graphics2D)g0;

        // initialize rendering hints
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        // fill the interior with the padding color
        // suppressed when padding painting is off
        if( paintPadding ) {
            g.setColor(paddingColor);
            // Width and height are equal, so this oval is a circle filling the whole badge square.
            g.fillOval(x, y, ICON_WIDTH, ICON_HEIGHT);
        }

        if( rendersBorder ) {
            // now draw the border
            g.setColor(color);
            // The outline uses the same box as the fill; AWT's drawOval covers one pixel more to
            // the right and below than fillOval does.
            g.drawOval(x, y, ICON_WIDTH, ICON_HEIGHT);
        }

        // now draw the icon
        g.setPaint(color);
        // The wrapped icon is centred in the badge: a 16x24 icon with padding 5 gives a 34x34
        // badge and is drawn at x+9, y+5.
        encapsulated.paintIcon(component, g,
                x + (ICON_WIDTH - encapsulated.getIconWidth()) / 2,
                y + (ICON_HEIGHT - encapsulated.getIconHeight()) / 2);
    }

    //
    // needed for Icon
    //
    @Override
    public int getIconWidth() {
        // Taking the larger side keeps the badge square, so the oval stays round.
        return Math.max(encapsulated.getIconWidth(), encapsulated.getIconHeight())
                + 2 * PADDING;
    }

    //
    // needed for Icon
    //
    @Override
    public int getIconHeight() {
        // Always equals getIconWidth.
        return Math.max(encapsulated.getIconWidth(), encapsulated.getIconHeight())
                + 2 * PADDING;
    }
}
