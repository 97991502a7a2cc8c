/*
 * Records raw PDF path operators with their operands, in order, and builds a Java2D path from them
 * on demand. processOperation accepts only the construction operators c, h, l, m, re, v and y and
 * clears the cached path, so getPath2D rebuilds it through PdfBoxUtils after each addition.
 * splitToSubPaths cuts the recorded list into one object per subpath, and intersects tests overlap
 * through Area.
 */
package daltetec.pdf;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSBase;

import daltetec.pdf.pdfbox.PdfBoxUtils;

@Deprecated
class PdfPathStd implements PdfPath {
	private ArrayDeque<PdfPath.PdfOperation> _ops = new ArrayDeque<>();
	private static final HashSet<String> _pathOpers = new HashSet<>(Arrays.asList("c", "h", "l", "m", "re", "v", "y"));

	private Path2D _cachedPath = null;

	@Override
	public void processOperation(Operator operator, List<COSBase> operands) {
		// Painting and other operators are rejected, so the list holds path construction only.
		if (!_pathOpers.contains(operator.getName())) {
			throw new IllegalArgumentException(String.format("Not a path operator: '%s'", operator.getName()));
		}
		_ops.add(new PdfPath.PdfOperation(operator, operands));
		_cachedPath = null;
	}

	@Override
	public Deque<PdfPath.PdfOperation> getPathOperations() {
		// Returns the live deque rather than a copy.
		return _ops;
	}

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

	public Path2D getPath2D() {
		// The cached instance is returned as is, so callers share the same Path2D.
		if (_cachedPath != null) {
			return _cachedPath;
		}

		Path2D path = new Path2D.Float();
		for (PdfPath.PdfOperation op : _ops) {
			PdfBoxUtils.appendPdfOperation(path, op.operator, op.operands);
		}

		_cachedPath = path;
		return path;
	}

	/**
	 * Splits PDF path to PDF sub-paths.
	 */
	public List<PdfPathStd> splitToSubPaths() {
		List<PdfPathStd> paths = new ArrayList<>();

		PdfPathStd currPath = new PdfPathStd();
		for (PdfPath.PdfOperation o : _ops) {
			Operator oper = o.operator;
			List<COSBase> operands = o.operands;

			String operName = oper.getName();

			// Example: m l h m l re yields [m l h], [m l], [re].
			if ("re".equals(operName) || "m".equals(operName)) {
				if (!currPath._ops.isEmpty()) {
					paths.add(currPath);
				}
				currPath = new PdfPathStd();
				currPath.processOperation(oper, operands);
			} else if ("h".equals(operName)) {
				// An h with nothing pending is dropped; operations after an h but before the next
				// m or re start a subpath with no move.
				if (!currPath._ops.isEmpty()) {
					// add close operation
					currPath.processOperation(oper, operands);
					paths.add(currPath);
				}
				currPath = new PdfPathStd();
			} else {
				currPath.processOperation(oper, operands);
			}
		}

		if (!currPath._ops.isEmpty()) {
			paths.add(currPath);
		}

		return paths;
	}

	public boolean intersects(Shape shape) {
		return intersects(new Area(shape));
	}

	public boolean intersects(Area shapeArea) {
		// Area closes open subpaths, so an open path is tested by the region it encloses, and a
		// lone straight line never intersects.
		Area pathArea = new Area(getPath2D());
		pathArea.intersect(shapeArea);

		return !pathArea.isEmpty();
	}
}
