/*
 * Draws a freehand highlight polyline with round caps and joins. getPath scales the model's
 * page-fraction points to page pixels. getBounds computes and caches the padded box around those
 * points. When local is false, renderAnnotation shifts the stroke by that cached box's top-left,
 * so getBounds must have run before such a render.
 */
package annotations.rendering.views;

import annotations.rendering.AnnotationRenderingContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import scanclient.model.annotations.HighlightAnnotation;

public class HighlightView extends StrokedShapeView {
	
	/**
	 * Filled on the first getBounds call and never recomputed, so later changes to page size,
	 * scale or path do not update it.
	 */
	private Rectangle2D bounds;
	
	public HighlightView(HighlightAnnotation model) {
		super(model);
	}

	@Override
	public Path2D getPath(AnnotationRenderingContext context) {
		HighlightAnnotation model = getHighlight();
		double width = context.getPageWidth();
		double height = context.getPageHeight();
		Path2D shape = new Path2D.Double();
		
		shape.reset();
		
		// Elements of any type other than MOVE_TO and LINE_TO add nothing.
		for(HighlightAnnotation.HighlightPathElement el : model.getPath()) {
			switch(el.getType()) {
			case MOVE_TO:
				shape.moveTo(el.getX()*width, el.getY()*height);
				break;
			case LINE_TO:
				shape.lineTo(el.getX()*width, el.getY()*height);
				break;
			}
		}
		
		return shape;
	}
	
	@Override
	protected void renderAnnotation(Graphics2D g, AnnotationRenderingContext context, boolean local) {
		HighlightAnnotation model = getHighlight();
		Stroke oldStroke = g.getStroke();	
		AffineTransform at = g.getTransform();
		final Color color = getStrokeColor();
		final double width = model.getStrokeWidth();
		
		if(!local) {
			// Subtracting the box origin puts the stroke's padded top-left corner at the origin.
			g.translate(-bounds.getX(), -bounds.getY());
		}

		final Path2D shape = getPath(context);
		
		g.setPaint(color);
		g.setStroke(new BasicStroke((float) width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g.draw(shape);
		g.setStroke(oldStroke);
		g.setTransform(at);
	}

	@Override
	public Rectangle2D getBounds(AnnotationRenderingContext context) {
		
		if(this.bounds == null) {
			HighlightAnnotation model = getHighlight();
			
			float scale = context.getScale();
			// Each point is padded by half the scaled stroke; e.g. point (0.1, 0.2) on a 1000x2000
			// page with stroke 10 at scale 1 spans x 95 to 105 and y 395 to 405.
			double halfStroke = model.getStrokeWidth() * scale / 2.0;

			// Extremes start inverted so any point replaces them; an empty path leaves them
			// inverted.
			double left = Double.MAX_VALUE;
			double top = Double.MAX_VALUE;
			double right = -Double.MAX_VALUE;
			double bottom = -Double.MAX_VALUE;
					
			for(HighlightAnnotation.HighlightPathElement el : model.getPath()) {
				double x = el.getX()*context.getPageWidth();
				double y = el.getY()*context.getPageHeight();
				double l = x - halfStroke;
				double r = x + halfStroke;
				double t = y - halfStroke;
				double b = y + halfStroke;
				
				if(l < left) left = l;
				if(r > right) right = r;
				if(t < top) top = t;
				if(b > bottom) bottom = b;
			}
			
			this.bounds = new Rectangle2D.Double(left, top, right-left, bottom-top);
		}
		
		return this.bounds;
	}

		
	private HighlightAnnotation getHighlight() {
		return (HighlightAnnotation) getModel();
	}

}
