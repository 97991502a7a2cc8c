package annotations.rendering.views;

import annotations.rendering.AnnotationRenderingContext;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import scanclient.model.annotations.BlockArrowAnnotation;

/**
 * RightArrowView is responsible for rendering a BlockArrowAnnotation into a Graphics2D context 
 * in the right direction.
 * 
 * @see BlockArrowAnnotation
 */
public class RightArrowView extends FilledShapeView {

    /**
     * Creates a view for the given right orientation block arrow annotation
     * @param blockArrow
     */
    public RightArrowView(BlockArrowAnnotation blockArrow) {
        super(blockArrow);
    }
    
    /**
     * @return the right arrow annotation that this view is rendering 
     */
    private BlockArrowAnnotation getRightArrow() {
        return (BlockArrowAnnotation) getModel();
    }
    
    /*
     * (non-Javadoc)
     * @see annotations.rendering.views.FilledShapeView#getShape(annotations.rendering.AnnotationRenderingContext)
     */
    @Override
    public Shape getShape(AnnotationRenderingContext context) {
        BlockArrowAnnotation rightArrow = getRightArrow();
        // Half the outline width, so the centred stroke stays inside the box.
        double m = getOutlineWidth()/2;
        double w = rightArrow.getWidth() * context.getPageWidth();
        double h = rightArrow.getHeight() * context.getPageHeight();
        // Fraction of the height above (and below) the shaft.
        double t = 0.5 - rightArrow.getLineSize()/2;
        double o = rightArrow.getArrowSize();
        
        Path2D rv = new Path2D.Double();
        rv.setWindingRule(Path2D.WIND_EVEN_ODD);
        // Starts at the tail's top-left. The shaft runs right to o of the inner width, and the tip
        // is on the right edge at mid-height.
        rv.moveTo(m, m+t*h);
        rv.lineTo(m, (1-t)*(h-m));
        rv.lineTo(m + o*(w-2*m), (1-t)*(h-m));
        rv.lineTo(m + o*(w-2*m), h-m);
        rv.lineTo(w-m, h/2);
        rv.lineTo(m + o*(w-2*m), m);
        rv.lineTo(m + o*(w-2*m), m+t*h);
        rv.closePath();
        
        return rv;
    }

    /*
     * (non-Javadoc)
     * @see annotations.rendering.views.AnnotationView#getTextBounds(annotations.rendering.AnnotationRenderingContext)
     */
    @Override
    protected Rectangle2D getTextBounds(AnnotationRenderingContext context) {
        BlockArrowAnnotation rightArrow = getRightArrow();
        double stroke = this.getOutlineWidth();
        double w = rightArrow.getWidth() * context.getPageWidth();
        double h = rightArrow.getHeight() * context.getPageHeight();
        double m = stroke/2;
        double t = rightArrow.getLineSize();
        double o = rightArrow.getArrowSize();
        double s = 0.5 - t/2; // spacing on top and on bottom of the line
        
        double top = m + s*h; // top edge of the line
        double x = stroke;
        double y = top + m;
        // With w = 200, stroke 2, t = 0.4 and o = 0.7 this gives 172, which is longer than the 140
        // px shaft, so the text reaches into the head.
        double width = w - 2*stroke - t*(1-o)*w;
        // With h = 100, m = 1 and s = 0.3 the shaft spans 31 to 69.3, and the height is 36.3 after
        // removing the stroke.
        double height = (1-s) * (h-m) - top - stroke;
        
        return new Rectangle2D.Double(x, y, width, height);
    }
}
