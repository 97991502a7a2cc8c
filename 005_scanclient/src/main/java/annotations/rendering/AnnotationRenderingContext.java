package annotations.rendering;

import annotations.rendering.views.RubberStampGenerator;

/**
 * Contains information about how and where an Annotation has to be rendered, such as the
 * page size, whether scale has to be applied, etc.
 */
public class AnnotationRenderingContext {
    /**
     * All values are fixed at construction and never change afterwards.
     */
    private final double width;
    private final double height;
    private final double xOffset;
    private final double yOffset;
    private final float scale;
    private final RubberStampGenerator rsGen;

    /**
     * @param w      page width.
     * @param h      page height.
     * @param xOff   x offset. Useful when the output is embedded in a pdf page together with other content, for example.
     * @param yOff   y offset. Useful when the output is embedded in a pdf page together with other content, for example.
     * @param scale  scale.
     * @param rsGen the rubber stamp generator.
     */
    public AnnotationRenderingContext(double w, double h, double xOff, double yOff, float scale, RubberStampGenerator rsGen) {
        // Width and height are in the units the views draw in. BufferedImageAnnotationRenderer
        // passes the image size multiplied by the scale.
        this.width = w;
        this.height = h;
        this.xOffset = xOff;
        this.yOffset = yOff;
        this.scale = scale;
        this.rsGen = rsGen;
    }

    public float getScale() {
        return scale;
    }

    public double getPageWidth() {
        return width;
    }

    public double getPageHeight() {
        return height;
    }

    /**
     * Useful when the output is embedded in a pdf page together with other content
     * - for example when trying to add overlay content to a page that already has other
     * content.
     *
     * @return the offset along the X.
     */
    public double getXOffset() {
        // Both renderers that use offsets add them to annotation positions on a PDF page. A zero
        // offset leaves positions in plain page coordinates.
        return xOffset;
    }

    /**
     * Useful when the output is embedded in a pdf page together with other content
     * - for example when trying to add overlay content to a page that already has other
     * content.
     *
     * @return the offset along the Y.
     */
    public double getYOffset() {
        return yOffset;
    }

    public RubberStampGenerator getRubberStampGenerator() {
        return rsGen;
    }
}
