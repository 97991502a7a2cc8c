/*
 * Paints the panel as usual, then three antialiased translucent waves over it; each later wave is
 * wider, fainter and has more periods across the width. The phase advances on every paint unless
 * the curves are fixed, so the waves move only when something repaints the panel.
 */
package scanclient.gui.utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;

import daltetec.gui.components.BasePanel;

/**
 * A panel that paints its background (or painter) and over it a few translucent waves in the
 * curves colour. With fixed curves the waves keep one random phase; else they move on at each paint.
 */
@SuppressWarnings("serial")
public class CurvesPanel extends BasePanel
{
    private boolean paintCurves = true;

    private boolean fixedCurves;

    private int maxAlpha = 200;

    private Color curvesColor = Color.WHITE;

    private double phase = Math.random() * Math.PI * 2;

    public void setPaintCurves(boolean paintCurves) { this.paintCurves = paintCurves; repaint(); }

    public boolean getPaintCurves() { return paintCurves; }

    /**
     * A new random phase in 0 … 2π is picked whether fixed or not; no repaint follows.
     */
    public void setFixedCurves(boolean fixed) { fixedCurves = fixed; phase = Math.random() * Math.PI * 2; }

    public void setMaxAlpha(int max) { maxAlpha = max; }

    public Color getCurvesColor() { return curvesColor; }

    public void setCurvesColor(Color c) { curvesColor = c; repaint(); }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        // With zero width the x / w term of the wave would divide by zero.
        if (!paintCurves || getWidth() == 0 || getHeight() == 0)
            return;
        if (!fixedCurves)
            phase += 0.05;
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int w = getWidth(), h = getHeight();
        for (int i = 0; i < 3; i++) {
            // With the default 200 the waves get alpha 100, 66 and 50.
            int alpha = Math.max(0, Math.min(255, maxAlpha / (i + 2)));
            g2.setColor(new Color(curvesColor.getRed(), curvesColor.getGreen(), curvesColor.getBlue(), alpha));
            g2.setStroke(new BasicStroke(1.5f + i));
            Path2D.Double wave = new Path2D.Double();
            for (int x = 0; x <= w; x += 4) {
                // Wave i makes (2 + i) / 2 periods across the width around 55% of the height,
                // swinging 18% up and down, sampled every 4 px; for h = 100, y stays within 37 …
                // 73.
                double y = h * (0.55 + 0.18 * Math.sin(x * (2 + i) * Math.PI / w + phase + i));
                if (x == 0)
                    wave.moveTo(x, y);
                else
                    wave.lineTo(x, y);
            }
            g2.draw(wave);
        }
        g2.dispose();
    }
}
