/*
 * Holds a Java2D path built from PDF path operators and turns it back into PDF content-stream
 * operations after cutting out redacted regions. The builder methods (moveTo, lineTo, curveTo,
 * closePath and the rectangle appenders) add segments to the one wrapped Path2D. Each get...Path
 * method first makes a redacted copy. Fills and shadings get it as an Area region; strokes keep it
 * as a path. The copy is then mapped through the inverse of the given transform into m, l, c and h
 * operations, and the matching painting operator is appended.
 */
package daltetec.pdf;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;

import daltetec.util.G2DUtils;

public class PdfPath2D {
	private Path2D _path;
	
	public PdfPath2D() {
		this(new Path2D.Double());
	}
	
	/**
	 * Wraps the given path without copying it, so later builder calls also change the caller's
	 * object.
	 */
	public PdfPath2D(Path2D path) {
		_path = path;
	}
	
	boolean _closed = false;
	
	/**
	 * A Path2D with no segments has no current point, so null here means nothing has been added
	 * yet.
	 */
	boolean isEmpty() {
		return (getCurrentPoint() == null);
	}
	
	Point2D getCurrentPoint() {
		return _path.getCurrentPoint();
	}

	public Path2D getPathCopy() {
		return new Path2D.Double(_path);
	}

	public void moveTo(float x, float y) {
		_path.moveTo(x, y);
		_closed = false;
	}

	public void lineTo(float x, float y) {
		_path.lineTo(x, y);
		_closed = false;
	}

	public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {
		_path.curveTo(x1, y1, x2, y2, x3, y3);
		_closed = false;
	}

	public void closePath() {
		_path.closePath();
		_closed = true;
	}

	public void appendRectangle(float x, float y, float width, float height) {
		// connect=false keeps the rectangle a separate subpath instead of joining it to the
		// current point with a line.
		_path.append(getPdfRectangle(x, y, width, height), false);
	}

	/**
	 * Four corners and a close segment, as the PDF re operator gives. Example: (10,
	 * 20, 5, -3) gives (10,20), (15,20), (15,17), (10,17).
	 */
	public static Path2D getPdfRectangle(float x, float y, float width, float height) {
		float x1 = x;
		float y1 = y;
		float x2 = x1 + width;
		float y2 = y1 + height;

		Point2D p1 = new Point2D.Float(x1, y1);
		Point2D p2 = new Point2D.Float(x2, y1);
		Point2D p3 = new Point2D.Float(x2, y2);
		Point2D p4 = new Point2D.Float(x1, y2);

		Path2D path = new Path2D.Float();
		path.moveTo(p1.getX(), p1.getY());
		path.lineTo(p2.getX(), p2.getY());
		path.lineTo(p3.getX(), p3.getY());
		path.lineTo(p4.getX(), p4.getY());
		path.closePath();

		return path;
	}

	@Deprecated
	public void appendRectangleR(Point2D p1, Point2D p2, Point2D p3, Point2D p4) {
		double minX = Math.min(p1.getX(), p3.getX());
		double minY = Math.min(p1.getY(), p3.getY());
		double width = Math.max(p1.getX(), p3.getX()) - minX;
		double height = Math.max(p1.getY(), p3.getY()) - minY;
		
	    Rectangle2D.Double rect = new Rectangle2D.Double(minX, minY, width, height);
	    _path.append(rect, false);
	}

	/**
	 * Keeps the corners in the order given, so a rotated or skewed quad stays exact; there is no
	 * close segment, so stroking only this ends with S rather than s.
	 */
	public void appendRectangle(Point2D p1, Point2D p2, Point2D p3, Point2D p4) {
		Path2D path = new Path2D.Float();
		path.moveTo(p1.getX(), p1.getY());
		path.lineTo(p2.getX(), p2.getY());
		path.lineTo(p3.getX(), p3.getY());
		path.lineTo(p4.getX(), p4.getY());
		// line back to the first point instead of a close segment
		path.lineTo(p1.getX(), p1.getY());

		_path.append(path, false);
	}

	/**
	 * Strokes go through redactAsPath rather than an Area, because an Area closes open subpaths
	 * and drops zero-width lines, which would lose the very lines being stroked.
	 */
	public Deque<PdfPath.PdfOperation> getStrokePath(Area redactArea, AffineTransform transform, Area clipArea) throws IOException {
		PdfPath2D redactedPath = redactAsPath(redactArea, clipArea);
		ArrayDeque<PdfPath.PdfOperation> pathOps = redactedPath.getPathOperations(transform);

		// calculate path stroke (S) or close and stroke (s) based on original path close op

		if (!pathOps.isEmpty()) {
			PdfPath.PdfOperation lastPathOp = pathOps.getLast();
			
			// Example: m l l h becomes m l l s, while m l l becomes m l l S; an empty result gets
			// no painting operator.
			if (lastPathOp.operator.getName().equals("h")) {
				lastPathOp.operator = Operator.getOperator("s");
			} else {
				pathOps.add(new PdfPath.PdfOperation(Operator.getOperator("S")));
			}
		}

		return pathOps;
	}

