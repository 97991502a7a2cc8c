/*
 * Builds the path of a horizontal bracket for StrokedShapeView: from the top-left corner it curves
 * down to mid-height, runs level to the tip, dips to a point at the bottom and rises back, then
 * runs level and curves up to the top-right corner.
 */
package annotations.rendering.views;

import annotations.rendering.AnnotationRenderingContext;

import java.awt.geom.Path2D;

import scanclient.model.annotations.BracketsAnnotation;

public class BracketsView extends StrokedShapeView {
	public BracketsView(BracketsAnnotation model) {
		super(model);
	}

	@Override
	public Path2D getPath(AnnotationRenderingContext context) {
		BracketsAnnotation model = getBrackets();

		// Half the stroke width is inset from the left, right and bottom edges so the stroke stays
		// within the box.
		double stroke = model.getStrokeWidth() / 2.0;
		double height = model.getHeight()*context.getPageHeight();
		double width = model.getWidth()*context.getPageWidth();
		// t and s are width fractions; e.g. width 200, s 0.5 and t 0.1 put the tip at x 100 and
		// make each curve span 20 px.
		double t = model.getArcRadius();
		double s = model.getTipPosition();

		Path2D shape = new Path2D.Double();
		
		shape.moveTo(stroke, 0);
		shape.curveTo(
				stroke,								height/2, 
				stroke + t*width, 		height/2,
				stroke + t*width, 	height/2);
		shape.lineTo(s*width - t*width, height/2);
		shape.curveTo(
				s*width, height/2,
				s*width, height,
				s*width, height - stroke);
		shape.curveTo(
				s*width, height/2,
				s*width + t*width, height/2,
				s*width + t*width, height/2);
		shape.lineTo(width - stroke - t*width, height/2);
		shape.curveTo(
				width - stroke, height/2,
				width - stroke, 0,
				width - stroke, 0);


		return shape;
	}

	private BracketsAnnotation getBrackets() {
		return (BracketsAnnotation) getModel();
	}
}
