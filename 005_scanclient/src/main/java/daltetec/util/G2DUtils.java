package daltetec.util;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/**
 * Geometry utilities.
 */
public class G2DUtils {
    /**
     * Tolerance for split parameters and for distances between cut points.
     */
    private static final double EPSILON = 1e-11;
    /**
     * Flatness tolerance used by getRecursionDepth. Smaller values mean deeper subdivision.
     */
    private static final double RS_EPSILON = 0.0000000000001;

    /**
     * Subtract shape from target path.
     *
     * @return
     */
    public static Path2D subtract(final Path2D path, final Shape shape) {
        return subtractShape(path, shape, false);
    }

    /**
     * Intersect path with shape.
     *
     * @return
     */
    public static Path2D intersect(final Path2D path, final Shape shape) {
        return subtractShape(path, shape, true);
    }


    /**
     * Clip target path with shape.
     */
    private static Path2D subtractShape(final Path2D targetPath, final Shape shape, final boolean intersect) {
        final Path2D newPath = new Path2D.Double();
        double[] args = new double[2];
        PathIterator it = targetPath.getPathIterator(null);

        final Point2D.Double startPoint;
        Point2D.Double moveToPoint = null;
        Point2D.Double lastPoint = null;
        double[] nextPoint = new double[6];

        // Reads the first segment without advancing the iterator, so the loop below processes it
        // again. Only its first two coordinates serve as the start point.
        it.currentSegment(args);
        startPoint = new Point2D.Double(args[0], args[1]);

        // Include starting point if it is in or out (depending on this mode)
        if (!(shape.contains(startPoint) ^ intersect)) {
            newPath.moveTo(startPoint.x, startPoint.y);
        }

        // Path2D always begins with SEG_MOVETO, so lastPoint is set before any drawing segment
        // uses it.
        while (!it.isDone()) {
            switch (it.currentSegment(nextPoint)) {
                case PathIterator.SEG_MOVETO:
                    moveToPoint = new Point2D.Double(nextPoint[0], nextPoint[1]);
                    lastPoint = moveToPoint;
                    break;
                case PathIterator.SEG_LINETO:
                    Point2D.Double nextLinePoint = new Point2D.Double(nextPoint[0], nextPoint[1]);
                    Line2D.Double line = new Line2D.Double(lastPoint, nextLinePoint);
                    Intersection[] lineIntersections;
                    lineIntersections = ShapeIntersector.LINE.getIntersections(line, shape);
                    continuePath(newPath, line, lineIntersections, shape, intersect);
                    lastPoint = nextLinePoint;
                    break;
                case PathIterator.SEG_QUADTO:
                    Point2D.Double nextQuadPoint = new Point2D.Double(nextPoint[2], nextPoint[3]);
                    QuadCurve2D.Double quad = new QuadCurve2D.Double(lastPoint.x, lastPoint.y,
                            nextPoint[0], nextPoint[1], nextQuadPoint.x, nextQuadPoint.y);
                    Intersection[] quadIntersections;
                    quadIntersections = ShapeIntersector.QUAD.getIntersections(quad, shape);
                    continuePath(newPath, quad, quadIntersections, shape, intersect);
                    lastPoint = nextQuadPoint;
                    break;
                case PathIterator.SEG_CUBICTO:
                    Point2D.Double cubic1Point = new Point2D.Double(nextPoint[4], nextPoint[5]);
                    CubicCurve2D.Double cubic = new CubicCurve2D.Double(lastPoint.x, lastPoint.y,
                            nextPoint[0], nextPoint[1], nextPoint[2], nextPoint[3], cubic1Point.x, cubic1Point.y);
                    Intersection[] cubicIntersections;
                    cubicIntersections = ShapeIntersector.CUBIC.getIntersections(cubic, shape);
                    continuePath(newPath, cubic, cubicIntersections, shape, intersect);
                    lastPoint = cubic1Point;
                    break;
                case PathIterator.SEG_CLOSE:
                    // The closing edge is clipped as an explicit line back to the subpath start.
                    // The result never calls closePath, so its subpaths are open.
                    line = new Line2D.Double(lastPoint, moveToPoint);
                    lineIntersections = ShapeIntersector.LINE.getIntersections(line, shape);
                    continuePath(newPath, line, lineIntersections, shape, intersect);
                    lastPoint = moveToPoint;
                    break;
                default:
                    throw new IllegalStateException("Unsuported path segment type");
            }
            it.next();
        }

        return newPath;
    }

    public static Point2D getMidpoint(final Line2D keySeg) {
        return getMidpoint(keySeg.getP1(), keySeg.getP2());
    }

    public static Point2D getMidpoint(final Point2D p1, final Point2D p2) {
        return new Point2D.Double(
                (p1.getX() + p2.getX()) / 2.0,
                (p1.getY() + p2.getY()) / 2.0);
    }

    /**
     * Calculates point T% distance on specified line.
     *
     * @param line
     * @param t
     * @return
     */
    public static Point2D getPoint(final Line2D line, final double t) {
        return getPoint(line.getP1(), line.getP2(), t);
    }

    /**
     * Calculates point on specified line at T% distance from beginning.
     *
     * @param a
     * @param b
     * @param t
     * @return
     */
    public static Point2D getPoint(final Point2D a, final Point2D b, final double t) {
        // The end cases return copies, so callers can change the result without touching the
        // inputs. t is not clamped: values outside [0,1] extrapolate. Example: (0,0) to (10,4) at
        // 0.25 gives (2.5,1).
        if (t == 0) {
            return (Point2D) a.clone();
        }

        if (t == 1) {
            return (Point2D) b.clone();
        }

        final double dx = b.getX() - a.getX();
        final double dy = b.getY() - a.getY();

        return new Point2D.Double(t * dx + a.getX(), t * dy + a.getY());
    }

    /**
     * Convert quad curve to cubic curve.
     *
     * @param qc
     * @return
     */
    public static CubicCurve2D convToCubicCurve(final QuadCurve2D qc) {
        final double cx = qc.getCtrlX();
        final double cy = qc.getCtrlY();

        // Degree elevation puts each cubic control 2/3 of the way from an end point to the quad
        // control. Example: (0,0), (3,6), (6,0) give controls (2,4) and (4,4).
        final double c1x = qc.getX1() + 2d * (cx - qc.getX1()) / 3d;
        final double c1y = qc.getY1() + 2d * (cy - qc.getY1()) / 3d;
        final double c2x = qc.getX2() + 2d * (cx - qc.getX2()) / 3d;
        final double c2y = qc.getY2() + 2d * (cy - qc.getY2()) / 3d;

        return new CubicCurve2D.Double(qc.getX1(), qc.getY1(), c1x, c1y, c2x, c2y, qc.getX2(), qc.getY2());
    }

    /**
     * Obtain a point on selected line at T% distance from beginning.
     *
     * @param start
     * @param end
     * @param t
     * @return
     */
    public static Point2D getPointAtT(final Point2D start, final Point2D end, final double t) {
        if (t == 0) {
            return (Point2D) start.clone();
        }

        if (t == 1) {
            return (Point2D) end.clone();
        }

        // The argument itself is returned here, not a copy as in the t == 0 and t == 1 cases.
        if (start.equals(end)) {
            return start;
        }

        final double newx = start.getX() + (t * (end.getX() - start.getX()));
        final double newy = start.getY() + (t * (end.getY() - start.getY()));

        return new Point2D.Double(newx, newy);
    }

    /**
     * Return a point located at T% of selected line.
     *
     * @param l
     * @param t
     * @return
     */
    public static Point2D getPointAtT(final Line2D l, final double t) {
        return getPointAtT(l.getP1(), l.getP2(), t);
    }

