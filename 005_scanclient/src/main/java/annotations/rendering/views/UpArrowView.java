package annotations.rendering.views;

import annotations.rendering.AnnotationRenderingContext;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import scanclient.model.annotations.BlockArrowAnnotation;

/**
 * UpArrowView is responsible for rendering a BlockArrowAnnotation into a Graphics2D context 
 * in the up direction.
 * 
 * @see BlockArrowAnnotation
 */
public class UpArrowView extends FilledShapeView {

    /**
     * Creates a view for a given up oriented block arrow annotation
     * @param blockArrow
     */
    public UpArrowView(BlockArrowAnnotation blockArrow) {
        super(blockArrow);
    }

    /**
     * @return the up arrow annotation that this view is rendering 
     */
    private BlockArrowAnnotation getUpArrow() {
        return (BlockArrowAnnotation) getModel();
    }

    /*
     * (non-Javadoc)
     * @see annotations.rendering.views.FilledShapeView#getShape(annotations.rendering.AnnotationRenderingContext)
     */
    @Override
    public Shape getShape(AnnotationRenderingContext context) {
        BlockArrowAnnotation upArrow = getUpArrow();
        double m = getOutlineWidth()/2;
        double w = upArrow.getWidth() * context.getPageWidth();
        double h = upArrow.getHeight() * context.getPageHeight();
        // Fraction of the width left (and right) of the shaft.
        double t = 0.5 - upArrow.getLineSize()/2;
        double o = upArrow.getArrowSize();
        
        Path2D rv = new Path2D.Double();
        rv.setWindingRule(Path2D.WIND_EVEN_ODD);
        // The tip is at top-centre; the head's base sits at o of the inner height.
        rv.moveTo(w/2, m);
        rv.lineTo(m, m + o*(h-2*m));
        rv.lineTo(m+t*w, m + o*(h-2*m));
        rv.lineTo(m+t*w, h-m);
        rv.lineTo((1-t)*(w-m), h-m);
        rv.lineTo((1-t)*(w-m), m + o*(h-2*m));
        rv.lineTo(w-m, m + o*(h-2*m));
        rv.closePath();
        
        return rv;
    }

    /*
     * (non-Javadoc)
     * @see annotations.rendering.views.AnnotationView#getTextBounds(annotations.rendering.AnnotationRenderingContext)
     */
    @Override
    protected Rectangle2D getTextBounds(AnnotationRenderingContext context) {
        BlockArrowAnnotation upArrow = getUpArrow();
        double dpi = context.getScale();
        double stroke = this.getOutlineWidth();
        double m = stroke/2;
        double w = upArrow.getWidth() * context.getPageWidth();
        double h = upArrow.getHeight() * context.getPageHeight();
        double t = upArrow.getLineSize();
        double o = upArrow.getArrowSize();
        double s = 0.5 - t/2; // spacing on left and on right of the line
        
        double left = m + s*w; // left edge of the line
        double right = (1-s) * (w-m); // right edge of the line
        // With h = 200, stroke 2, t = 0.4 and o = 0.3 the height is 172.
        double height = h - 2*stroke - t*o*h;
        // Half a stroke in from each shaft edge, matching width = right - left - stroke.
        double x = left + stroke/2;
        // Anchors the text bottom one stroke above the bottom edge.
        double y = h - height - stroke;
        double width = right - left - stroke;
                
        return new Rectangle2D.Double(x, y, width, height);
    }
    
}
