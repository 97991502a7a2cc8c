package annotations.rendering.views;

import annotations.rendering.AnnotationRenderingContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;

import scanclient.model.annotations.StrokedShape;

/**
 * StrokedShapeView is responsible for rendering the line content of a StrokedShape into a 
 * Graphics2D context
 * 
 * @see StrokedShape
 */
public abstract class StrokedShapeView extends AnnotationView {

    /**
     * Create a view for a given StrokedShape annotation
     * @param shape
     */
    public StrokedShapeView(StrokedShape shape) {
        super(shape);
    }
    
    /**
     * Gets the path of the annotation.  Note that this returned path will be bounded by a rectangle of 0,0 and getWidth(), getHeight()
     * @param renderingContext The annotation rendering context. Some objects need it to compute their shape.
     * @return the Path2D of that annotation
     */
    public abstract Path2D getPath(AnnotationRenderingContext renderingContext);
    
    /**
     * Returns the stroked shape color as a Color object
     * @return the java.awt.Color object representing this shape's stroke color and alpha
     */
    protected Color getStrokeColor() {
        StrokedShape strokedShape = this.getStrokedShape();
        // Maps opacity 0..1 to 0..255 with rounding, e.g. 0.5 gives 128. Values outside 0..1 are
        // not clamped; the mask below keeps only the low eight bits.
        int alpha = (int) (strokedShape.getStrokeOpacity() * 255.0f + .5);
        // Keeps only the RGB bits of the stored colour and puts the computed alpha in bits 24 to
        // 31, which Color(int, true) reads as alpha.
        int color = (strokedShape.getStrokeColor() & 0XFFFFFF) |
                ((alpha & 0xFF)<<24);
        return new Color(color, true /*hasAlpha*/);
    }
    
    /*
     * (non-Javadoc)
     * @see annotations.rendering.views.AnnotationView#renderAnnotation(java.awt.Graphics2D, annotations.rendering.AnnotationRenderingContext, boolean)
     */
    @Override
    protected void renderAnnotation(Graphics2D g, AnnotationRenderingContext renderingContext, boolean transform) {
        StrokedShape strokedShape = this.getStrokedShape();
        Stroke savedStroke = g.getStroke();
        // Stroke and transform are restored at the end, so later drawing with g is not affected by
        // them.
        AffineTransform savedT = g.getTransform();
        Color color = this.getStrokeColor();
        double strokeWidth = this.getStrokeWidth();
        // Fractions of the page marking the shape's centre.
        double x = strokedShape.getX() * renderingContext.getPageWidth();
        double y = strokedShape.getY() * renderingContext.getPageHeight();
        double w = strokedShape.getWidth() * renderingContext.getPageWidth();
        double h = strokedShape.getHeight() * renderingContext.getPageHeight();
        
        // calculate point to start at
        x = x - (w/2);
        y = y - (h/2);
        // The path lies in the local box 0..w by 0..h, so it is drawn after translating to the
        // box's top-left corner.
        Path2D p = getPath(renderingContext);

        g.setPaint(color);

        if(transform) {
            g.translate(x, y);
            // Rotates about the box centre, which is w/2, h/2 in local coordinates once
            // translated.
            g.rotate(strokedShape.getRotation(), w/2, h/2);
        }

        // Butt caps end open paths exactly at their endpoints; round joins smooth the corners.
        g.setStroke(new BasicStroke((float) strokeWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
        g.draw(p);
        
        g.setStroke(savedStroke);
        g.setTransform(savedT);
    }
    
    /**
     * @return the stroked shape annotation that this view is rendering 
     */
    private StrokedShape getStrokedShape() {
        return (StrokedShape) getModel();
    }
    
    /**
     * @return the stroke width for the annotation that this view is rendering
     */
    private double getStrokeWidth() {
        return getStrokedShape().getStrokeWidth();
    }
    
}