    /**
     * Calculate T of the point on the line segment closest to specified point.
     *
     * @param l
     * @param other
     * @return
     */
    public static double getLineT(final Line2D l, final Point2D other) {
        // t is a distance ratio from P1, clamped to [0,1]. Example: (0,0)-(10,0) with (4,3) gives
        // 0.4, and (-5,2) gives 0. A zero-length line gives 0/0, which is NaN.
        final Point2D nearestPoint = nearestPointOnLine(l, other, true);
        return l.getP1().distance(nearestPoint) / l.getP1().distance(l.getP2());
    }

    /**
     * Finds the point closest to the second argument that is on the line.
     *
     * @param l
     * @param other
     * @param segmentOnly
     * @return
     */
    public static Point2D nearestPointOnLine(final Line2D l, final Point2D other, final boolean segmentOnly) {
        final double x1 = l.getX1();
        final double y1 = l.getY1();

        final double x2 = l.getX2();
        final double y2 = l.getY2();

        final double px = other.getX();
        final double py = other.getY();

        final double apx = px - x1;
        final double apy = py - y1;

        final double abx = x2 - x1;
        final double aby = y2 - y1;

        // Projection parameter AP·AB / |AB|², where 0 is P1 and 1 is P2. Without segmentOnly it is
        // unbounded, and the point lies on the infinite line.
        final double ab2 = abx * abx + aby * aby;
        final double ap_ab = apx * abx + apy * aby;
        double t = ap_ab / ab2;

        if (segmentOnly) {
            if (t < 0) {
                t = 0;
            } else if (t > 1) {
                t = 1;
            }
        }

        return getPointAtT(l, t);
    }

    /**
     * Intersections of a {@link java.awt.geom.QuadCurve2D} and a {@link java.awt.Shape} are not
     * computed; always returns an empty array.
     *
     * @param qc
     * @param a
     * @return
     */
    @Deprecated
    public static Point2D[] getIntersections(final QuadCurve2D qc, final Shape a) {
        if (!a.intersects(qc.getBounds2D())) {
            return new Point2D[0];
        }

        final List<Point2D> isec = new ArrayList<>();
        return new Point2D[0];
    }

    /**
     * Intersections of a {@link java.awt.geom.CubicCurve2D} and a {@link java.awt.Shape} are not
     * computed; always returns an empty array.
     *
     * @param qc
     * @param a
     * @return
     */
    @Deprecated
    public static Point2D[] getIntersections(final CubicCurve2D qc, final Shape a) {
        if (!a.intersects(qc.getBounds2D())) {
            return new Point2D[0];
        }

        final List<Point2D> isec = new ArrayList<>();
        return new Point2D[0];
    }

    /**
     * Returns the intersection of two {@link java.awt.geom.Line2D}s, or null if they do not meet in a single point.
     *
     * @param l1
     * @param l2
     */
    public static Intersection getIntersection(final Line2D l1, final Line2D l2) {

        // Lines that do not touch give null, and so do collinear lines, which have no single
        // crossing point. Below, both infinite lines are intersected by
        // determinants. Example: (0,0)-(4,4) and (0,4)-(4,0) give denominator -32 and the point
        // (2,2), with ta = tb = 0.5.
        if (!l1.intersectsLine(l2)) {
            return null;
        }

        final double o1x1 = l1.getX1();
        final double o1y1 = l1.getY1();

        final double o1x2 = l1.getX2();
        final double o1y2 = l1.getY2();

        final double o2x1 = l2.getX1();
        final double o2y1 = l2.getY1();

        final double o2x2 = l2.getX2();
        final double o2y2 = l2.getY2();

        double x = 0D;
        double y = 0D;

        if ((o1x1 - o1x2) * (o2y1 - o2y2) - (o1y1 - o1y2) * (o2x1 - o2x2) == 0) {
            return null;
        }

        x = ((o1x2 - o1x1) * (o2x1 * o2y2 - o2x2 * o2y1) - (o2x2 - o2x1) * (o1x1 * o1y2 - o1x2 * o1y1)) /
                ((o1x1 - o1x2) * (o2y1 - o2y2) - (o1y1 - o1y2) * (o2x1 - o2x2));

        y = ((o2y1 - o2y2) * (o1x1 * o1y2 - o1x2 * o1y1) - (o1y1 - o1y2) * (o2x1 * o2y2 - o2x2 * o2y1)) /
                ((o1x1 - o1x2) * (o2y1 - o2y2) - (o1y1 - o1y2) * (o2x1 - o2x2));

        final Point2D p = new Point2D.Double(x, y);
        final double ta = getLineT(l1, p);
        final double tb = getLineT(l2, p);

        return new Intersection(p, ta, tb);
    }

    @Deprecated
    public static Intersection[] getIntersections(final Line2D l, QuadCurve2D qc) {
        return lineQuadIntersect(l, qc);
    }

    @Deprecated
    public static Intersection[] getIntersections(final Line2D l, CubicCurve2D c) {
            return lineCubicIntersect(l, c);
    }

    /**
     * Split {@link java.awt.geom.CubicCurve2D} at arbitrary T%.
     *
     * @param c
     * @param t 0&lt;=t&lt;=1
     * @return
     */
    public static CubicCurve2D[] splitCurve(final CubicCurve2D c, final double t) {
        // Close to either end no split happens. For t near 0 the whole curve is in slot 0, for t
        // near 1 it is in slot 1, and the other slot is null.
        if (t <= EPSILON) {
            return new CubicCurve2D[]{(CubicCurve2D) c.clone(), null};
        }

        if (1 - t < EPSILON) {
            return new CubicCurve2D[]{null, (CubicCurve2D) c.clone()};
        }

        final Point2D p0 = (Point2D) c.getP1().clone();
        final Point2D cp = evaluatePoint(c, t);
        final Point2D startPoint = (Point2D) cp.clone();
        final Point2D endPoint = (Point2D) c.getP2().clone();
        // De Casteljau control points. cp is the same point as the last interpolation of these,
        // evaluated directly from the polynomial.
        Point2D[] cps = getNewControlPoints(c, t);
        final CubicCurve2D.Double acurve1 = new CubicCurve2D.Double(p0.getX(), p0.getY(),
                (cps)[0].getX(), (cps)[0].getY(), (cps)[1].getX(), (cps)[1].getY(), cp.getX(), cp.getY());

        final CubicCurve2D.Double acurve2 = new CubicCurve2D.Double(startPoint.getX(), startPoint.getY(),
                (cps)[2].getX(), (cps)[2].getY(), (cps)[3].getX(), (cps)[3].getY(), endPoint.getX(), endPoint.getY());

        return new CubicCurve2D[]{acurve1, acurve2};
    }

