/*
 * Holds page width, page height and a scale factor derived from a point size, for rendering
 * annotations.
 */
package scanclient.gui.annotations;

public class AnnotationRenderingContext {
    private final double pageWidth;
    private final double pageHeight;
    private final double ptSize;
    
    public AnnotationRenderingContext(double pw, double ph, double ptSize) {
        this.pageWidth = pw;
        this.pageHeight = ph;
        // A non-positive size falls back to a scale of 1. Otherwise the size is divided by 72, so
        // 144 gives 2.
        if (ptSize <= 0) {
            this.ptSize = 1;
        } else {
            this.ptSize = ptSize / 72;
        }
    }

    public AnnotationRenderingContext(double pw, double ph) {
        this.pageWidth = pw;
        this.pageHeight = ph;
        // Without a size the scale is 1.
        this.ptSize = 1;
    }

    public double getPageWidth() {
        return pageWidth;
    }

    public double getPageHeight() {
        return pageHeight;
    }

    public double getPointSize() {
        return ptSize;
    }
}
