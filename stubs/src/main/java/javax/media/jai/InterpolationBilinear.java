package javax.media.jai;

import java.awt.RenderingHints;

/**
 * Stand-in for JAI's bilinear interpolation.
 */
public class InterpolationBilinear extends Interpolation {
    /**
     * Java2D's bilinear hint stands in for JAI's own resampling.
     */
    @Override
    public Object getRenderingHint() {
        return RenderingHints.VALUE_INTERPOLATION_BILINEAR;
    }
}
