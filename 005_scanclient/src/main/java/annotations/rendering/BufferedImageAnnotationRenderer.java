package annotations.rendering;

import annotations.rendering.views.RubberStampGenerator;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * A {@link Graphics2DAnnotationsRenderer} that renders annotations on a {@link BufferedImage} in <i>burn-in</i> mode.
 */
public class BufferedImageAnnotationRenderer extends Graphics2DAnnotationsRenderer {

    protected BufferedImage bi;
    protected Graphics2D graphics;

    /**
     * @param image    the image to render annotations on.
     * @param scale    scale to render the annotations at.
     * @param rsGen the rubber stamp generator.
     */
    public BufferedImageAnnotationRenderer(BufferedImage image, float scale,
                                           RubberStampGenerator rsGen) {
        // The page size is in scaled units. For example, a 1000 px wide image at scale 2 gives a
        // context width of 2000.
        super(new AnnotationRenderingContext(image.getWidth() * scale, image.getHeight() * scale, 0, 0, scale, rsGen));
        this.bi = image;
    }

    @Override
    public Graphics2D getGraphics() {
        // Created once, on first use. The 1/scale transform maps scaled coordinates back to
        // pixels, so x 2000 lands on pixel 1000.
        if (graphics == null) {
            graphics = bi.createGraphics();
            graphics.setTransform(AffineTransform.getScaleInstance(1f / getRenderingContext().getScale(), 1f / getRenderingContext().getScale()));
        }
        return graphics;
    }
}