    /**
     * Split {@link java.awt.geom.CubicCurve2D} at multiple t values.
     * <p>
     * Points less than 1e-11 and greater than 1-1e-11 are ignored. The array is sorted.
     *
     * @param c
     * @param t array of t values from the range (0,1). Values in range [0,1e-11] and [1-1e-11,1]
     *          are ignored.
     * @return
     */
    public static CubicCurve2D[] splitCurve(final CubicCurve2D c, double[] t) {

        // Sorts the caller's array in place.
        Arrays.sort(t);
        final ArrayList<Double> tSorted = new ArrayList<>(t.length);

        // Filter t
        for (double v : t) {
            if (v <= EPSILON || 1.0 - v <= EPSILON) {
                continue;
            }
            tSorted.add(v);
        }

        if (tSorted.isEmpty()) {
            return new CubicCurve2D[]{(CubicCurve2D) c.clone()};
        }

        final ArrayList<CubicCurve2D> steps = new ArrayList<>(tSorted.size() + 1);
        double current = 0;
        CubicCurve2D toSplit = (CubicCurve2D) c.clone();

        for (double tPart : tSorted) {
            // Rescales t onto the curve that is left after the previous cut. Example: for {0.25,
            // 0.5}, the second cut is (0.5-0.25)/(1-0.25) = 1/3 of the remainder, giving three
            // pieces.
            final double qT = (tPart - current) / (1 - current);
            if (qT <= EPSILON) {
                continue;
            }
            final CubicCurve2D[] parts = splitCurve(toSplit, qT);

            if (parts[0] != null) {
                steps.add(parts[0]);
            }

            toSplit = parts[1];
            current = tPart;
        }

        steps.add(toSplit);

        return steps.toArray(new CubicCurve2D[0]);
    }

    /**
     * Split {@link java.awt.geom.QuadCurve2D} at t.
     *
     * @param qc
     * @param t  0&lt;=t&lt;=1
     * @return
     */
    public static QuadCurve2D[] splitCurve(final QuadCurve2D qc, final double t) {
        // Same rule as the cubic split: near an end the whole curve goes in one slot and the other
        // slot is null.
        if (t <= EPSILON) {
            return new QuadCurve2D[]{(QuadCurve2D) qc.clone(), null};
        }

        if (1 - t < EPSILON) {
            return new QuadCurve2D[]{null, (QuadCurve2D) qc.clone()};
        }

        final Point2D p0 = (Point2D) qc.getP1().clone();
        final Point2D cp = evaluatePoint(qc, t);
        final Point2D startPoint = (Point2D) cp.clone();
        final Point2D endPoint = (Point2D) qc.getP2().clone();
        Point2D[] cps = getNewControlPoints(qc, t);
        final QuadCurve2D.Double acurve1 = new QuadCurve2D.Double(p0.getX(), p0.getY(),
                (cps)[0].getX(), (cps)[0].getY(), cp.getX(), cp.getY());

        final QuadCurve2D.Double acurve2 = new QuadCurve2D.Double(startPoint.getX(), startPoint.getY(),
                (cps)[1].getX(), (cps)[1].getY(), endPoint.getX(), endPoint.getY());

        return new QuadCurve2D[]{acurve1, acurve2};
    }

    /**
     * Split {@link java.awt.geom.QuadCurve2D} at multiple t values.
     * <p>
     * Points less than 1e-11 and greater than 1-1e-11 are ignored. The array is sorted.
     *
     * @param qc
     * @param t  array of t values. Values in range [0,1e-11] and [1-1e-11,1] are ignored.
     * @return
     */
    public static QuadCurve2D[] splitCurve(final QuadCurve2D qc, double[] t) {
        // Sorts the caller's array in place. The rescaling matches the cubic version.
        Arrays.sort(t);
        final ArrayList<Double> tSorted = new ArrayList<>(t.length);

        // Filter t
        for (double v : t) {
            if (v <= EPSILON || 1.0 - v <= EPSILON) {
                continue;
            }
            tSorted.add(v);
        }

        if (tSorted.isEmpty()) {
            return new QuadCurve2D[]{(QuadCurve2D) qc.clone()};
        }

        final ArrayList<QuadCurve2D> steps = new ArrayList<>(tSorted.size() + 1);
        double current = 0;
        QuadCurve2D toSplit = (QuadCurve2D) qc.clone();

        for (double tPart : tSorted) {
            final double qT = (tPart - current) / (1 - current);
            if (qT <= EPSILON) {
                continue;
            }
            final QuadCurve2D[] parts = splitCurve(toSplit, qT);

            if (parts[0] != null) {
                steps.add(parts[0]);
            }

            toSplit = parts[1];
            current = tPart;
        }

        steps.add(toSplit);

        return steps.toArray(new QuadCurve2D[0]);
    }

    /**
     * Convert path to list of points.
     *
     * @param shape
     * @return
     */
    public static List<Point2D> getPathPoints(final Shape shape) {
        // Keeps only the end point of each segment. Quad and cubic controls and SEG_CLOSE add
        // nothing.
        final List<Point2D> l = new ArrayList<>();
        final PathIterator pit = shape.getPathIterator(null);
        final double args[] = new double[6];

        Point2D p2d = null;
        double xi;
        double yi;

        while (!pit.isDone()) {
            final int type = pit.currentSegment(args);
            p2d = null;

            switch (type) {
                case PathIterator.SEG_MOVETO:
                    xi = args[0];
                    yi = args[1];
                    p2d = new Point2D.Double(xi, yi);
                    break;
                case PathIterator.SEG_LINETO:
                    xi = args[0];
                    yi = args[1];
                    p2d = new Point2D.Double(xi, yi);
                    break;
                case PathIterator.SEG_QUADTO:
                    xi = args[2];
                    yi = args[3];
                    p2d = new Point2D.Double(xi, yi);
                    break;
                case PathIterator.SEG_CUBICTO:
                    xi = args[4];
                    yi = args[5];
                    p2d = new Point2D.Double(xi, yi);
                    break;
                default:
                    break;
            }

            if (p2d != null) {
                l.add(p2d);
            }

            pit.next();
        }

        return l;
    }

    /**
     * Continue drawing path with specified intersections.
     *
     * @param newPath
     * @param line
     * @param intersections
     * @param keyShape
     * @param intersect
     * @return
     */
    private static boolean continuePath(final Path2D newPath, final Line2D line, final Intersection[] intersections, final Shape keyShape, final boolean intersect) {
        boolean finished = false;
        boolean moveTo;
        Point2D startPoint = newPath.getCurrentPoint();

        // A new subpath is needed unless the path already ends exactly at this segment's start.
        // getCurrentPoint is null while the result path is empty.
        moveTo = startPoint == null || !startPoint.equals(line.getP1());

        // With no crossings the whole segment lies on one side of the shape, so its midpoint
        // decides whether it is kept.
        if (intersections.length == 0) {
            if (!keyShape.contains(getMidpoint(line.getP1(), line.getP2())) ^ intersect) {
                finished = true;

                if (moveTo) {
                    newPath.moveTo(line.getX1(), line.getY1());
                }

                newPath.lineTo(line.getX2(), line.getY2());
            }
            return finished;
        }

        Point2D lastP = line.getP1();
        final ArrayList<Line2D> lines = new ArrayList<>(intersections.length + 1);

        // Skip intersections that coincide with the previous split point
        for (Intersection intersection : intersections) {
            // Pieces are built in array order from P1, so the intersections must run from P1
            // toward P2. A point within EPSILON of the previous cut would make a near-zero piece
            // whose midpoint says nothing, so it is dropped.
            if (lastP.distance(intersection.p) > EPSILON) {
                lines.add(new Line2D.Double(lastP, intersection.p));
                lastP = intersection.p;
            }
        }

        lines.add(new Line2D.Double(lastP, line.getP2()));

        final Shape keyArea = new Area(keyShape);

        // Each piece lies between two crossings and so stays on one side of the boundary. Its
        // midpoint classifies all of it.
        for (Line2D l : lines) {
            final Point2D midpoint = getMidpoint(l);

            if (!keyShape.contains(midpoint) ^ intersect) {
                // When a dropped piece lies between two kept ones, the kept piece does not start
                // where the path ends. A fresh moveTo stops lineTo from drawing across the
                // excluded part.
                if (moveTo || l.getP1().distance(newPath.getCurrentPoint()) > EPSILON) {
                    newPath.moveTo(l.getX1(), l.getY1());
                    moveTo = false;
                }

                newPath.lineTo(l.getX2(), l.getY2());
            }
        }
        // True once anything was drawn. Also true when the segment began at the path's current
        // point, even if no piece was kept.
        return !moveTo;
    }

