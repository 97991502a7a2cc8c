package scanclient.gui.utils.painters;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import daltetec.gui.utils.painters.Painter;

/**
 * Base of the background painters: paints on a copy of the graphics, anti-aliased, so a painter
 * leaves the caller's graphics as it found them. A cacheable painter keeps its last picture and
 * draws it again while the size stays the same.
 */
public abstract class AbstractPainter<T> implements Painter<T> {

    private boolean cacheable;
    private BufferedImage cache;

    public boolean isCacheable() {
        return cacheable;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
        cache = null;
    }

    @Override
    public void paint(Graphics2D g, T object, int width, int height) {
        if (cacheable && width > 0 && height > 0) {
            if (cache == null || cache.getWidth() != width || cache.getHeight() != height) {
                cache = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                Graphics2D cg = cache.createGraphics();
                try {
                    paintDirect(cg, object, width, height);
                } finally {
                    cg.dispose();
                }
            }
            g.drawImage(cache, 0, 0, null);
            return;
        }
        paintDirect(g, object, width, height);
    }

    private void paintDirect(Graphics2D g, T object, int width, int height) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            doPaint(g2, object, width, height);
        } finally {
            g2.dispose();
        }
    }

    protected abstract void doPaint(Graphics2D g, T object, int width, int height);
}
