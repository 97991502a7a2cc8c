package scanclient.gui.utils.painters;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

/**
 * Paints a gloss over the top half of the area: a white, fading highlight under a wide arc.
 */
public class GlossPainter extends AbstractPainter<Object> {

    @Override
    protected void doPaint(Graphics2D g, Object object, int width, int height) {
        int glossHeight = height / 2;
        if (width <= 0 || glossHeight <= 0) {
            return;
        }
        g.setPaint(new GradientPaint(0, 0, new Color(255, 255, 255, 140), 0, glossHeight, new Color(255, 255, 255, 30)));
        g.clipRect(0, 0, width, glossHeight);
        g.fill(new Ellipse2D.Float(-width / 2f, -glossHeight, width * 2f, glossHeight * 2f));
    }
}