    private static boolean continuePath(final Path2D newPath, final QuadCurve2D quad, final Intersection[] intersections, final Shape keyShape, final boolean intersect) {
        Point2D startPoint = newPath.getCurrentPoint();
        boolean moveTo = startPoint == null || !startPoint.equals(quad.getP1());
        boolean finished = false;

        if (intersections.length == 0) {
            if (!keyShape.contains(evaluatePoint(quad, 0.5)) ^ intersect) {
                finished = true;

                if (moveTo) {
                    newPath.moveTo(quad.getX1(), quad.getY1());
                }

                newPath.quadTo(quad.getCtrlX(), quad.getCtrlY(), quad.getX2(), quad.getY2());
            }
            return finished;
        }

        // ta of each intersection is used as a parameter on this quad, so the intersections must
        // carry the quad's own t in ta. splitCurve sorts the values and drops those within EPSILON
        // of 0 or 1.
        double[] t = new double[intersections.length];
        for (int i = 0; i < (intersections).length; i++) {
            t[i] = intersections[i].ta;
        }
        final QuadCurve2D[] splitted = splitCurve(quad, t);
        final Shape keyArea = new Area(keyShape);

        for (QuadCurve2D l : splitted) {
            final Point2D midpoint = evaluatePoint(l, 0.5);

            if (!keyShape.contains(midpoint) ^ intersect) {
                // Same rule as for lines: a kept piece that does not continue from the current
                // point starts a new subpath.
                if (moveTo || l.getP1().distance(newPath.getCurrentPoint()) > EPSILON) {
                    newPath.moveTo(l.getX1(), l.getY1());
                    moveTo = false;
                }

                newPath.quadTo(l.getCtrlX(), l.getCtrlY(), l.getX2(), l.getY2());
            }
        }

        return !moveTo;
    }

    private static boolean continuePath(final Path2D newPath, final CubicCurve2D cubic, final Intersection[] intersections, final Shape keyShape, final boolean intersect) {
        Point2D startPoint = newPath.getCurrentPoint();
        boolean moveTo = startPoint == null || !startPoint.equals(cubic.getP1());

        boolean finished = false;

        if (intersections.length == 0) {
            if (!keyShape.contains(evaluatePoint(cubic, 0.5)) ^ intersect) {
                finished = true;

                if (moveTo) {
                    newPath.moveTo(cubic.getX1(), cubic.getY1());
                }

                newPath.curveTo(cubic.getCtrlX1(), cubic.getCtrlY1(), cubic.getCtrlX2(), cubic.getCtrlY2(), cubic.getX2(), cubic.getY2());
            }
            return finished;
        }

        // As for quads, ta must be the parameter on this cubic.
        double[] t = new double[intersections.length];
        for (int i = 0; i < (intersections).length; i++) {
            t[i] = intersections[i].ta;
        }
        final CubicCurve2D[] splitted = splitCurve(cubic, t);
        final Shape keyArea = new Area(keyShape);

        for (CubicCurve2D l : splitted) {
            final Point2D midpoint = evaluatePoint(l, 0.5);

            if (!keyShape.contains(midpoint) ^ intersect) {
                if (moveTo || l.getP1().distance(newPath.getCurrentPoint()) > EPSILON) {
                    newPath.moveTo(l.getX1(), l.getY1());
                    moveTo = false;
                }

                newPath.curveTo(l.getCtrlX1(), l.getCtrlY1(), l.getCtrlX2(), l.getCtrlY2(), l.getX2(), l.getY2());
            }
        }

        return !moveTo;
    }

    /**
     * Sort points by distance from other point.
     *
     * @param list
     * @param p
     * @return
     */
    private static Point2D[] sortByDistance(final List<Point2D> list, final Point2D p) {
        if (list.isEmpty()) {
            return new Point2D[0];
        }

        final TreeMap<Double, Point2D> map = new TreeMap<>();
        for (Point2D pl : list) {
            map.put(p.distance(pl), pl);
        }

        return (Point2D[]) map.values().toArray();
    }

    /**
     * Sort intersections by "ta" value.
     *
     * @param list
     * @return
     */
    public static Intersection[] sortByTa(final List<Intersection> list) {
        return sortByTa(list.toArray(new Intersection[0]));
    }

    /**
     * Sort intersections by "ta" value.
     */
    public static Intersection[] sortByTa(final Intersection[] array) {
        if (array == null || array.length == 0) {
            return new Intersection[0];
        }

        // A TreeMap orders by ta ascending, and intersections with equal ta collapse into the last
        // one added.
        final TreeMap<Double, Intersection> map = new TreeMap<>();
        for (Intersection i : array) {
            map.put(i.ta, i);
        }

        return map.values().toArray(new Intersection[0]);
    }

    /**
     * Sort intersections by "tb" value.
     *
     * @param list
     * @return
     */
    @Deprecated
    public static Intersection[] sortByTb(final List<Intersection> list) {
        return sortByTb(list.toArray(new Intersection[0]));
    }

    /**
     * Sort intersections by "tb" value.
     *
     * @param array
     * @return
     */
    @Deprecated
    public static Intersection[] sortByTb(final Intersection[] array) {
        if (array == null || array.length == 0) {
            return new Intersection[0];
        }

        // Same as sortByTa, keyed by tb.
        final TreeMap<Double, Intersection> map = new TreeMap<>();
        for (Intersection i : array) {
            map.put(i.tb, i);
        }

        return map.values().toArray(new Intersection[0]);
    }

    /**
     * Return the control points of the two quad curves obtained by splitting the original
     * quad curve at P(t).
     *
     * @param qc
     * @param t  the point of splitting
     * @return control point of the first part, control point of the second part
     */
    private static Point2D[] getNewControlPoints(final QuadCurve2D qc, final double t) {
        // De Casteljau at t. Example: P0=(0,0), C=(2,4), P2=(4,0), t=0.5 give controls (1,2) and
        // (3,2), and the split point is (2,2).
        final Point2D ctl1 = getPoint(qc.getP1(), qc.getCtrlPt(), t);
        final Point2D ctl2 = getPoint(qc.getCtrlPt(), qc.getP2(), t);

        return new Point2D[]{ctl1, ctl2};
    }

    /**
     * Return the control points of the two cubic curves obtained by splitting a
     * {@link java.awt.geom.CubicCurve2D} at P(t).
     * <p>
     * The first two points belong to the first part of the split curve, the last two to the second part.
     *
     * @param cc the original cubic curve
     * @param t  the parameter for splitting cubic curve
     * @return the new control points
     */
    private static Point2D[] getNewControlPoints(final CubicCurve2D cc, final double t) {
        // ctl1 and ctl3 are the outer controls of the two halves. ctl4 and ctl5 are one more
        // interpolation step, and the split point lies between them.
        final Point2D ctl1 = getPoint(cc.getP1(), cc.getCtrlP1(), t);
        final Point2D ctl2 = getPoint(cc.getCtrlP1(), cc.getCtrlP2(), t);
        final Point2D ctl3 = getPoint(cc.getCtrlP2(), cc.getP2(), t);
        final Point2D ctl4 = getPoint(ctl1, ctl2, t);
        final Point2D ctl5 = getPoint(ctl2, ctl3, t);

        return new Point2D[]{ctl1, ctl4, ctl5, ctl3};
    }

