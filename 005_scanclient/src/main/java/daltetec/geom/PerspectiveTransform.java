package daltetec.geom;

import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * A projective transform of the plane, given by its 3x3 matrix (row by row):
 * x' = (m0 x + m1 y + m2) / (m6 x + m7 y + m8), y' = (m3 x + m4 y + m5) / (m6 x + m7 y + m8).
 */
public class PerspectiveTransform implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private final double[] m;

    public PerspectiveTransform() {
        this(new double[] { 1, 0, 0, 0, 1, 0, 0, 0, 1 });
    }

    public PerspectiveTransform(double[] matrix) {
        if (matrix.length != 9) {
            throw new IllegalArgumentException("A perspective transform needs 9 values");
        }
        m = matrix.clone();
    }

    /** The 9 values of the matrix, row by row. */
    public double[] getMatrix() {
        return m.clone();
    }

    public Point2D transform(Point2D src, Point2D dst) {
        double x = src.getX(), y = src.getY();
        double w = m[6] * x + m[7] * y + m[8];
        if (dst == null) {
            dst = new Point2D.Double();
        }
        dst.setLocation((m[0] * x + m[1] * y + m[2]) / w, (m[3] * x + m[4] * y + m[5]) / w);
        return dst;
    }

    @Override
    public Object clone() {
        return new PerspectiveTransform(m);
    }

    @Override
    public String toString() {
        return java.util.Arrays.toString(m);
    }
}
