/*
 * Draws a filled upward block arrow annotation and converts it to and from a BlockArrowAnnotation
 * tagged with the UP_ARROW name. lineSize sets the shaft width and arrowSize the head height, each
 * as a fraction of the bounds. setBounds rebuilds the cached seven-point path from these two
 * values. Both setters re-apply the current bounds and invalidate the text view, because
 * getTextBounds also depends on these values. A bottom edge handle edits the shaft's left edge and
 * a left edge handle edits the head height, and each reports its changes to the manager.
 */
package scanclient.gui.annotations;

import edu.umd.cs.piccolo.PNode;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import scanclient.gui.annotations.handles.BoundsSide;
import scanclient.gui.annotations.handles.EdgeHandle;
import scanclient.gui.annotations.handles.IBoundedValueModel;
import scanclient.model.annotations.Annotation;
import scanclient.model.annotations.BlockArrowAnnotation;

public class UpArrowNode extends FilledShapeNode {

	/**
	 * Shaft width as a fraction of the bounds width, centered; the shaft's left edge sits at 0.5 -
	 * lineSize / 2.
	 */
	private double lineSize = 0.5;
	/**
	 * Head height as a fraction of the inner height, measured down from the top.
	 */
	private double arrowSize = 0.3;

	@Override
	public Annotation getModel(AnnotationRenderingContext renderingContext) {
		BlockArrowAnnotation blockArrow = new BlockArrowAnnotation();
		toModel(blockArrow, renderingContext);
		return blockArrow;
	}

	@Override
	public void toModel(Annotation toFill, AnnotationRenderingContext renderingContext) {

		if (!(toFill instanceof BlockArrowAnnotation)) {

			throw new IllegalArgumentException("Expected BlockArrowAnnotation argument");
		}
		BlockArrowAnnotation upArrow = (BlockArrowAnnotation) toFill;
		super.getModel(upArrow, renderingContext);

		upArrow.setArrowSize((float) arrowSize);
		upArrow.setLineSize((float) lineSize);
		// Records the up direction in the model by name.
		upArrow.setName(BlockArrowAnnotation.UP_ARROW);

	}

	@Override
	public AnnotationNode getNewNodeOFsameType() {
		return new UpArrowNode();
	}

	@Override
	public Rectangle2D getTextBounds() {

		// Places the text box inside the shaft, below the head. Example: bounds 100x200 at the
		// origin, stroke 2, lineSize 0.5 and arrowSize 0.3 give pointBegin 0.25, arrowHeight 60,
		// slope 1.2, xOffset 25 and pointBeginHeight 30. The box is then x=27, y=30, 46 wide and
		// 168 tall.
		Rectangle2D bounds = getBounds();
		// Unlike setBounds, this uses the full stroke width as the inset, which keeps the text
		// clear of the outline.
		double inset = getStrokeWidth();
		double pointBegin = 0.5 - lineSize / 2;
		double arrowHeight = arrowSize * bounds.getHeight();
		double slope = 2 * arrowHeight / bounds.getWidth();
		double xOffset = bounds.getWidth() / 2 - pointBegin * bounds.getWidth();
		double pointBeginHeight = arrowHeight - slope * xOffset;
		double width = bounds.getWidth() * lineSize - 2 * inset;
		double x = bounds.getX() + (pointBegin * bounds.getWidth() + inset);

		return new Rectangle2D.Double(x, bounds.getY() + pointBeginHeight, width, bounds.getHeight() - pointBeginHeight - inset);
	}

	public void initialize(BlockArrowAnnotation annotation, AnnotationRenderingContext renderingContext) {

		lineSize = annotation.getLineSize();

		arrowSize = annotation.getArrowSize();

		super.initialize(annotation, renderingContext);
	}

	public void setLineSize(double lineSize) {
		this.lineSize = lineSize;
		invalidatePaint();
		// The text view is invalidated as well, because the text box is derived from lineSize and
		// arrowSize.
		getTextView().invalidate();
		setBounds(getBounds());
	}