    /**
     * ta and tb are parameters on the first and second curve. For line hits ta is the relative
     * distance along the line.
     */
    static class Intersection {
        public Point2D p;  // Intersection point
        public double ta;     // t for first curve
        public double tb;     // t for second curve

        public Intersection(final Point2D point, final double ta, final double tb) {
            this.p = point;
            this.ta = ta;
            this.tb = tb;
        }
    }

    public static Point2D evaluatePoint(final CubicCurve2D c, final double t) {
        final double p0x = c.getX1();
        final double p0y = c.getY1();
        final double p1x = c.getX2();
        final double p1y = c.getY2();
        final double h1x = c.getCtrlX1();
        final double h1y = c.getCtrlY1();
        final double h2x = c.getCtrlX2();
        final double h2y = c.getCtrlY2();

        // Bernstein form expanded into powers of t. t=0 gives P1 and t=1 gives P2 exactly.
        return new Point2D.Double(

                -(t * t * t) * (p0x - 3 * h1x + 3 * h2x - p1x) + 3 * t * t * (p0x - 2 * h1x + h2x) + 3 * t * (
                        h1x - p0x) + p0x,

                -(t * t * t) * (p0y - 3 * h1y + 3 * h2y - p1y) + 3 * t * t * (p0y - 2 * h1y + h2y) + 3 * t * (
                        h1y - p0y) + p0y);
    }

    /**
     * Quadratic Bezier in power form: t²(P2 - 2C + P1) + 2t(C - P1) + P1.
     */
    public static Point2D evaluatePoint(final QuadCurve2D c, final double t) {
        final double p0x = c.getX1();
        final double p0y = c.getY1();

        final double p1x = c.getX2();
        final double p1y = c.getY2();

        final double hx = c.getCtrlX();
        final double hy = c.getCtrlY();

        return new Point2D.Double(

                t * t * (p1x - 2 * hx + p0x) + (2 * t) * (hx - p0x) + p0x, t * t * (p1y - 2 * hy + p0y) +
                (2 * t) * (hy - p0y) + p0y);
    }

    /**
     * Intersections of a line segment with a cubic curve.
     *
     * <p>
     * In each returned intersection ta is the relative position on the line and tb the
     * curve parameter, which lies in [0,1].
     *
     * @param line
     * @param curve
     * @return
     */
    static Intersection[] lineCubicIntersect(final Line2D line, final CubicCurve2D curve) {
        final double[] ax = new double[4];
        final double[] ay = new double[4];

        final double p0x = curve.getX1();
        final double p0y = curve.getY1();
        final double p1x = curve.getX2();
        final double p1y = curve.getY2();
        final double h1x = curve.getCtrlX1();
        final double h1y = curve.getCtrlY1();
        final double h2x = curve.getCtrlX2();
        final double h2y = curve.getCtrlY2();

        ay[0] = p0y;
        ay[1] = 3 * (h1y - p0y);
        ay[2] = 3 * (h2y + p0y - 2 * h1y);
        ay[3] = p1y - 3 * h2y + 3 * h1y - p0y;

        ax[0] = p0x;
        ax[1] = 3 * (h1x - p0x);
        ax[2] = 3 * (h2x + p0x - 2 * h1x);
        ax[3] = p1x - 3 * h2x + 3 * h1x - p0x;

        final double p1x1 = line.getX1();
        final double p1y1 = line.getY1();
        final double p2x1 = line.getX2();
        final double p2y1 = line.getY2();
        final double l2x = p2x1 - p1x1;
        final double l2y = p2y1 - p1y1;

        if (l2y == 0 && l2x == 0) {
            return new Intersection[0];
        }

        // Puts the curve into the line's equation so the result is a polynomial in the curve
        // parameter. Vertical lines and slopes above 1 express x in terms of y, which avoids
        // dividing by l2x = 0. The other branch builds the negated polynomial, and negation does
        // not change the roots.
        if (!(l2x == 0 || l2y / l2x > 1)) {
            ax[0] -= p1x1;
            ay[0] -= p1y1;
            final double k1 = l2y / l2x;
            ax[0] *= k1;
            ax[1] *= k1;
            ax[2] *= k1;
            ax[3] *= k1;
        } else {
            final double k2 = l2x / l2y;
            ax[0] -= p1x1;
            ay[0] -= p1y1;
            ay[0] *= k2;
            ay[1] *= k2;
            ay[2] *= k2;
            ay[3] *= k2;
        }

        double[] t = new double[4];

        for (int i = 0; i < 4; i++) {
            t[i] = ay[i] - ax[i];
        }

        // Roots are written back into t
        final int rootCnt = CubicCurve2D.solveCubic(t);

        // solveCubic returns -1 when every coefficient is zero, as for a curve lying along the
        // line. That case reports no intersections, the same as zero roots.
        if (rootCnt > 0) {
            final Intersection[] isArray = new Intersection[rootCnt];
            int found = 0;
            for (int i = 0; i < rootCnt; i++) {

                if (!(t[i] >= 0 && t[i] <= 1)) {
                    isArray[i] = null; // root is outside the curve's parameter range
                    continue;
                }

                final Point2D p = evaluatePoint(curve, t[i]);

                // For an axis-parallel line the bounds box has zero width or height, so rounding
                // in evaluatePoint could fail the test below. Snapping the coordinate onto the
                // line keeps such hits.
                if (l2x == 0) {
                    p.setLocation(p1x1, p.getY());
                }
                if (l2y == 0) {
                    p.setLocation(p.getX(), p1y1);
                }

                // Check to see if the point is on the line bounds
                if (p.getX() <= Math.max(p1x1, p2x1) && p.getX() >= Math.min(p1x1, p2x1) && p.getY() <= Math.max(p1y1, p2y1) && p.getY() >= Math.min(p1y1, p2y1)) {
                    // The point lies inside the segment's bounds, so this ratio of distances is
                    // its relative position from P1, between 0 and 1.
                    final double ta = p.distance(line.getP1()) / line.getP2().distance(line.getP1());
                    isArray[i] = new Intersection(p, ta, t[i]);
                    found++;
                } else {
                    isArray[i] = null;
                }
            }

            // No intersection?
            if (found == 0) {
                return new Intersection[0];
            }

            // Pack
            final Intersection[] ros = new Intersection[found];

            // Fills the result from the end, so hits come out in reverse root order. The result is
            // not sorted by ta or tb.
            for (int i = 0; i < rootCnt; i++) {
                if (isArray[i] != null) {
                    ros[--found] = isArray[i];
                }
            }

            return ros;
        }
        return new Intersection[0];
    }

