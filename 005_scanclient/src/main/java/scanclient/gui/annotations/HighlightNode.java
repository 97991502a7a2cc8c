package scanclient.gui.annotations;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import scanclient.model.annotations.Annotation;
import scanclient.model.annotations.HighlightAnnotation;

/**
 * An annotation UI component where the path consists of a set 
 * of one or more line segments in the shape of a highlighter stroke.
 */
public class HighlightNode extends StrokedShapeNode {
  private double alpha = 0.7;
  private Color highlighterColor = new Color(0x60ff60);
  private boolean updatingBoundsFromPath;
  private Path2D highlighterPath;
  private static Icon icon;
  
  public HighlightNode() {
    super();
    setStrokeColor(highlighterColor);
    // The default highlighter color and 0.7 transparency are applied through the inherited
    // setters.
    setOpacity((float)alpha);
  }
  
  @Override
  public Annotation getModel(AnnotationRenderingContext context) {
    final HighlightAnnotation annotation = new HighlightAnnotation();
    toModel(annotation, context);
    return annotation;
  }

  @Override
  public void toModel(Annotation annotation, AnnotationRenderingContext context) {
    if (!(annotation instanceof HighlightAnnotation)) throw new IllegalArgumentException("Expected HighlightAnnotation argument");
    final HighlightAnnotation ha = (HighlightAnnotation)annotation;
    super.getModel(ha, context);

    // dump the path as a set of points/lines
    final List list = new ArrayList();
    final PathIterator pathIterator = getPath().getPathIterator(null);
    final double[] coords = new double[6];
    final double pageWidth = context.getPageWidth();
    final double pageHeight = context.getPageHeight();
    // Only move and line segments are exported, and close, cubic and quad segments are dropped.
    // Each point is rounded, then divided by the page size. For example, x 306.4 on a page 612
    // wide is stored as 306 / 612 = 0.5.
    while (!pathIterator.isDone()) {
      final int segment = pathIterator.currentSegment(coords);
      switch (segment) {
      case PathIterator.SEG_CLOSE:
        break;
      case PathIterator.SEG_CUBICTO:
        break;
      case PathIterator.SEG_LINETO: {
        final int xc = (int)Math.rint(coords[0]);
        final int yc = (int)Math.rint(coords[1]);
        list.add(new HighlightAnnotation.HighlightPathElement(HighlightAnnotation.HighlightPathElementType.LINE_TO, xc / pageWidth, yc / pageHeight));
        break;
      }
      case PathIterator.SEG_MOVETO: {
        final int xc = (int)Math.rint(coords[0]);
        final int yc = (int)Math.rint(coords[1]);
        list.add(new HighlightAnnotation.HighlightPathElement(HighlightAnnotation.HighlightPathElementType.MOVE_TO, xc / pageWidth, yc / pageHeight));
        break;
      }
      case PathIterator.SEG_QUADTO:
        break;
      }
      pathIterator.next();
    }
    
    // The list is copied into the array type the model expects.
    HighlightAnnotation.HighlightPathElement[] elements = new HighlightAnnotation.HighlightPathElement[list.size()];
    for (int e = 0; e < list.size(); ++e)
      elements[e] = (HighlightAnnotation.HighlightPathElement)list.get(e);

    ha.setPath(elements);
  }

  public void initialize(HighlightAnnotation src, AnnotationRenderingContext context) {
    super.initialize(src, context);
    // get the path from the annotation
    final double pageWidth = context.getPageWidth();
    final double pageHeight = context.getPageHeight();
    // The path is cleared first so loading replaces any existing path instead of appending to it.
    getPath().reset();
    for (HighlightAnnotation.HighlightPathElement element : src.getPath()) {
      switch (element.getType()) {
      case LINE_TO:
        getPath().lineTo(element.getX() * pageWidth, element.getY() * pageHeight);
        break;
      case MOVE_TO:
        getPath().moveTo(element.getX() * pageWidth, element.getY() * pageHeight);
        break;
      }
      // The stored path has to start with MOVE_TO, because Path2D.lineTo throws when there is no
      // current point.
      updateBoundsFromPath();
    }
    invalidatePaint();
  }
  
