/*
 * Builds a closed triangle outline in a local frame from (0,0) to the page-scaled width and
 * height, inset by half the outline width.
 */
package annotations.rendering.views;

import annotations.rendering.AnnotationRenderingContext;

import java.awt.Shape;
import java.awt.geom.Path2D;

import scanclient.model.annotations.TriangleAnnotation;

/**
 * An object that renders triangle annotations.
 */
public class TriangleView extends FilledShapeView {
    /**
     * Constructor.
     * 
     * @param triangle Triangle
     */
    public TriangleView(TriangleAnnotation triangle) {
        super(triangle);
    }
    
    /**
     * @return The triangle
     */
    public TriangleAnnotation getTriangle() {
        return (TriangleAnnotation) getModel();
    }
    
    @Override
    public Shape getShape(AnnotationRenderingContext context) {
        TriangleAnnotation triangle = getTriangle();
        double m = getOutlineWidth()/2; // margin
        double w = triangle.getWidth() * context.getPageWidth();
        double h = triangle.getHeight() * context.getPageHeight();
        double m2 = triangle.getVertexPosition();
        double m1 = triangle.getBaseLength();
        
        Path2D p = new Path2D.Double();

        p.setWindingRule(Path2D.WIND_EVEN_ODD);
        p.reset();
        // The vertices are the bottom-right corner, an apex on the top edge at fraction m2 of the
        // inset width, and a base-left point at fraction 1-m1. With w = 100, m = 0, m2 = 0.5 and
        // m1 = 1, this gives an isosceles triangle whose base spans 0 to 100.
        p.moveTo(w-m, h-m);
        p.lineTo(m + (w-2*m)*m2, m);
        p.lineTo(m + (w-2*m)*(1-m1), h-m);
        p.closePath();
        
        return p;
    }
}