    /**
     * Intersections of a line segment with a quad curve.
     *
     * <p>
     * In each returned intersection ta is the relative position on the line and tb the
     * curve parameter, which lies in [0,1]. Returns null for a zero-length line.
     *
     * @param line
     * @param quad
     */
    static Intersection[] lineQuadIntersect(final Line2D line, final QuadCurve2D quad) {
        final double[] ax = new double[3];
        final double[] ay = new double[3];
        int rootCnt;

        final double p0x = quad.getX1();
        final double p0y = quad.getY1();
        final double hx = quad.getCtrlX();
        final double hy = quad.getCtrlY();
        final double p1x = quad.getX2();
        final double p1y = quad.getY2();

        // Line.
        final double p1x1 = line.getX1();
        final double p1y1 = line.getY1();
        final double p2x1 = line.getX2();
        final double p2y1 = line.getY2();
        final double l2x = p2x1 - p1x1;
        final double l2y = p2y1 - p1y1;

        ay[0] = p0y;
        ay[1] = 2 * (hy - p0y);
        ay[2] = p1y - 2 * hy + p0y;

        ax[0] = p0x;
        ax[1] = 2 * (hx - p0x);
        ax[2] = p1x - 2 * hx + p0x;

        // For a zero-length line this method returns null, while lineCubicIntersect returns an
        // empty array.
        if (l2y == 0 && l2x == 0) {
            return null;
        }

        // Same line substitution as in lineCubicIntersect, here producing a quadratic in the curve
        // parameter.
        if (!(l2x == 0 || l2y / l2x > 1)) {
            final double k1 = l2y / l2x;
            ax[0] -= p1x1;
            ay[0] -= p1y1;

            ax[0] *= k1;
            ax[1] *= k1;
            ax[2] *= k1;
        } else {
            final double k2 = l2x / l2y;
            ax[0] -= p1x1;
            ay[0] -= p1y1;

            ay[0] *= k2;
            ay[1] *= k2;
            ay[2] *= k2;
        }
        double[] t = new double[3];

        for (int i = 0; i < 3; i++) {
            t[i] = ay[i] - ax[i];
        }

        // Now we determine if we have any roots; they are written back into t.
        rootCnt = QuadCurve2D.solveQuadratic(t);
        // solveQuadratic returns -1 when all coefficients are zero, as for a curve along the line.
        // That case reports no intersections.
        if (rootCnt > 0) {
            final Intersection[] isArray = new Intersection[rootCnt];
            int found = 0;

            for (int i = 0; i < rootCnt; i++) {
                if (!(t[i] >= 0 && t[i] <= 1)) {
                    isArray[i] = null; // root is outside the curve's parameter range
                    continue;
                }

                final Point2D p = evaluatePoint(quad, t[i]);

                // Snaps hits onto an axis-parallel line, so rounding cannot push them out of the
                // zero-width bounds checked below.
                if (l2x == 0) {
                    p.setLocation(p1x1, p.getY());
                }
                if (l2y == 0) {
                    p.setLocation(p.getX(), p1y1);
                }

                // Check to see if the point is on the line bounds
                if (p.getX() <= Math.max(p1x1, p2x1) && p.getX() >= Math.min(p1x1, p2x1) && p.getY() <= Math.max(p1y1, p2y1) && p.getY() >= Math.min(p1y1, p2y1)) {
                    final double ta = p.distance(line.getP1()) / line.getP2().distance(line.getP1());
                    isArray[i] = new Intersection(p, ta, t[i]);
                    found++;
                } else {
                    isArray[i] = null;
                }
            }

            if (found == 0) {
                return new Intersection[0];
            }

            final Intersection[] ros = new Intersection[found];

            // Fills from the end, so the result is in reverse root order.
            for (int i = 0; i < rootCnt; i++) {
                if (isArray[i] != null) {
                    ros[--found] = isArray[i];
                }
            }

            return ros;
        }
        return new Intersection[0];
    }

    /**
     * Intersections of two cubic curves found by recursive subdivision, sorted by ta.
     * Returns null if there are none.
     *
     * @param c1
     * @param c2
     * @return
     */
    static Intersection[] cubicCubicIntersect(final CubicCurve2D c1, final CubicCurve2D c2) {
        // Take advantage of bezier curves being 'inside' the
        // the control point polygon.
        final List<double[]> collect = new ArrayList<>();
        final int c1Depth = getRecursionDepth(c1);
        final int c2Depth = getRecursionDepth(c2);

        recursiveSubdivide(c1, c2, c1Depth, c2Depth, 0, 0, 1, 1, collect);

        // Returns null rather than an empty array when nothing is hit, so callers must check for
        // null.
        if (collect.isEmpty()) {
            return null;
        }

        // Sort out distinct points.
        final TreeMap<Double, Intersection> hits = new TreeMap<>();

        // Keyed by the c1 parameter, so hits with exactly equal ta collapse into the last one and
        // the result is ascending in ta. Nearby hits from neighbouring leaves that differ slightly
        // stay separate.
        for (int i = 0; i < collect.size(); i++) {
            double[] r = collect.get(i);
            hits.put(r[0], new Intersection(evaluatePoint(c1, r[0]), r[0], r[1]));
        }

        return hits.values().toArray(new Intersection[0]);
    }

    /**
     * Intersections of two quad curves, computed on their cubic equivalents.
     *
     * @param qc1
     * @param qc2
     * @return
     */
    static Intersection[] quadQuadIntersect(final QuadCurve2D qc1, final QuadCurve2D qc2) {
        // Degree elevation keeps both the curve and its parameterization, so the t values found on
        // the cubics are valid on the quads.
        final CubicCurve2D cc1 = convToCubicCurve(qc1);
        final CubicCurve2D cc2 = convToCubicCurve(qc2);

        return cubicCubicIntersect(cc1, cc2);
    }

    /**
     * Intersections of a quad curve and a cubic curve.
     *
     * @param qc1
     * @param cc2
     * @return
     */
    static Intersection[] quadCubicIntersect(final QuadCurve2D qc1, final CubicCurve2D cc2) {
        final CubicCurve2D cc1 = convToCubicCurve(qc1);

        return cubicCubicIntersect(cc1, cc2);
    }

    /**
     * Intersections of a cubic curve and a quad curve; ta refers to the cubic, tb to the quad.
     *
     * @param cc1
     * @param qc2
     * @return
     */
    static Intersection[] cubicQuadIntersect(final CubicCurve2D cc1, final QuadCurve2D qc2) {
        final CubicCurve2D cc2 = convToCubicCurve(qc2);
        // The converted quad goes first, so ta and tb come out relative to (quad, cubic). They are
        // swapped below to match this method's argument order, and the points are evaluated on the
        // quad.
        final Intersection[] is = cubicCubicIntersect(cc2, cc1);

        if (is != null) {
            swapTaTb(is);
        }

        return is;
    }

    /**
     * Return array of intersection points.
     *
     * @param curve1
     * @param count
     * @param t
     * @return
     */
    static Intersection[] getIntersections(Shape curve1, int count, double[] t) {
        // t holds count (ta, tb) pairs back to back, so it needs at least 2*count values. A shape
        // that is not a line, quad or cubic gets a null point.
        final Intersection[] ros = new Intersection[count];

        for (int i = 0; i < count; i++) {
            double ca = t[i * 2]; // t
            double cb = t[i * 2 + 1]; // s
            Point2D p = null;

            if (curve1 instanceof Line2D) {
                p = getPoint((Line2D) curve1, ca);
            } else if (curve1 instanceof CubicCurve2D) {
                p = evaluatePoint((CubicCurve2D) curve1, ca);
            } else if (curve1 instanceof QuadCurve2D) {
                p = evaluatePoint((QuadCurve2D) curve1, ca);
            }

            ros[i] = new Intersection(p, ca, cb);
        }

        return ros;
    }

