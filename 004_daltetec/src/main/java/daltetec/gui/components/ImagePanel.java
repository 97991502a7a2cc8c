package daltetec.gui.components;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import daltetec.gui.DefaultImageContentProvider;
import daltetec.gui.ImageContentProvider;

/**
 * Shows an image (through an ImageContentProvider) centred, fitted to the panel's width, height or
 * whole area, or at a zoom level. Changes of the style and zoom level are told as the bound
 * properties "style" and "zoomLevel".
 */
public class ImagePanel extends JPanel {

    public enum Style {
        FIT_WIDTH,
        FIT_HEIGHT,
        FIT_PAGE,
        ZOOM
    }

    private ImageContentProvider contentProvider;
    private Style style = Style.FIT_PAGE;
    private float zoomLevel = 1f;
    private float alpha = 1f;
    private boolean animatedZooming = true;

    public ImagePanel() {
        super(null);
        setOpaque(false);
    }

    public ImageContentProvider getContentProvider() {
        return contentProvider;
    }

    public void setContentProvider(ImageContentProvider contentProvider) {
        ImageContentProvider old = this.contentProvider;
        this.contentProvider = contentProvider;
        firePropertyChange("contentProvider", old, contentProvider);
        revalidate();
        repaint();
    }

    /** Shows the image; null shows nothing. */
    public void setImage(BufferedImage image) {
        setContentProvider(image == null ? null : new DefaultImageContentProvider(image));
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        Style old = this.style;
        this.style = style;
        firePropertyChange("style", old, style);
        revalidate();
        repaint();
    }

    /** The scale the image shows at: the set zoom level, or the one its fitting gives. */
    public float getZoomLevel() {
        if (style == Style.ZOOM || contentProvider == null) {
            return zoomLevel;
        }
        Insets in = getInsets();
        float sw = (getWidth() - in.left - in.right) / (float) Math.max(1, contentProvider.getContentWidth());
        float sh = (getHeight() - in.top - in.bottom) / (float) Math.max(1, contentProvider.getContentHeight());
        switch (style) {
            case FIT_WIDTH:
                return Math.max(sw, 0.0001f);
            case FIT_HEIGHT:
                return Math.max(sh, 0.0001f);
            default:
                return Math.max(Math.min(sw, sh), 0.0001f);
        }
    }

    /** Shows the image at this scale (1 = its own size); the style becomes ZOOM. */
    public void setZoomLevel(float zoomLevel) {
        float old = getZoomLevel();
        this.zoomLevel = zoomLevel;
        if (style != Style.ZOOM) {
            setStyle(Style.ZOOM);
        }
        firePropertyChange("zoomLevel", old, zoomLevel);
        revalidate();
        repaint();
    }

    public boolean isAnimatedZooming() {
        return animatedZooming;
    }

    public void setAnimatedZooming(boolean animatedZooming) {
        this.animatedZooming = animatedZooming;
    }

    public float getAlpha() {
        return alpha;
    }

    /** The opacity the image is painted with (0 to 1). */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
        repaint();
    }

    /** The top-left corner of the shown image in the panel. */
    public Point getImageOrigin() {
        Insets in = getInsets();
        if (contentProvider == null) {
            return new Point(in.left, in.top);
        }
        float scale = getZoomLevel();
        int w = (int) (contentProvider.getContentWidth() * scale);
        int h = (int) (contentProvider.getContentHeight() * scale);
        int x = in.left + Math.max(0, (getWidth() - in.left - in.right - w) / 2);
        int y = in.top + Math.max(0, (getHeight() - in.top - in.bottom - h) / 2);
        return new Point(x, y);
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet() || style != Style.ZOOM || contentProvider == null) {
            return super.getPreferredSize();
        }
        Insets in = getInsets();
        return new Dimension((int) (contentProvider.getContentWidth() * zoomLevel) + in.left + in.right,
                (int) (contentProvider.getContentHeight() * zoomLevel) + in.top + in.bottom);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (contentProvider == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            if (alpha < 1f) {
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, alpha)));
            }
            float scale = getZoomLevel();
            Point origin = getImageOrigin();
            contentProvider.paintContent(g2, scale, 0, 0, origin.x, origin.y,
                    (int) (contentProvider.getContentWidth() * scale), (int) (contentProvider.getContentHeight() * scale));
        } finally {
            g2.dispose();
        }
    }
}
