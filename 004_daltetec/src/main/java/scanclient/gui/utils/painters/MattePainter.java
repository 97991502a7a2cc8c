package scanclient.gui.utils.painters;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

/**
 * Fills the whole area with one paint: a colour or a gradient.
 */
public class MattePainter extends AbstractPainter<Object> {

    private final Paint fillPaint;
    private boolean paintStretched;

    public MattePainter(Paint fillPaint) {
        this.fillPaint = fillPaint;
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public boolean isPaintStretched() {
        return paintStretched;
    }

    /** Whether the paint is given for a 1 by 1 area and stretched over the whole one. */
    public void setPaintStretched(boolean paintStretched) {
        this.paintStretched = paintStretched;
    }

    @Override
    protected void doPaint(Graphics2D g, Object object, int width, int height) {
        if (fillPaint == null) {
            return;
        }
        g.setPaint(fillPaint);
        if (paintStretched) {
            g.scale(width, height);
            g.fill(new Rectangle2D.Float(0, 0, 1, 1));
        }
        else {
            g.fillRect(0, 0, width, height);
        }
    }
}
