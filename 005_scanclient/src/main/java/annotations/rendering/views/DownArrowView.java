/*
 * Builds a downward block arrow, made of a centered bar that starts at the top edge and ends in a
 * triangular head with its tip at the bottom center. It also supplies a text rectangle that fits
 * inside the bar.
 */
package annotations.rendering.views;

import annotations.rendering.AnnotationRenderingContext;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import scanclient.model.annotations.BlockArrowAnnotation;

public class DownArrowView extends FilledShapeView {

	public DownArrowView(BlockArrowAnnotation model) {
		super(model);
	}
	
	private BlockArrowAnnotation getDownArrow() {
		return (BlockArrowAnnotation) getModel();
	}

	@Override
	public Shape getShape(AnnotationRenderingContext context) {
		BlockArrowAnnotation model = getDownArrow();
		
		final double stroke     = getOutlineWidth() / 2.0;
		final double width      = model.getWidth() * context.getPageWidth();
		final double height     = model.getHeight() * context.getPageHeight();
		final double headHeight = model.getArrowSize();
		final double barWidth   = model.getLineSize();
				
		// lineSize is the bar's width fraction, centered; e.g. 0.4 gives barStart 0.3, so the bar
		// spans 30% to 70% of the inner width. arrowSize is the share of inner height the head
		// takes, so 0.25 starts the head at 75%.
		final double barStart   = 0.50 - barWidth/2;
		
		Path2D shape = new Path2D.Double();
		shape.setWindingRule(Path2D.WIND_EVEN_ODD);
		// Points are inset by half the outline width so the stroke stays inside the box.
		shape.moveTo(stroke + barStart*(width - stroke*2), stroke);
		shape.lineTo(stroke + barStart*(width - stroke*2), stroke + (1-headHeight) * (height - stroke*2));
		shape.lineTo(stroke,                  stroke + (1-headHeight) * (height - stroke*2));
		shape.lineTo(width/2,                 height - stroke);
		shape.lineTo(width - stroke,          stroke + (1-headHeight) * (height - stroke*2));
		shape.lineTo(stroke + (1-barStart)*(width - stroke*2), stroke + (1-headHeight) * (height - stroke*2));
		shape.lineTo(stroke + (1-barStart)*(width - stroke*2), stroke);
		shape.closePath();
		
		return shape;
	}
	
	@Override
	protected Rectangle2D getTextBounds(AnnotationRenderingContext context) {
		BlockArrowAnnotation model = getDownArrow();
		
		final double zoomScale = context.getScale();		
		final double barWidth   = model.getLineSize();
		final double headHeight = model.getArrowSize();
		// Uses the full outline width as inset, twice the shape's half-width inset, keeping text
		// clear of the stroke.
		final double stroke     = getOutlineWidth();
		final double barStart   = 0.50 - barWidth/2;
		final double annotHeight = model.getHeight() * context.getPageHeight();
		final double annotWidth = model.getWidth() * context.getPageWidth();
		
		// compute text area, cap to inner shape
		final double x = barStart*annotWidth + stroke;
		final double y = stroke;
		final double width = barWidth*annotWidth - stroke*2;
		// The second term extends the box past the head base to where the head's slanted edges
		// cross the bar sides: each edge drops 2*head*H/W per unit across, so at x = barStart*W it
		// lies 2*head*H*barStart lower. E.g. H 100, W 100, head 0.25, barStart 0.3 gives 75 + 15 =
		// 90, minus two outline widths.
		final double height = (1-headHeight) * annotHeight   // draw inside everything but the main arrow header
							+ ((2 * headHeight * annotHeight) / annotWidth)*barStart*annotWidth
							- stroke*2;
		final Rectangle2D textBounds = new Rectangle2D.Double(
			x,
			y,
			width,
			height);	
		
		
		return textBounds;
	}
}