    /*
     * Number of subdivision levels needed for the curve to become flat within tolerance.
     */
    private static int getRecursionDepth(final CubicCurve2D c1) {
        final double p1x = c1.getX1();
        final double p1y = c1.getY1();

        final double p2x = c1.getX2();
        final double p2y = c1.getY2();

        final double h1x = c1.getCtrlX1();
        final double h1y = c1.getCtrlY1();

        final double h2x = c1.getCtrlX2();
        final double h2y = c1.getCtrlY2();

        final double a = Math.max(Math.abs(p1x - 2 * h1x + h2x), Math.abs(h1x - 2 * h2x + p2x));

        final double b = Math.max(Math.abs(p1y - 2 * h1y + h2y), Math.abs(h1y - 2 * h2y + p2y));

        final double E = Math.max(a, b);

        // E is the largest second difference of the control points, a measure of how far the curve
        // departs from its chord. Each halving cuts that departure by a factor of 4, so the depth
        // is log4 of E over the tolerance. Example: E = 1 gives target ≈ 1.06e13 and depth 22.
        final double target = Math.sqrt(2) * 6 * E / (8 * RS_EPSILON);

        // A target below 1 gives a depth of 0 or less, so the curve is used as its chord straight
        // away. If the control points are evenly spaced on a line, E = 0 and log(0) = -Infinity,
        // which casts to Integer.MIN_VALUE. Such a curve is never subdivided.
        return (int) (Math.ceil(Math.log(target) / Math.log(4)));
    }

    /**
     * Recursivly search the curve for 'hits' or collisions with the other
     * curve. When one is found, add it as a two vector containing the t (parameter for c1) and
     * the s (parameter for c2).
     *
     * @param c1
     * @param c2
     * @param c1Depth
     * @param c2Depth
     * @param c1TStart
     * @param c2TStart
     * @param c1TSpan
     * @param c2TSpan
     * @param intersections a snapshot of all the intersections so far.
     */
    private static void recursiveSubdivide(final CubicCurve2D c1, final CubicCurve2D c2, final int c1Depth, final int c2Depth, final double c1TStart, final double c2TStart, final double c1TSpan, final double c2TSpan, final List<double[]> intersections) {
        // A depth of 0 or less means the curve counts as flat. Only when both curves are flat are
        // their chords intersected.
        final boolean c1TerminalCondition = c1Depth <= 0;
        final boolean c2TerminalCondition = c2Depth <= 0;

        if (c1TerminalCondition && c2TerminalCondition) {

            // Treat both curves as their chords; parallel chords give no intersection.
            final double x2 = c1.getP2().getX() - c1.getP1().getX();
            final double y2 = c1.getP2().getY() - c1.getP1().getY();
            final double x1 = c2.getP2().getX() - c2.getP1().getX();
            final double y1 = c2.getP2().getY() - c2.getP1().getY();
            final double x3 = c2.getP1().getX() - c1.getP1().getX();
            final double y3 = c2.getP1().getY() - c1.getP1().getY();

            final double det = x1 * y2 - x2 * y1;

            // A determinant so small that adding it to 1 leaves 1 (about 1.1e-16 or less) counts
            // as parallel chords. The threshold is absolute and does not scale with the
            // coordinates.
            if (det + 1 == 1) {
                return;
            }

            // Solves P + s*(x2,y2) = Q + t*(x1,y1) by Cramer's rule, where P and Q are the chord
            // starts. s belongs to c1's chord and t to c2's. Local values map back to the whole
            // curve as start + local*span: c1TStart 0.5, c1TSpan 0.25 and s 0.4 give 0.6.
            final double det1 = 1.0 / (x1 * y2 - x2 * y1);
            double s = (x1 * y3 - x3 * y1) * det1;
            double t = (x2 * y3 - x3 * y2) * det1;

            if (s < 0 || s > 1 || t < 0 || t > 1) {
                // No intersection.
                return;
            }

            // Intersection. Calculate the t.
            intersections.add(new double[]{c1TStart + s * c1TSpan, c2TStart + t * c2TSpan});
            return;
        }

        final CubicCurve2D.Double c1left = new CubicCurve2D.Double();
        final CubicCurve2D.Double c1right = new CubicCurve2D.Double();
        final CubicCurve2D.Double c2left = new CubicCurve2D.Double();
        final CubicCurve2D.Double c2right = new CubicCurve2D.Double();

        if (!c1TerminalCondition && !c2TerminalCondition) {
            // Both lists have work.
            final int c1CDepth = c1Depth - 1;
            final int c2CDepth = c2Depth - 1;
            final double c1THalf = c1TSpan * 0.5;
            final double c2THalf = c2TSpan * 0.5;

            c1.subdivide(c1left, c1right);
            c2.subdivide(c2left, c2right);

            // A Bezier curve lies inside its bounding box, so halves whose boxes do not overlap
            // cannot meet and are not searched. Each child covers half its parent's parameter
            // span, so a right half starts at start + half.
            if (c1left.getBounds2D().intersects(c2left.getBounds2D())) {
                recursiveSubdivide(c1left, c2left, c1CDepth, c2CDepth, c1TStart, c2TStart, c1THalf, c2THalf, intersections);
            }

            if (c1left.getBounds2D().intersects(c2right.getBounds2D())) {
                recursiveSubdivide(c1left, c2right, c1CDepth, c2CDepth, c1TStart, c2TStart + c2THalf, c1THalf, c2THalf, intersections);
            }

            if (c1right.getBounds2D().intersects(c2left.getBounds2D())) {
                recursiveSubdivide(c1right, c2left, c1CDepth, c2CDepth, c1TStart + c1THalf, c2TStart, c1THalf, c2THalf, intersections);
            }

            if (c1right.getBounds2D().intersects(c2right.getBounds2D())) {
                recursiveSubdivide(c1right, c2right, c1CDepth, c2CDepth, c1TStart + c1THalf, c2TStart + c2THalf, c1THalf, c2THalf, intersections);
            }
        } else if (c1TerminalCondition) {
            // Subdivide cubic two.
            final int c2CDepth = c2Depth - 1;
            final double c2THalf = c2TSpan * 0.5;

            c2.subdivide(c2left, c2right);

            if (c1.getBounds2D().intersects(c2left.getBounds2D())) {
                recursiveSubdivide(c1, c2left, c1Depth, c2CDepth, c1TStart, c2TStart, c1TSpan, c2THalf, intersections);
            }

            if (c1.getBounds2D().intersects(c2right.getBounds2D())) {
                recursiveSubdivide(c1, c2right, c1Depth, c2CDepth, c1TStart, c2TStart + c2THalf, c1TSpan, c2THalf, intersections);
            }
        } else {
            // Subdivide cubic one.
            final int c1CDepth = c1Depth - 1;
            final double c1THalf = c1TSpan * 0.5;

            c1.subdivide(c1left, c1right);

            if (c1left.getBounds2D().intersects(c2.getBounds2D())) {
                recursiveSubdivide(c1left, c2, c1CDepth, c2Depth, c1TStart, c2TStart, c1THalf, c2TSpan, intersections);
            }

            if (c1right.getBounds2D().intersects(c2.getBounds2D())) {
                recursiveSubdivide(c1right, c2, c1CDepth, c2Depth, c1TStart + c1THalf, c2TStart, c1THalf, c2TSpan, intersections);
            }
        }
    }

    /**
     * Swap ta and tb
     *
     * @param is
     */
    public static void swapTaTb(Intersection[] is) {
        // Changes the given objects in place, so every holder of these intersections sees the
        // swap.
        for (Intersection i : is) {
            double ta = i.ta;
            i.ta = i.tb;
            i.tb = ta;
        }
    }

    private static String pToString(final Point2D p) {
        return String.format("%g/%g", p.getX(), p.getY());
    }

