package javax.media.jai;

import java.awt.RenderingHints;

/**
 * Stand-in for JAI's bicubic interpolation (the subsample bits are not used).
 */
public class InterpolationBicubic extends Interpolation {
    public InterpolationBicubic(int subsampleBits) {
    }

    @Override
    public Object getRenderingHint() {
        return RenderingHints.VALUE_INTERPOLATION_BICUBIC;
    }
}
