package annotations.rendering.views;

import annotations.rendering.AnnotationRenderingContext;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import scanclient.model.annotations.RectangleAnnotation;

/**
 * RectangleView is responsible for rendering a RectangleAnnotation into a Graphics2D context 
 * 
 * @see RectangleAnnotation
 */
public class RectangleView extends FilledShapeView {

    /**
     * Creates a view for the given rectangle annotation
     * @param rectangle
     */
    public RectangleView(RectangleAnnotation rectangle) {
        super(rectangle);
    }
    
    /**
     * @return the rectangle annotation that this view is rendering 
     */
    private RectangleAnnotation getRectangle() {
        return (RectangleAnnotation) getModel();
    }
    
    /*
     * (non-Javadoc)
     * @see annotations.rendering.views.FilledShapeView#getShape(annotations.rendering.AnnotationRenderingContext)
     */
    @Override
    public Shape getShape(AnnotationRenderingContext context) {
        RectangleAnnotation rectangle = getRectangle();
        // Fraction of the width; the radius in pixels is arcRadius * w.
        double arcRadius = rectangle.getArcRadius();
        RoundRectangle2D rv = new RoundRectangle2D.Double();
        double m = getOutlineWidth()/2; // margin
        double w = rectangle.getWidth() * context.getPageWidth();
        double h = rectangle.getHeight() * context.getPageHeight();
        // Inset by half the outline so the centred stroke stays within w by h.
        double x = m;
        double y = m;
        double width = w-2*m;
        // The arc diameter is 2 * arcRadius * w on both axes, e.g. arcRadius 0.1 and w = 300 give
        // 60.
        double height = h-2*m;
        
        // use the same value for 'arcWidth' and 'arcHeight' to keep the arcs as rounded squares
        rv.setRoundRect(x, y, width, height, 2*arcRadius*w, 2*arcRadius*w);
        return rv;
    }
    
    /*
     * (non-Javadoc)
     * @see annotations.rendering.views.AnnotationView#getTextBounds(annotations.rendering.AnnotationRenderingContext)
     */
    @Override
    protected Rectangle2D getTextBounds(AnnotationRenderingContext context) {
        RectangleAnnotation rectangle = getRectangle();
        double stroke = this.getOutlineWidth();
        double w = rectangle.getWidth() * context.getPageWidth();
        double h = rectangle.getHeight() * context.getPageHeight();
        
        /*
         * We use the inscribed rectangle in the arc.
         * Let the arc be defined by
         * (x-w)² + (y-w)² = arc² => y = w + sqrt(arc² - (x-w)²)
         * The corners of the inscribed rectangle are: 
         * (x, w + sqrt(arc² - (x-w)²). We then set the x-value
         * to be at the maximum point, which gives the rectangle:
         * (p, p), (w-p, p), (w-p, w-p), (p, W-p)
         * where p = w(1-1/sqrt(2)).
         */ 
        double x = stroke + rectangle.getArcRadius()*w*(1-(1/Math.sqrt(2)));
        // y uses the width-based radius too, because the corner arcs are circles sized from w.
        // With r = 30 and stroke 2 the inset is about 30 * 0.293 + 2 = 10.79.
        double y = stroke + rectangle.getArcRadius()*w*(1-(1/Math.sqrt(2)));
        double width = w - 2*x;
        // Width and height each lose the inset on both sides.
        double height = h - 2*y;
        
        return new Rectangle2D.Double(x, y, width, height);
    }
}