    /*
     * Returns cubic function coeffiecients
     * ax^3 + bx^2 + cx + d = 0
     *
     * {d, c, b, a}
     *
     */
    public static double[] cubicCoefs(final CubicCurve2D c, final Line2D line) {
        final double[] ax = new double[4];
        final double[] ay = new double[4];

        final double p0x = c.getX1();
        final double p0y = c.getY1();
        final double p1x = c.getX2();
        final double p1y = c.getY2();
        final double h1x = c.getCtrlX1();
        final double h1y = c.getCtrlY1();
        final double h2x = c.getCtrlX2();
        final double h2y = c.getCtrlY2();

        // The same power-basis coefficients as in lineCubicIntersect, constant first, which is the
        // order solveCubic expects. With a null line the result is y(t) - x(t) of the bare curve,
        // and a zero-length line gives an empty array.
        ay[0] = p0y;
        ay[1] = 3 * (h1y - p0y);
        ay[2] = 3 * (h2y + p0y - 2 * h1y);
        ay[3] = p1y - 3 * h2y + 3 * h1y - p0y;

        ax[0] = p0x;
        ax[1] = 3 * (h1x - p0x);
        ax[2] = 3 * (h2x + p0x - 2 * h1x);
        ax[3] = p1x - 3 * h2x + 3 * h1x - p0x;

        if (line != null) {
            final double p1x1 = line.getX1();
            final double p1y1 = line.getY1();
            final double p2x1 = line.getX2();
            final double p2y1 = line.getY2();
            final double l2x = p2x1 - p1x1;
            final double l2y = p2y1 - p1y1;

            if (l2y == 0 && l2x == 0) {
                return new double[0];
            }

            if (!(l2x == 0 || l2y / l2x > 1)) {
                ax[0] -= p1x1;
                ay[0] -= p1y1;
                final double k1 = l2y / l2x;
                ax[0] *= k1;
                ax[1] *= k1;
                ax[2] *= k1;
                ax[3] *= k1;
            } else {
                final double k2 = l2x / l2y;
                ax[0] -= p1x1;
                ay[0] -= p1y1;
                ay[0] *= k2;
                ay[1] *= k2;
                ay[2] *= k2;
                ay[3] *= k2;
            }
        }

        double[] t = new double[4];

        for (int i = 0; i < 4; i++) {
            t[i] = ay[i] - ax[i];
        }

        return t;
    }

    /**
     * Return angle (radians) from affine transformatio. Supports only rotations and scaling.
     *
     * @param at
     * @return
     * @throws IllegalArgumentException
     */
    public static double extractAngleRad(final AffineTransform at) throws IllegalArgumentException {
        final int type = at.getType();
        final boolean isGeneral = (type & AffineTransform.TYPE_GENERAL_TRANSFORM) > 0;

        if (isGeneral) {
            throw new IllegalArgumentException("Cannot calculate rotation because there is a general transformation");
        }

        // Both points are transformed, so translation cancels out. The angle is that of the image
        // of the unit x vector, in (-π, π]. Example: a 90° rotation maps (1,0) to (0,1), which
        // gives π/2.
        final Point2D p0 = new Point2D.Double();
        final Point2D p1 = new Point2D.Double(1, 0);
        final Point2D tp0 = at.transform(p0, null);
        final Point2D tp1 = at.transform(p1, null);
        final double dx = tp1.getX() - tp0.getX();
        final double dy = tp1.getY() - tp0.getY();
        return Math.atan2(dy, dx);
    }

    /**
     * Return angle (degrees) from affine transformatio. Supports only rotations and scaling.
     *
     * @param at
     * @return
     * @throws IllegalArgumentException
     */
    public static double extractAngleDeg(final AffineTransform at) throws IllegalArgumentException {
        return Math.toDegrees(extractAngleRad(at));
    }

    /**
     * Remove unncessary rotations and return angle in range [0-360)
     *
     * @param degs
     * @return
     */
    public static final int fixRotationAngle(int degs) {
        // Java's % keeps the sign of the dividend, so -90 stays -90 and becomes 270 below. 450
        // gives 90, and -720 gives 0.
        degs %= 360;

        if (degs < 0) {
            degs += 360;
        }
        return degs;
    }

    public static Point2D getCenter(final Rectangle2D r) {
        // Computed in float, so coordinates above 2^24 = 16777216 can no longer hold half units.
        return new Point2D.Float((float) r.getX() + (float) r.getWidth() / 2f,
                (float) r.getY() + (float) r.getHeight() / 2f);
    }

    public static boolean transformHas(AffineTransform at, int transform_mask) {
        return transformHas(at.getType(), transform_mask);
    }

    public static boolean transformHas(int flag, int transform_mask) {
        // True if any bit of the mask is set, not all of them. TYPE_IDENTITY is 0, so testing for
        // it is always false.
        return (flag & transform_mask) > 0;
    }

    /**
     * Count subpaths, ignoring a move to the point where the previous segment ended.
     */
    public static final int segmentCount(final Path2D p) {
        PathIterator pit = p.getPathIterator(null);
        double[] seg = new double[6];
        Point2D lastPoint = null;
        Point2D.Double moveToPoint = null;
        int c = 0;

        while (!pit.isDone()) {
            int type = pit.currentSegment(seg);

            switch (type) {
                case PathIterator.SEG_MOVETO:
                    Point2D p2d = new Point2D.Double(seg[0], seg[1]);

                    // A moveTo to the point where the previous segment ended does not start a new
                    // count. Point2D.equals(null) is false, so the first moveTo always counts.
                    // Example: moveTo(0,0), lineTo(5,0), moveTo(5,0) gives 1.
                    if (!p2d.equals(lastPoint)) {
                        lastPoint = (Point2D) p2d.clone();
                        c++;
                    }

                    moveToPoint = (Point2D.Double) p2d;
                    break;
                case PathIterator.SEG_LINETO:
                    lastPoint = new Point2D.Double(seg[0], seg[1]);
                    break;
                case PathIterator.SEG_QUADTO:
                    lastPoint = new Point2D.Double(seg[2], seg[3]);
                    break;
                case PathIterator.SEG_CUBICTO:
                    lastPoint = new Point2D.Double(seg[4], seg[5]);
                    break;
                case PathIterator.SEG_CLOSE:
                    // After a close the pen is back at the subpath start, so a later moveTo there
                    // is not counted.
                    lastPoint = moveToPoint;
                    break;
            }

            pit.next();
        }

        return c;
    }

    public static String dumpPath(final Shape p) {
        PathIterator pit = p.getPathIterator(null);
        double[] seg = new double[6];
        final StringBuilder sb = new StringBuilder();

        while (!pit.isDone()) {
            int type = pit.currentSegment(seg);

            switch (type) {
                case PathIterator.SEG_MOVETO:
                    sb.append(String.format("MOVETO %f,%f%n", seg[0], seg[1]));
                    break;
                case PathIterator.SEG_LINETO:
                    sb.append(String.format("LINETO %f,%f%n", seg[0], seg[1]));
                    break;
                case PathIterator.SEG_QUADTO:
                    // The end point is printed before the control point. %f uses the default
                    // locale's decimal separator.
                    sb.append(String.format("QUADTO %f,%f (cp:%f,%f)%n", seg[2], seg[3], seg[0], seg[1]));
                    break;
                case PathIterator.SEG_CUBICTO:
                    sb.append(String.format("CUBICTO %f,%f (cp1:%f,%f cp2:%f,%f)%n", seg[4], seg[5], seg[0], seg[1], seg[2], seg[3]));
                    break;
                case PathIterator.SEG_CLOSE:
                    sb.append(String.format("CLOSE%n"));
                    break;
            }

            pit.next();
        }

        return sb.toString();
    }

    public static Color changeAlpha(Color base, int alpha) {
        // alpha must be 0-255, or Color throws IllegalArgumentException.
        return new Color(base.getRed(), base.getGreen(), base.getBlue(), alpha);
    }
}
