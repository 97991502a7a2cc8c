/*
 * A transparent button that draws one of three icons centered in its bounds. It shows the pressed
 * icon while the mouse is held, otherwise the hover icon while the pointer is inside, otherwise
 * the base icon. It listens to its own mouse events to track the hover and pressed flags. It
 * repaints at once only when the matching alternate icon is set. Its size is fixed at the base
 * icon plus insets.
 */
package scanclient.gui.viewer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Icon;
import javax.swing.JComponent;

public class SimpleImageButton extends JComponent implements MouseListener, MouseMotionListener {
private Icon icon, pressedIcon, hoverIcon;

// mouse states
private boolean hover = false;
private boolean pressed = false;

public SimpleImageButton (Icon icon) {
    setOpaque(false);
    addMouseListener(this);
    addMouseMotionListener(this);
    this.icon = icon;
}

/**
 * Minimum and maximum both equal the preferred size, so layouts that honor them neither stretch
 * nor shrink the button.
 */
public Dimension getMaximumSize() {
    return getPreferredSize();
}

public Dimension getMinimumSize() {
    return getPreferredSize();
}

//preferred size includes border and margin
public Dimension getPreferredSize() {
    Insets m = getInsets();
    // A 16x16 icon with 2-pixel insets on every side gives 20x20. The base icon must be non-null,
    // since its size is read here and when painting.
    int w = icon.getIconWidth() + m.left + m.right;
    int h = icon.getIconHeight() + m.top + m.bottom;
    return new Dimension(w, h);
}

protected void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
    RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setRenderingHint(RenderingHints.KEY_RENDERING,
    RenderingHints.VALUE_RENDER_QUALITY);
    int x, y;

    // border and margin aren't used for centering, only the real icon size
    x = (getWidth() - icon.getIconWidth()) / 2;
    y = (getHeight() - icon.getIconHeight()) / 2;

    Icon iconToUse = icon;

    //pressed icon has priority over hover icon
    if(pressed && pressedIcon != null) {
        iconToUse = pressedIcon;
    }
    else if(hover && getHoverIcon() != null) {
        iconToUse = getHoverIcon();
    }

    iconToUse.paintIcon(this, g2, x, y);
}

public void mouseClicked(MouseEvent e) {
}

public void mousePressed(MouseEvent e) {
    pressed = true;
    // paintImmediately paints synchronously within this event rather than queueing a repaint.
    if(pressedIcon != null) paintImmediately(0, 0, getWidth(), getHeight());
}

public void mouseReleased(MouseEvent e) {
    pressed = false;

    if(pressedIcon != null) paintImmediately(0, 0, getWidth(), getHeight());
}

public void mouseEntered(MouseEvent e) {
    hover = true;
    if(hoverIcon != null) paintImmediately(0, 0, getWidth(), getHeight());
}

public void mouseExited(MouseEvent e) {
    hover = false;
    if(hoverIcon != null) paintImmediately(0, 0, getWidth(), getHeight());
}

public void mouseDragged(MouseEvent e) {
}

public void mouseMoved(MouseEvent e) {
}

public Icon getIcon() {
    return icon;
}

/**
 * Only stores the icon; the preferred size and painting pick it up on the next layout or paint.
 */
public void setIcon(Icon icon) {
    this.icon = icon;
}

public Icon getPressedIcon() {
    return pressedIcon;
}

public void setPressedIcon(Icon pressedIcon) {
    this.pressedIcon = pressedIcon;
}

public Icon getHoverIcon() {
    return hoverIcon;
}

public void setHoverIcon(Icon hoverIcon) {
    this.hoverIcon = hoverIcon;
}
}
