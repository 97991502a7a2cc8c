package javax.media.jai;

import java.awt.RenderingHints;

/**
 * Stand-in for JAI's interpolation: the Java2D interpolation hint it stands for.
 */
public abstract class Interpolation {
    public abstract Object getRenderingHint();

    static Object hint(Object o) {
        return o instanceof Interpolation ? ((Interpolation) o).getRenderingHint()
                : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
    }
}
