/*
 * Finds where one fixed line, quadratic or cubic segment crosses every segment of an arbitrary
 * path. getIntersections walks the path with a PathIterator, rebuilds each piece as a Line2D,
 * QuadCurve2D or CubicCurve2D from the tracked current point, and hands it to the
 * SegmentIntersector held by the chosen constant. That strategy computes the crossings through
 * G2DUtils and rejects any lying at an endpoint of the fixed shape. All kept crossings are merged
 * and sorted by ta before being returned. The three constants share stateless singleton
 * strategies, so no state is kept between calls.
 */
package daltetec.util;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for finding intersections of whole Shapes, not just individual segments.
 *
 * The segments of path are each checked for intersections with shape and the
 * intersections return ordered as they are encountered along path
 */
class ShapeIntersector<T extends Shape> {

    /**
     * Each constant pairs the class with one strategy, and its type argument fixes what kind of
     * shape the path is tested against.
     */
    public static final ShapeIntersector<Line2D> LINE = new ShapeIntersector<>(LineIntersector.getInst());
    public static final ShapeIntersector<QuadCurve2D> QUAD = new ShapeIntersector<>(QuadIntersector.getInst());
    public static final ShapeIntersector<CubicCurve2D> CUBIC = new ShapeIntersector<>(CubicIntersector.getInst());

    /**
     * Distance tolerance in path units: valid discards an intersection closer than this to either
     * endpoint of the fixed shape.
     */
    protected static final double MAX_POINT_DIST = .00000000001;


    /**
     * Strategy that does the pairwise math and the endpoint filtering; it is set once in the
     * constructor.
     */
    private final SegmentIntersector<T> _i;

    /**
     * getIntersections computes crossings between the fixed shape and one path segment; valid
     * decides whether one of those crossings is kept.
     */
    private interface SegmentIntersector<T extends Shape> {
        G2DUtils.Intersection[] getIntersections(T shape, Shape path);
        boolean valid(T shape, G2DUtils.Intersection intersection);
    }

    /**
     * Private, so the three constants are the only instances.
     */
    private ShapeIntersector(SegmentIntersector<T> i) {
        _i = i;
    }


    G2DUtils.Intersection[] getIntersections(T shape, Shape path) {
        final List<G2DUtils.Intersection> intersections = new ArrayList<>();
        // The identity transform leaves path coordinates unchanged, and asking for no flattening
        // keeps quads and cubics as curve segments.
        final PathIterator pi = path.getPathIterator(new AffineTransform());
        // An empty path returns an empty array straight away.
        if (pi.isDone()) {
            return new G2DUtils.Intersection[0];
        }

        // pos is the current point and start is the start of the current subpath, which SEG_CLOSE
        // needs; both are set by SEG_MOVETO.
        Point2D.Double pos = null;
        Point2D.Double start = null;
        // Six slots hold the largest segment, a cubic with two control points and an end point.
        final double seg[] = new double[6];

        // Preload the first point
        pi.currentSegment(seg);

        // Example: a rectangle path MOVETO(0,0), LINETO(10,0), LINETO(10,10), LINETO(0,10), CLOSE
        // yields four straight segments, the last running from (0,10) back to (0,0).
        while (!pi.isDone()) {
            // The type decides how many entries of seg are filled: two for MOVETO and LINETO, four
            // for QUADTO, six for CUBICTO, none for CLOSE.
            int type = pi.currentSegment(seg);
            // Stays null for SEG_MOVETO, which draws nothing and so adds no intersections.
            G2DUtils.Intersection[] is = null;
            final Point2D.Double pos2;

            switch (type) {
            // A move starts a new subpath, so the current point and the subpath start are both
            // reset.
            case PathIterator.SEG_MOVETO:
                pos2 = new Point2D.Double(seg[0], seg[1]);
                pos = start = pos2;
                break;
            case PathIterator.SEG_LINETO: {
                pos2 = new Point2D.Double(seg[0], seg[1]);

                // Calculate the intersections for this segment
                final Line2D.Double line = new Line2D.Double(pos, pos2);
                is = _i.getIntersections(shape, line);

                pos = pos2;
                break;
            }
            // seg[0..1] is the control point and seg[2..3] the end point.
            case PathIterator.SEG_QUADTO: {
                pos2 = new Point2D.Double(seg[2], seg[3]);

                // Calculate the intersections for this segment
                final QuadCurve2D.Double quad = new QuadCurve2D.Double(pos.x, pos.y, seg[0], seg[1], pos2.x, pos2.y);
                is = _i.getIntersections(shape, quad);

                pos = pos2;
                break;
            }
            // seg[0..3] are the two control points and seg[4..5] the end point.
            case PathIterator.SEG_CUBICTO: {
                pos2 = new Point2D.Double(seg[4], seg[5]);

                // Calculate the intersections for this segment
                final CubicCurve2D.Double cubic = new CubicCurve2D.Double(
                    pos.x,  pos.y,  seg[0], seg[1], seg[2], seg[3], pos2.x, pos2.y
                );
                is = _i.getIntersections(shape, cubic);

                pos = pos2;
                break;
            }
            // SEG_CLOSE carries no coordinates; the closing edge is a straight line from the
            // current point back to the subpath start.
            case PathIterator.SEG_CLOSE: {
                // Calculate the intersections for this segment
                final Line2D.Double line = new Line2D.Double(pos, start);
                is = _i.getIntersections(shape, line);

                // The current point returns to the start of the subpath
                pos = start;
                break;
            }

            // PathIterator defines only the five types handled above.
            default:
                throw new IllegalStateException("Unsupported path segment type");

            }

            // Each crossing of this segment must pass the strategy's endpoint check before it is
            // kept.
            if (is != null && is.length > 0) {
                for (G2DUtils.Intersection i : is) {
                    if (_i.valid(shape, i)) {
                        intersections.add(i);
                    }
                }
            }

            pi.next();
        }

        // Crossings from all segments are sorted together by their ta value through G2DUtils.
        return G2DUtils.sortByTa(intersections);
    }


