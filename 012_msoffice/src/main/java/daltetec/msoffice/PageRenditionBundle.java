/*
 * Pairs a rendered page image with the resolution it was rendered at.
 */
package daltetec.msoffice;

import java.awt.image.BufferedImage;

public class PageRenditionBundle {
    private BufferedImage _img;
    private double _dpi;

    /**
     * Creates the empty bundle (null image, dpi 0) that MSWordProcessor returns for pages past the
     * end.
     */
    public PageRenditionBundle() {
    }

    public PageRenditionBundle(BufferedImage img, double dpi) {
        _img = img;
        _dpi = dpi;
    }

    public BufferedImage getImg() {
        return _img;
    }

    public double getDpi() {
        return _dpi;
    }
}
