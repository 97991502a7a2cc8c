/*
 * Builds the outline of a rectangular callout and the box for its text, both in a local frame from
 * (0,0) to the page-scaled width and height. The body fills the top of the frame, and a pointer
 * hangs from the body's bottom edge down to the frame's bottom. getShape and getTextBounds both
 * read the callout side position, so the text box tracks the body height.
 */
package annotations.rendering.views;

import annotations.rendering.AnnotationRenderingContext;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import scanclient.model.annotations.RectangleCalloutAnnotation;

/**
 *  RectangleCalloutView is responsible for rendering the filled and line content
 *  of a RectangleCalloutAnnotation into a Graphics2D context
 *  
 *  @see RectangleCalloutAnnotation
 */
public class RectangleCalloutView extends FilledShapeView {

    /**
     * Creates a view for a given RectangleCalloutAnnotation annotation
     * @param rectangleCallout
     */
    public RectangleCalloutView(RectangleCalloutAnnotation rectangleCallout) {
        super(rectangleCallout);
    }
    
    /**
     * @return the rectangle annotation that this view is rendering 
     */
    private RectangleCalloutAnnotation getRectangleCallout() {
        return (RectangleCalloutAnnotation) getModel();
    }
    
    /*
     * (non-Javadoc)
     * @see annotations.rendering.views.FilledShapeView#getShape(annotations.rendering.AnnotationRenderingContext)
     */
    @Override
    public Shape getShape(AnnotationRenderingContext context) {
        RectangleCalloutAnnotation rectangleCallout = getRectangleCallout();
        double m = getOutlineWidth()/2; // margin
        double w = rectangleCallout.getWidth() * context.getPageWidth();
        double h = rectangleCallout.getHeight() * context.getPageHeight();
        // sideLevel is the body's bottom edge as a fraction of the inset height. lowPos and
        // highPos are where the pointer leaves that edge, as fractions of w. tipPos places the tip
        // across the inset width.
        double sideLevel = rectangleCallout.getCalloutSidePos();
        double lowPos = rectangleCallout.getCalloutLow();
        double highPos = rectangleCallout.getCalloutHigh();
        double tipPos = rectangleCallout.getCalloutTip();
        
        Path2D rv = new Path2D.Double();
        rv.setWindingRule(Path2D.WIND_EVEN_ODD);
        // Example with w = 200, h = 100, m = 1, sideLevel 0.7, low 0.2, high 0.4 and tip 0.1. The
        // path runs down the left side to y = 69.6, then along to x = 41. It drops to the tip at
        // (20.8, 99), rises to x = 81, goes to the right side and back up to close.
        rv.moveTo(m, m);
        rv.lineTo(m, m + (h-2*m)*sideLevel);
        rv.lineTo(m + w*lowPos, m + (h-2*m)*sideLevel);
        rv.lineTo(m + (w-2*m)*tipPos, h-m);
        rv.lineTo(m + w*highPos, m + (h-2*m)*sideLevel);
        rv.lineTo(w-m, m + (h-2*m)*sideLevel);
        rv.lineTo(w-m, m);
        rv.closePath();
        
        return rv;
    }
    
    /*
     * (non-Javadoc)
     * @see annotations.rendering.views.AnnotationView#getTextBounds(annotations.rendering.AnnotationRenderingContext)
     */
    @Override
    protected Rectangle2D getTextBounds(AnnotationRenderingContext context) {
        RectangleCalloutAnnotation rectangle = getRectangleCallout();
        double stroke = this.getOutlineWidth();
        double d = rectangle.getCalloutSidePos();
        
        double x = stroke;
        double y = stroke;
        double width = rectangle.getWidth() * context.getPageWidth() - 2*stroke;
        // The text box covers only the body, not the pointer. With h = 100, side position 0.7 and
        // stroke 2, it is 66 tall, inset by one stroke width on each side.
        double height = d * rectangle.getHeight() *context.getPageHeight() - 2*stroke;

        return new Rectangle2D.Double(x, y, width, height);
    }
}