	public void setArrowSize(double arrowSize) {
		this.arrowSize = arrowSize;
		invalidatePaint();
		getTextView().invalidate();
		setBounds(getBounds());
	}

	public double getArrowSize() {
		return this.arrowSize;
	}

	@Override
	public boolean setBounds(double x, double y, double width, double height) {

		boolean changing = super.setBounds(x, y, width, height);
		double inset = getStrokeWidth() / 2;

		// The points run from the apex at top center down to the left head corner, then in to the
		// shaft's left edge and down to the bottom. From there the path goes across the bottom,
		// back up to the head base and out to the right head corner. With lineSize 0.5, pointBegin
		// is 0.25, so the shaft starts a quarter of the width in.
		double pointBegin = 0.5 - lineSize / 2;

		getBlockArrow().reset();
		getBlockArrow().moveTo(x + width / 2, y + inset);
		getBlockArrow().lineTo(x + inset, y + inset + arrowSize * (height - 2 * inset));
		getBlockArrow().lineTo(x + inset + pointBegin * width, y + inset + arrowSize * (height - 2 * inset));
		getBlockArrow().lineTo(x + inset + pointBegin * width, y + height - inset);
		getBlockArrow().lineTo(x + (1 - pointBegin) * (width - inset), y + height - inset);
		getBlockArrow().lineTo(x + (1 - pointBegin) * (width - inset), y + inset + arrowSize * (height - 2 * inset));
		getBlockArrow().lineTo(x + width - inset, y + inset + arrowSize * (height - 2 * inset));
		getBlockArrow().closePath();

		return changing;
	}

	@Override
	public boolean intersects(Rectangle2D localBounds) {
		return getBlockArrow().intersects(localBounds);
	}

	@Override
	public Shape getShape() {
		return getBlockArrow();
	}

	private Path2D getBlockArrow() {
		if (blockArrow != null)
			return blockArrow;
		blockArrow = new Path2D.Double();
		// Even-odd winding decides which regions count as inside the closed path for fill and
		// intersection tests.
		blockArrow.setWindingRule(Path2D.WIND_EVEN_ODD);
		return blockArrow;
	}

	private static Icon icon;
	private Path2D blockArrow;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected ArrayList getCustomHandles(PNode anEditor) {
		ArrayList models = new ArrayList();

		IBoundedValueModel lineModel = new IBoundedValueModel() {
			@Override
			public void setValue(double value) {

				// The handle reports the shaft's left edge fraction, so lineSize = 1 - 2 * value;
				// a drag to 0.1 gives a shaft 0.8 of the width. The doubled value is rounded to
				// float first.
				double d = 1 - (float) (value * 2);

				setLineSize(d);
				getManager().nodeModified();
			}

			@Override
			public double getValue() {

				return 0.5 - lineSize / 2;
			}

			@Override
			public double getMin() {
				return 0;
			}

			@Override
			public double getMax() {
				// At 0.5 the left edge reaches the center, which gives a zero-width shaft.
				return 0.5;
			}
		};

		models.add(new EdgeHandle(BoundsSide.BOTTOM, lineModel, this));

		IBoundedValueModel arrowModel = new IBoundedValueModel() {

			@Override
			public void setValue(double value) {

				// The left handle maps directly to the head height fraction, from 0 up to the full
				// height.
				setArrowSize(value);
				getManager().nodeModified();
			}

			@Override
			public double getValue() {

				return arrowSize;
			}

			@Override
			public double getMin() {
				return 0;
			}

			@Override
			public double getMax() {
				return 1;
			}
		};
		models.add(new EdgeHandle(BoundsSide.LEFT, arrowModel, this));
		return models;
	}

	@Override
	protected void uninstallCustomEditors() {

	}

	@Override
	public Icon getIcon() {
		if (icon == null)
			icon = new ImageIcon(BlockArrowNode.class.getResource("resources/upBlockArrow.png"));
		return icon;
	}

}