	public Deque<PdfPath.PdfOperation> getFillPath(int fillRule, Area redactArea, AffineTransform transform, Area clipArea) throws IOException {
		PdfPath2D redactedPath = redactAsArea(redactArea, clipArea);
		ArrayDeque<PdfPath.PdfOperation> pathOps = redactedPath.getPathOperations(transform);
		// Nothing is left after clipping and redaction, so no operations are returned and no empty
		// fill is written.
		if (pathOps.isEmpty()) {
			return pathOps;
		}

		// calculate path fill op based on fill rule

		if (fillRule == Path2D.WIND_EVEN_ODD) {
			pathOps.add(new PdfPath.PdfOperation(Operator.getOperator("f*")));
		} else {
			pathOps.add(new PdfPath.PdfOperation(Operator.getOperator("f")));
		}

		return pathOps;
	}

	public Deque<PdfPath.PdfOperation> getFillAndStrokePath(int fillRule, Area redactArea, AffineTransform transform, Area clipArea) throws IOException {
		PdfPath2D redactedPath = redactAsArea(redactArea, clipArea);
		ArrayDeque<PdfPath.PdfOperation> pathOps = redactedPath.getPathOperations(transform);
		if (pathOps.isEmpty()) {
			return pathOps;
		}

		// calculate fill and stroke op (B* for even-odd, B otherwise) based on fill rule

		if (fillRule == Path2D.WIND_EVEN_ODD) {
			pathOps.add(new PdfPath.PdfOperation(Operator.getOperator("B*")));
		} else {
			pathOps.add(new PdfPath.PdfOperation(Operator.getOperator("B")));
		}

		return pathOps;
	}

	public Deque<PdfPath.PdfOperation> getShadingFillPath(COSName shadingName, Area redactArea, AffineTransform transform, Area clipArea) throws IOException {
		PdfPath2D redactedPath = redactAsArea(redactArea, clipArea);
		ArrayDeque<PdfPath.PdfOperation> pathOps = redactedPath.getPathOperations(transform);
		// Emits the redacted path followed by sh with the given shading name; an empty result
		// yields nothing.
		if (!pathOps.isEmpty()) {
			pathOps.add(new PdfPath.PdfOperation(Operator.getOperator("sh"), shadingName));
		}

		return pathOps;
	}

	private PdfPath2D redactAsArea(Area redactArea, Area clipArea) {
		if (redactArea == null || redactArea.isEmpty()) {
			if (clipArea == null || clipArea.isEmpty()) {
				// With no redaction and no clipping, a plain clone keeps the original segments,
				// curves and close operations unchanged.
				return new PdfPath2D((Path2D) _path.clone());
			}
		}

		// Converting to an Area closes every subpath and merges overlaps, so the result describes
		// the filled region rather than the drawn segments.
		Area area = new Area(_path);
		if (clipArea != null && !clipArea.isEmpty()) {
			area.intersect(clipArea);
		}
		
		if (redactArea != null) {
			// A non-null but empty redactArea reaches here only when clipping is active;
			// subtracting it changes nothing.
			area.subtract(redactArea);
		}

		Path2D path = new Path2D.Float(area);

		return new PdfPath2D(path);
	}
	
	private PdfPath2D redactAsPath(Area redactArea, Area clipArea) {
		if (redactArea == null || redactArea.isEmpty()) {
			if (clipArea == null || clipArea.isEmpty()) {
				return new PdfPath2D((Path2D) _path.clone());
			}
		}

	    // On this route clipArea is not applied; it only decides whether the shortcut above is
	    // taken.
	    Path2D redactedPath = G2DUtils.subtract(_path, redactArea);

	    return new PdfPath2D(redactedPath);
	}

	public ArrayDeque<PdfPath.PdfOperation> getPathOperations(AffineTransform flipAreaTransform) throws IOException {
		PathIterator it;

		try {
			// The iterator undoes flipAreaTransform on every emitted point; a singular transform
			// cannot be inverted and is reported as an IOException.
			it = _path.getPathIterator(flipAreaTransform.createInverse());
		} catch (NoninvertibleTransformException e) {
			throw new IOException("Unable to un-transform path", e);
		}

		ArrayDeque<PdfPath.PdfOperation> pathOps = new ArrayDeque<>();
		// Reused for each segment: cubics fill all six slots, moves and lines only the first two.
		float[] points = new float[6];

		while (!it.isDone()) {
			int type = it.currentSegment(points);
			switch (type) {
			case PathIterator.SEG_CLOSE:
				pathOps.add(new PdfPath.PdfOperation(Operator.getOperator("h")));
				break;
			case PathIterator.SEG_CUBICTO:
				pathOps.add(new PdfPath.PdfOperation(Operator.getOperator("c"),
					new COSFloat(points[0]),
					new COSFloat(points[1]),
					new COSFloat(points[2]),
					new COSFloat(points[3]),
					new COSFloat(points[4]),
					new COSFloat(points[5])));
				break;
			case PathIterator.SEG_LINETO:
				pathOps.add(new PdfPath.PdfOperation(Operator.getOperator("l"),
					new COSFloat(points[0]),
					new COSFloat(points[1])));
				break;
			case PathIterator.SEG_MOVETO:
				pathOps.add(new PdfPath.PdfOperation(Operator.getOperator("m"),
					new COSFloat(points[0]),
					new COSFloat(points[1])));
				break;
			default:
				// Quadratic segments have no branch, so they end the conversion here.
				throw new IOException("Unsupported segment type");
			}

			it.next();
		}

		return pathOps;
	}
}