  @Override
  public AnnotationNode getNewNodeOFsameType() {
    return new HighlightNode();
  }

  @Override
  public Rectangle2D getTextBounds() {
    // A highlight has no text area.
    return null;
  }

  @Override
  public void move(double dx, double dy) {
    // Rebuild the path with every point rounded and offset by (dx, dy)
    final Path2D.Double path = new Path2D.Double();
    path.reset();
    final PathIterator pathIterator = getPath().getPathIterator(null);
    final double[] coords = new double[6];
    while (!pathIterator.isDone()) {
      final int segment = pathIterator.currentSegment(coords);
      switch (segment) {
        case PathIterator.SEG_CLOSE:
          break;
        case PathIterator.SEG_CUBICTO:
          break;
        case PathIterator.SEG_LINETO: {
          // Points are snapped to whole units before the offset is added, so even a move of (0, 0)
          // shifts 10.6 to 11.
          final int xc = (int)Math.rint(coords[0]);
          final int yc = (int)Math.rint(coords[1]);
          path.lineTo(xc + dx, yc + dy);
          break;
        }
        case PathIterator.SEG_MOVETO: {
          final int xc = (int)Math.rint(coords[0]);
          final int yc = (int)Math.rint(coords[1]);
          path.moveTo(xc + dx, yc + dy);
          break;
        }
        case PathIterator.SEG_QUADTO:
          break;
      }
      pathIterator.next();
    }
    // The path object is replaced, not changed in place.
    highlighterPath = path;
    updateBoundsFromPath();
  }
  
  /** 
   * Start a new subpath at the given point without drawing a line to it.
   * @param point the point to move to.
   */
  public void moveTo(Point2D point) {
    getHighlighterPath().moveTo(point.getX(), point.getY());
    updateBoundsFromPath();
    invalidatePaint();
  }
  
  /**
   * Draw a line from the current point to a new point.
   * @param newPoint the end point of the line.
   */
  public void lineTo(Point2D newPoint) {
    getHighlighterPath().lineTo(newPoint.getX(), newPoint.getY());
    updateBoundsFromPath();
    invalidatePaint();
  }
  
  /**
   * Compute the bounds that the current path takes up as a stroked shape.
   * @return the bounds of the stroked path
   */
  public Rectangle2D getPathBoundsWithStroke() {
    // The bounds include the stroke with its round caps, not just the bare path.
    return getStroke((float)getStrokeWidth()).createStrokedShape(getHighlighterPath()).getBounds2D();
  }
  
  /**
   * Update the bounds of this PNode based on the current path of the highlighter stroke.
   * If there is no path defined, this resets the bounds.
   */
  public void updateBoundsFromPath() {
    // An empty path has no current point.
    if (getHighlighterPath().getCurrentPoint() == null) {
      // No path exists; the stroke + path has no bounds
      resetBounds();
      return;
    }
    final Rectangle2D bounds = getPathBoundsWithStroke();
    setBounds(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
  }

  @Override
  public void setStrokeWidth(double w) {
    super.setStrokeWidth(w);
    // A change of width changes the stroked bounds, so they are recomputed from the path.
    updateBoundsFromPath();
  }
  
  @Override
  public Stroke getStroke(float strokeWidth) {
    return new BasicStroke(strokeWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
  }
  
  @Override
  public boolean canResize() {
    // The bounds always follow the path, so only moving is allowed.
    return false;
  }

  @Override
  public boolean canRotate() {
    return false;
  }
  
  @Override
  public boolean canMove() {
    return true;
  }
  
  @Override
  public Path2D getPath() {
    return getHighlighterPath();
  }
  
  private Path2D getHighlighterPath() {
    if (highlighterPath != null)
      return highlighterPath;
    // The highlighter path starts out empty.
    highlighterPath = new Path2D.Double();
    return highlighterPath;
  }
    
  @Override
  public boolean isFixedZOrder() {
    return true;
  }
  
  @Override
  public Icon getIcon() {
    if (icon == null)
      icon = new ImageIcon(HighlightNode.class.getResource("resources/highlighter.png"));
    return icon;
  }
}
