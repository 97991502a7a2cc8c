/*
 * Paints closed shapes. renderAnnotation fills the subclass's shape, strokes its outline unless
 * the model is a redaction, and flows the display text inside the subclass's text bounds, all in
 * the annotation's local pixel space. It then restores the incoming transform.
 */
package annotations.rendering.views;

import annotations.rendering.AnnotationRenderingContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import scanclient.model.annotations.FilledShape;

public abstract class FilledShapeView extends AnnotationView {

	public FilledShapeView(FilledShape model) {
		super(model);
	}
	
	protected FilledShape getFilledShape() {
		return (FilledShape)getModel();
	}

	public abstract Shape getShape(AnnotationRenderingContext context);
	
	protected Color getFillColor() {
		FilledShape model = getFilledShape();
		
		// Opacity from 0 to 1 becomes an alpha byte rounded to nearest (0.5 gives 128), packed
		// above the 24-bit RGB with hasAlpha true.
		int a = (int) (255.0f * model.getFillOpacity() + 0.5);
		return new Color((a&0xFF) << 24 | (model.getFillColor() & 0xFFFFFF), true);
	}
	
	protected Color getOutlineColor() {
		FilledShape model = getFilledShape();
		
		int a = (int) (255.0f * model.getOutlineOpacity() + 0.5);
		return new Color((a&0xFF) << 24 | (model.getOutlineColor() & 0xFFFFFF), true);
	}
	
	protected double getOutlineWidth() {
		final FilledShape model = getFilledShape();
		return model.getOutlineWidth();
	}

	@Override
	protected void renderAnnotation(Graphics2D g, AnnotationRenderingContext context, boolean local) {
		FilledShape model = getFilledShape();
		AffineTransform at = g.getTransform();
		Color fillColor = getFillColor(); 		
		Color outlineColor = getOutlineColor();
		
		final double x = model.getX() * context.getPageWidth();
		final double y = model.getY() * context.getPageHeight();
		final double width = model.getWidth() * context.getPageWidth();
		final double height = model.getHeight() * context.getPageHeight();	

		
		final double ulx = x - width/2.0;
		final double uly = y - height/2.0;
		// With local set, the origin moves to the box's top-left and rotates about its center so
		// the shape's local coordinates land on the page; otherwise the shape is drawn at the
		// incoming origin unrotated.
		if(local) {
			g.translate(ulx, uly);
			g.rotate(model.getRotation(), width/2.0, height/2.0);
		}		
		
		final Shape shape = this.getShape(context);
		
		// render the shape interior
		if(fillColor != null) {
			g.setPaint(fillColor);
			g.fill(shape);
		}		
		
		// render outline
		if(outlineColor != null) {
			g.setPaint(outlineColor);
		} else if(fillColor != null && fillColor instanceof Color) {
			g.setPaint(fillColor.darker().darker());
		}
		
		// fix/hack - dont render outline if annotation is made "in private"
		// should probably be implemented in the model.
		if(!model.isRedaction()) {
			
			Stroke oldStroke = g.getStroke();
			final double lineWidth = getOutlineWidth();
			// BasicStroke centers on the path, which is why subclasses inset their shapes by half
			// this width.
			g.setStroke(new BasicStroke((float) lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
			g.draw(shape);
			g.setStroke(oldStroke);
						
		}
				
		// draw text
		if(model.getDisplayText() != null && !model.getDisplayText().isEmpty()) {
			// perform text flow logic
			Rectangle2D shapeBounds = this.getTextBounds(context);
			
			if(shapeBounds != null) {
				// drawText changes the clip and transform; the setTransform below restores the
				// transform.
				drawText(g, context);
			}
		}
		
		g.setTransform(at);
	}	
}
