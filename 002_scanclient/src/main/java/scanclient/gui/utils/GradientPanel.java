package scanclient.gui.utils;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * A panel whose background, when opaque, is a vertical gradient from the start colour at the top
 * to the end colour at the bottom (the background colour where a colour is not set).
 */
@SuppressWarnings("serial")
public class GradientPanel extends JPanel
{
    public Color startColor;

    public Color endColor;

    public Color getStartColor() { return startColor != null ? startColor : getBackground(); }

    public void setStartColor(Color c) { startColor = c; repaint(); }

    public Color getEndColor() { return endColor != null ? endColor : getBackground(); }

    public void setEndColor(Color c) { endColor = c; repaint(); }

    @Override
    protected void paintComponent(Graphics g)
    {
        if (!isOpaque()) {
            super.paintComponent(g);
            return;
        }
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setPaint(new GradientPaint(0, 0, getStartColor(), 0, getHeight(), getEndColor()));
        g2d.fillRect(0, 0, getWidth(), getHeight());
        g2d.dispose();
    }
}
