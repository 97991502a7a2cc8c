/*
 * Wraps another icon and adds empty space around it. The inner icon is painted shifted by the left
 * and top insets, and the reported size is the inner size plus both insets on each axis. A null
 * icon gives an icon made only of padding.
 */
package daltetec.gui.theme;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.plaf.UIResource;

/**
 * an icon which can be padded.
 */
public class PaddedIcon implements Icon, UIResource, Serializable {
    private final Insets insets;

    private final Icon icon;

    public PaddedIcon(Icon icon, Insets insets) {
        this.insets = insets;
        this.icon = icon;
    }

    public PaddedIcon(Icon icon, int padding) {
        this(icon, new Insets(padding, padding, padding, padding));
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (icon != null) {
            icon.paintIcon(c, g, x + insets.left, y + insets.top);
        }
    }

    public int getIconWidth() {
        // For example, a 16-pixel icon with padding 2 reports 16 + 2 + 2 = 20. The Insets object
        // is stored as given, so changing it later changes the size.
        return (icon == null ? 0 : icon.getIconWidth()) + insets.left + insets.right;
    }

    public int getIconHeight() {
        return (icon == null ? 0 : icon.getIconHeight()) + insets.top + insets.bottom;
    }
};
