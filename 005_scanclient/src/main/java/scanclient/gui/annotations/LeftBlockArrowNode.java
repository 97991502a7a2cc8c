/*
 * Draws a left-pointing block arrow as one Path2D, rebuilt on every setBounds from two fractions:
 * the shaft thickness as a share of the height and the head length as a share of the width. Two
 * edge handles edit these fractions, rebuild the shape and tell the manager. toModel stores both
 * fractions in a BlockArrowAnnotation with the left-arrow name. Text is placed inside the shaft,
 * starting where the shaft meets the slanted head.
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

public class LeftBlockArrowNode extends FilledShapeNode {

	/**
	 * Shaft thickness as a fraction of the bounds height, so 0.5 makes the shaft half as tall as
	 * the arrow.
	 */
	private double lineSize = 0.5;

	/**
	 * Head length as a fraction of the width inside the stroke.
	 */
	private double arrowSize = 0.3;

	/**
	 * Created on first use by getBlockArrow, and after that reset and refilled in place.
	 */
	private Path2D blockArrow;

	private static Icon icon;

	@Override
	public Annotation getModel(AnnotationRenderingContext factory) {
		BlockArrowAnnotation annotation = new BlockArrowAnnotation();
		toModel(annotation, factory);
		return annotation;
	}
	
	@Override
	public void toModel(Annotation aModel, AnnotationRenderingContext factory) {
		if (!(aModel instanceof BlockArrowAnnotation))
			throw new IllegalArgumentException("Expected BlockArrowAnnotation argument");
		BlockArrowAnnotation m = (BlockArrowAnnotation)aModel;
		super.getModel(m, factory);
		m.setArrowSize((float)this.arrowSize);
		m.setLineSize((float)this.lineSize);
		// The name tells this direction apart within the shared BlockArrowAnnotation type.
		m.setName(BlockArrowAnnotation.LEFT_ARROW);
	}

	@Override
	public AnnotationNode getNewNodeOFsameType() {
		return new LeftBlockArrowNode();
	}

	@Override
	public Rectangle2D getTextBounds() {
		Rectangle2D bounds = getBounds();
		double hDiff  = bounds.getHeight() / 2;
		// Offset from the top down to the shaft's upper edge, plus one stroke width: height 100,
		// lineSize 0.5 and stroke 0 give 25.
		double dy = (0.5 - lineSize / 2) * bounds.getHeight() + super.getStrokeWidth();
		// Left inset where the shaft's top edge meets the head's slant: width 200, height 100,
		// arrowSize 0.3, lineSize 0.5 and stroke 0 give 2*25/100*0.3*200 = 30, so the text box is
		// (x+30, y+25, 170, 50).
		double adjustedStrokeWidth = super.getStrokeWidth() + 
				2*(hDiff - dy)/bounds.getHeight() * arrowSize * bounds.getWidth()+arrowSize*bounds.getWidth()*2.0/bounds.getHeight()*super.getStrokeWidth();
		
		return new Rectangle2D.Double(adjustedStrokeWidth + bounds.getX(), 
		                              bounds.getY()+dy, 
		                              bounds.getWidth()-super.getStrokeWidth() - adjustedStrokeWidth, 
		                              lineSize * bounds.getHeight() - 2 * super.getStrokeWidth());
	}
	
	/**
	 * Both fractions are stored before the base initialization, so any bounds it sets build the
	 * path from the annotation's values.
	 */
	public void initialize(BlockArrowAnnotation annotation, AnnotationRenderingContext factory) {
		this.lineSize = annotation.getLineSize();
		this.arrowSize = annotation.getArrowSize();
		super.initialize(annotation, factory);
	}

	/**
	 * Re-applying the current bounds rebuilds the path with the new thickness, and the text view
	 * is invalidated because its box depends on the thickness.
	 */
	public void setLineSize(double lineSize) {
		this.lineSize = lineSize;
		invalidatePaint();
		this.getTextView().invalidate();
		setBounds(getBounds());
	}

	public void setArrowSize(double arrowSize) {
		this.arrowSize = arrowSize;
		invalidatePaint();
		this.getTextView().invalidate();
		setBounds(getBounds());
	}

	public double getArrowSize() {
		return arrowSize;
	}

	@Override
	public boolean setBounds(double x, double y, double width, double height) {
		// Each call rebuilds the outline, starting from the tip. With bounds (0, 0, 200, 100),
		// stroke 0, lineSize 0.5 and arrowSize 0.3, the points run (0,50), (60,100), (60,75),
		// (200,75), (200,25), (60,25), (60,0) and then close.
		boolean changed = super.setBounds(x, y, width, height);
		// Inset by half the stroke so the drawn stroke stays inside the bounds.
		double halfStrokeWidth = getStrokeWidth() / 2;
		double perpLineOffset = 0.5 - lineSize / 2;
		// Clears the old segments, since the same Path2D object is reused.
		this.getBlockArrow().reset();
		this.getBlockArrow().moveTo(x + halfStrokeWidth, y + height / 2);
		this.getBlockArrow().lineTo(x + halfStrokeWidth + arrowSize * (width - 2 * halfStrokeWidth), 
		                            y + height - halfStrokeWidth);
		this.getBlockArrow().lineTo(x + halfStrokeWidth + arrowSize * (width - 2 * halfStrokeWidth), 
		                            y + (1 - perpLineOffset) * (height - halfStrokeWidth));
		this.getBlockArrow().lineTo(x + width - halfStrokeWidth, 
		                            y + (1 - perpLineOffset) * (height - halfStrokeWidth));
		this.getBlockArrow().lineTo(x + width - halfStrokeWidth, 
		                            y + halfStrokeWidth + perpLineOffset * height);
		this.getBlockArrow().lineTo(x + halfStrokeWidth + arrowSize * (width - 2 * halfStrokeWidth), 
		                            y + halfStrokeWidth + perpLineOffset * height);
		this.getBlockArrow().lineTo(x + halfStrokeWidth + arrowSize * (width - 2 * halfStrokeWidth), 
		                            y + halfStrokeWidth);
		this.getBlockArrow().closePath();
		return changed;
	}
	@Override
	public boolean intersects(Rectangle2D rect){
		// Hit tests use the arrow outline rather than the bounding rectangle, so clicks in the
		// empty corners miss.
		return getBlockArrow().intersects(rect);
	}

	@Override
	public Shape getShape() {
		return getBlockArrow();
	}

	private Path2D getBlockArrow() {
		if (this.blockArrow != null) 
			return blockArrow;
		blockArrow = new Path2D.Double();
		blockArrow.setWindingRule(Path2D.WIND_EVEN_ODD);
		return blockArrow;
	}

	@Override
	protected ArrayList getCustomHandles(PNode anAnnotationNode) {
		ArrayList handles = new ArrayList();
		// The handle works in the shaft's top offset, from 0 to 0.5, which setValue maps back as
		// lineSize = 1 - 2*value: 0.25 gives 0.5, 0 gives a full-height shaft, and 0.5 gives a
		// shaft of zero height.
		IBoundedValueModel lineSizeModel = new IBoundedValueModel() {
			public void setValue(double value) {
				setLineSize(1 - 2 * (float)value);
				getManager().nodeModified();
			}

			public double getValue() {
				return 0.5 - lineSize / 2;
			}

			public double getMin() {
				return 0;
			}

			public double getMax() {
				return 0.5;
			}
		};
		// The right-edge handle drags the shaft thickness and the bottom handle the head length.
		handles.add(new EdgeHandle(BoundsSide.RIGHT, lineSizeModel, this));

		// The head length is handed to the handle directly, in the range 0 to 1 of the width.
		IBoundedValueModel arrowSizeModel = new IBoundedValueModel() {
			public void setValue(double value) {
				setArrowSize(value);
				getManager().nodeModified();
			}

			public double getValue() {
				return arrowSize;
			}

			public double getMin() {
				return 0;
			}

			public double getMax() {
				return 1;
			}
		};
		handles.add(new EdgeHandle(BoundsSide.BOTTOM, arrowSizeModel, this));
		return handles;
	}

	@Override
	protected void uninstallCustomEditors() {
	}

	@Override
	public Icon getIcon() {
		if (icon == null)
			icon = new ImageIcon(LeftBlockArrowNode.class.getResource("resources/leftBlockArrow.png"));
		return icon;
	}

}
