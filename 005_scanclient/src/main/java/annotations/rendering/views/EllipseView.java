/*
 * Describes an ellipse filling the annotation box, inset by half the outline width so the stroke
 * stays inside. For text it supplies the largest same-proportioned axis-aligned rectangle within
 * the ellipse's inner edge.
 */
package annotations.rendering.views;

import annotations.rendering.AnnotationRenderingContext;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import scanclient.model.annotations.EllipseAnnotation;

public class EllipseView extends FilledShapeView {

	public EllipseView(EllipseAnnotation model) {
		super(model);
	}
	
	private EllipseAnnotation getEllipse() {
		return (EllipseAnnotation)getModel();
	}

	@Override
	public Shape getShape(AnnotationRenderingContext context) {		
		EllipseAnnotation model = getEllipse();
		
		Ellipse2D ellipse = new Ellipse2D.Double();
		
		final double stroke = getOutlineWidth() / 2.0;
		
		ellipse.setFrame(stroke, stroke, model.getWidth()*context.getPageWidth() - stroke*2, model.getHeight()*context.getPageHeight() - stroke*2 );
		return ellipse;
	}

	@Override
	protected Rectangle2D getTextBounds(AnnotationRenderingContext context) {
		final EllipseAnnotation model = getEllipse();
		final double outlineWidth = getOutlineWidth();
		final double fullEllipseWidth = (model.getWidth() * context.getPageWidth()) - outlineWidth;
		final double fullEllipseHeight = (model.getHeight() * context.getPageHeight()) - outlineWidth;
		final double fullEllipseX = outlineWidth/2.0;
		final double fullEllipseY = outlineWidth/2.0;
		final double ellipseCenterX = fullEllipseX + fullEllipseWidth / 2.0;
		final double ellipseCenterY = fullEllipseY + fullEllipseHeight / 2.0;
		// Subtracting the outline again reaches the inner edge, and that semi-axis times sqrt(2)
		// is the width of the largest centered rectangle whose corners touch the ellipse. E.g.
		// width 200 and outline 4 give a centerline width of 196, an inner semi-axis of 96 and a
		// box about 135.8 wide.
		final double boxWidth = (fullEllipseWidth - outlineWidth) / 2.0 * Math.sqrt(2);
		final double boxHeight = (fullEllipseHeight - outlineWidth) / 2.0 * Math.sqrt(2);			

		final Rectangle2D rect = new Rectangle2D.Double(
				ellipseCenterX - boxWidth/2.0,
				ellipseCenterY - boxHeight/2.0,
				boxWidth, boxHeight);
		return rect;
	}
}
