/*
 * Builds a left-pointing block arrow outline and the box for its text, both in a local frame from
 * (0,0) to the page-scaled width and height. The outline is inset by half the outline width so a
 * centred stroke stays inside that frame.
 */
package annotations.rendering.views;

import annotations.rendering.AnnotationRenderingContext;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import scanclient.model.annotations.BlockArrowAnnotation;

/**
 * LeftArrowView is responsible for rendering a BlockArrowAnnotation into a Graphics2D context 
 * in the left direction.
 * 
 * @see BlockArrowAnnotation
 */
public class LeftArrowView extends FilledShapeView {

    /**
     * Creates a view for the given left orientation block arrow annotation
     * @param blockArrow
     */
    public LeftArrowView(BlockArrowAnnotation blockArrow) {
        super(blockArrow);
    }
    
    /**
     * @return the left arrow annotation that this view is rendering 
     */
    private BlockArrowAnnotation getLeftArrow() {
        return (BlockArrowAnnotation) getModel();
    }
    
    /*
     * (non-Javadoc)
     * @see annotations.rendering.views.FilledShapeView#getShape(annotations.rendering.AnnotationRenderingContext)
     */
    @Override
    public Shape getShape(AnnotationRenderingContext context) {
        BlockArrowAnnotation leftArrow = getLeftArrow();
        double n = context.getScale();
        double m = this.getOutlineWidth()/2;
        double w = leftArrow.getWidth() * context.getPageWidth();
        double h = leftArrow.getHeight() * context.getPageHeight();
        double o = leftArrow.getArrowSize();
        // t is the gap above and below the shaft as a fraction of height: a line size of 0.4 gives
        // t = 0.3, so with h = 100 and m = 0 the shaft spans y = 30 to 70.
        double t = 0.5 - leftArrow.getLineSize()/2;
        
        Path2D rv = new Path2D.Double();
        rv.setWindingRule(Path2D.WIND_EVEN_ODD);
        // The path starts at the tip and goes to the head's lower corner at x = m + o*(w-2m). It
        // steps in to the shaft, runs to the tail and back, then closes at the head's upper
        // corner.
        rv.moveTo(m, h/2);
        rv.lineTo(m + o*(w-2*m), h-m);
        rv.lineTo(m + o*(w-2*m), (1-t)*(h-m));
        rv.lineTo(w-m, (1-t)*(h-m));
        rv.lineTo(w-m, m+t*h);
        rv.lineTo(m + o*(w-2*m), m+t*h);
        rv.lineTo(m + o*(w-2*m), m);
        rv.closePath();
        
        return rv;
    }

    /*
     * (non-Javadoc)
     * @see annotations.rendering.views.AnnotationView#getTextBounds(annotations.rendering.AnnotationRenderingContext)
     */
    @Override
    protected Rectangle2D getTextBounds(AnnotationRenderingContext context) {
        BlockArrowAnnotation leftArrow = getLeftArrow();
        double h = leftArrow.getHeight() * context.getPageHeight();
        double w = leftArrow.getWidth() * context.getPageWidth();
        double stroke = this.getOutlineWidth();
        double t = leftArrow.getLineSize();
        double o = leftArrow.getArrowSize();
        
        double y = (0.5 - t/2)*h + stroke ;
        // The middle term is where the head's slanted edge crosses height y. With h = 100, w =
        // 200, o = 0.25, stroke = 2 and line size 0.4, y = 32 and x = 2 + 18 + 2 = 22, so the text
        // starts right of the slope.
        double x = stroke + 2*(h/2-y)/h*o*w + o*w*2/h*stroke;
        double width = w - stroke - x;
        double height = h*t - 2*stroke;
        
        return new Rectangle2D.Double(x, y, width, height);
    }
    
}