    /**
     * Strategy used when the fixed shape is a line.
     */
    private static class LineIntersector implements SegmentIntersector<Line2D> {

        private static final LineIntersector _INST = new LineIntersector();

        static LineIntersector getInst() {
            return _INST;
        }

        @Override
        public G2DUtils.Intersection[] getIntersections(Line2D line, Shape shape) {
            final G2DUtils.Intersection[] is;
            if (shape instanceof java.awt.geom.Line2D) {
                // getIntersection yields null when the lines do not cross, so the result becomes
                // an array of zero or one element.
                G2DUtils.Intersection i = G2DUtils.getIntersection(line, (Line2D)shape);
                if (i != null) {
                    is = new G2DUtils.Intersection[] { i };
                }
                else {
                    is = new G2DUtils.Intersection[0];
                }
            }
            else if (shape instanceof java.awt.geom.QuadCurve2D) {
                is = G2DUtils.lineQuadIntersect(line, (QuadCurve2D)shape);
            }
            else if (shape instanceof java.awt.geom.CubicCurve2D) {
                is = G2DUtils.lineCubicIntersect(line, (CubicCurve2D)shape);
            }
            else {
                // Only the three segment kinds that getIntersections builds are handled.
                throw new IllegalArgumentException("Unsupported shape");
            }
            return is;
        }

        @Override
        public boolean valid(Line2D line, G2DUtils.Intersection intersection) {
            // Example: for the line (0,0)-(10,0) a crossing at (10,0) gives d2 = 0, which is not
            // above the tolerance, so it is rejected; a crossing at (5,0) gives 5 and 5 and is
            // kept.
            final double d1 = line.getP1().distance(intersection.p);
            final double d2 = line.getP2().distance(intersection.p);
            return d1 > MAX_POINT_DIST && d2 > MAX_POINT_DIST;
        }

    }

    /**
     * Strategy used when the fixed shape is a quadratic curve.
     */
    private static class QuadIntersector implements SegmentIntersector<QuadCurve2D> {

        private static final QuadIntersector _INST = new QuadIntersector();

        static QuadIntersector getInst() {
            return _INST;
        }

        @Override
        public G2DUtils.Intersection[] getIntersections(QuadCurve2D quad, Shape shape) {
            final G2DUtils.Intersection[] is;
            if (shape instanceof java.awt.geom.Line2D) {
                is = G2DUtils.lineQuadIntersect((Line2D)shape, quad);
                // The line is passed first here while the other branches pass the quad first, so
                // ta and tb are swapped to keep the same argument order.
                G2DUtils.swapTaTb(is);
            }
            else if (shape instanceof java.awt.geom.QuadCurve2D) {
                is = G2DUtils.quadQuadIntersect(quad, (QuadCurve2D)shape);
            }
            else if (shape instanceof java.awt.geom.CubicCurve2D) {
                is = G2DUtils.quadCubicIntersect(quad, (CubicCurve2D)shape);
            }
            else {
                throw new IllegalArgumentException("Unsupported shape");
            }
            return is;
        }

        @Override
        public boolean valid(QuadCurve2D quad, G2DUtils.Intersection intersection) {
            // getP1 and getP2 are the curve's end points, not its control point, so only crossings
            // at the ends are dropped.
            final double d1 = quad.getP1().distance(intersection.p);
            final double d2 = quad.getP2().distance(intersection.p);
            return d1 > MAX_POINT_DIST && d2 > MAX_POINT_DIST;
        }

    }

    /**
     * Strategy used when the fixed shape is a cubic curve.
     */
    private static class CubicIntersector implements SegmentIntersector<CubicCurve2D> {

        private static final CubicIntersector _INST = new CubicIntersector();

        static CubicIntersector getInst() {
            return _INST;
        }

        @Override
        public G2DUtils.Intersection[] getIntersections(CubicCurve2D cubic, Shape shape) {
            final G2DUtils.Intersection[] is;
            if (shape instanceof java.awt.geom.Line2D) {
                is = G2DUtils.lineCubicIntersect((Line2D)shape, cubic);
                // As in the quad case, the line comes first in this call, so ta and tb are swapped
                // to match the other branches.
                G2DUtils.swapTaTb(is);
            }
            else if (shape instanceof java.awt.geom.QuadCurve2D) {
                is = G2DUtils.cubicQuadIntersect(cubic, (QuadCurve2D)shape);
            }
            else if (shape instanceof java.awt.geom.CubicCurve2D) {
                is = G2DUtils.cubicCubicIntersect(cubic, (CubicCurve2D)shape);
            }
            else {
                throw new IllegalArgumentException("Unsupported shape");
            }
            return is;
        }

        @Override
        public boolean valid(CubicCurve2D cubic, G2DUtils.Intersection intersection) {
            // Only the two end points count; crossings near either control point are kept.
            final double d1 = cubic.getP1().distance(intersection.p);
            final double d2 = cubic.getP2().distance(intersection.p);
            return d1 > MAX_POINT_DIST && d2 > MAX_POINT_DIST;
        }

    }

}
