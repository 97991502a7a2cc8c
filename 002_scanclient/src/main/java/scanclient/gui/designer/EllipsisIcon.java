/*
 * Draws a vertical ellipsis as three filled squares in a column, sized by a radius and a one-pixel
 * unit that SwingUtils scales for screen resolution. The height is three steps of radius plus that
 * unit; the width equals the height when uniformSize is set, otherwise the radius.
 */
package scanclient.gui.designer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.ImageIcon;

import daltetec.gui.utils.SwingUtils;

public class EllipsisIcon
extends ImageIcon {
    int radius = 4;
    Color color = Color.black;
    int onePx;
    boolean uniformSize = true;

    public EllipsisIcon() {
        this(SwingUtils.adjustForScreenResolution(5), Color.black, true);
    }

    public EllipsisIcon(int radius, Color color, boolean uniformSize) {
        this.onePx = SwingUtils.adjustForScreenResolution(1);
        this.radius = radius;
        this.color = color;
        this.uniformSize = uniformSize;
    }

    @Override
    public void paintIcon(Component component, Graphics graphics, int x, int y) {
        // Placement uses the component's size, not x and y, or the icon's own size when the
        // component is null. Example: radius 5, gap 1, size 18 gives left 6, top 0, and squares of
        // side 4 at y 0, 6 and 12.
        int gap = SwingUtils.adjustForScreenResolution(1);
        int width = component == null ? this.getIconWidth() : component.getWidth();
        int height = component == null ? this.getIconHeight() : component.getHeight();
        int left = (width - this.radius) / 2;
        int top = (height - (this.radius + gap) * 3) / 3;
        graphics.setColor(this.color);
        int i = 0;
        while (i < 3) {
            graphics.fillRect(left, top + i * (this.radius + gap), this.radius - 1, this.radius - 1);
            ++i;
        }
    }

    @Override
    public int getIconWidth() {
        return this.uniformSize ? this.getIconHeight() : this.radius;
    }

    @Override
    public int getIconHeight() {
        return 3 * (this.radius + this.onePx);
    }
}
