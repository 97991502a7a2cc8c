package javax.media.jai;

import java.awt.image.BufferedImage;

/**
 * Stand-in for the result of a JAI operation.
 */
public class RenderedOp extends PlanarImage {
    RenderedOp(BufferedImage image) {
        super(image);
    }
}
