/*
 * Draws a filled triangle annotation on a Piccolo canvas and converts it to and from a
 * TriangleAnnotation model. Two fractions, vertexPosition and baseLength, place the apex along the
 * top edge and the base's left end along the bottom edge. Every setBounds call rebuilds the cached
 * path from them, so both setters re-apply the current bounds. A top edge handle and a bottom edge
 * handle edit those fractions through bounded value models, and each change is reported to the
 * manager.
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
import scanclient.model.annotations.TriangleAnnotation;

public class TriangleNode extends FilledShapeNode {

	/**
	 * Apex position as a fraction of the inner width, measured from the left: 0 puts the apex at
	 * the left inset, 1 at the right inset.
	 */
	private double vertexPosition = 0.7;

	/**
	 * Base width as a fraction of the inner width, running leftward from the bottom-right corner;
	 * 1 spans the full inner width.
	 */
	private double baseLength = 1;

	@Override
	public Annotation getModel(AnnotationRenderingContext renderingContext) {
		TriangleAnnotation triangle = new TriangleAnnotation();
		toModel(triangle, renderingContext);
		return triangle;
	}

	@Override
	public void toModel(Annotation toFill, AnnotationRenderingContext renderingContext) {

		if (!(toFill instanceof TriangleAnnotation)) {

			throw new IllegalArgumentException("Expected TriangleAnnotation argument");
		}
		TriangleAnnotation triangle = (TriangleAnnotation) toFill;
		// Fills the fields common to filled shapes before the triangle-specific fractions are
		// written.
		super.getModel(triangle, renderingContext);

		triangle.setBaseLength((float) baseLength);

		triangle.setVertexPos((float) vertexPosition);

	}

	@Override
	public AnnotationNode getNewNodeOFsameType() {
		return new TriangleNode();
	}

	@Override
	public Rectangle2D getTextBounds() {
		return null;
	}

	public void initialize(TriangleAnnotation annotation, AnnotationRenderingContext renderingContext) {

		// The fractions are set before the superclass initialization runs, so they are already in
		// place when it executes.
		baseLength = annotation.getBaseLength();

		vertexPosition = annotation.getVertexPosition();

		super.initialize(annotation, renderingContext);
	}

	public void setUpperVertexPosition(double vertexPosition) {
		this.vertexPosition = vertexPosition;
		invalidatePaint();
		// Re-applying the unchanged bounds goes through setBounds, which rebuilds the path with
		// the new fraction.
		setBounds(getBounds());
	}

	public void setBottomVertexPosition(double baseLength) {
		this.baseLength = baseLength;
		invalidatePaint();
		setBounds(getBounds());
	}

	@Override
	public boolean setBounds(double x, double y, double width, double height) {

		boolean changing = super.setBounds(x, y, width, height);
		// Half the stroke width is inset so the outline stays inside the bounds. Example: x=0,
		// width=100 and stroke 2 give inset 1 and inner width 98. vertexPosition 0.7 then puts the
		// apex at x=69.6, and baseLength 1 puts the left base corner at x=1.
		double inset = getStrokeWidth() / 2;
		getTriangle().reset();
		getTriangle().moveTo(x + width - inset, y + height - inset);
		getTriangle().lineTo(x + inset + vertexPosition * (width - 2 * inset), y + inset);
		getTriangle().lineTo(x + inset + (1 - baseLength) * (width - 2 * inset), y + height - inset);
		getTriangle().closePath();

		return changing;
	}

	@Override
	public boolean intersects(Rectangle2D localBounds) {
		return getTriangle().intersects(localBounds);
	}

	@Override
	public Shape getShape() {
		return getTriangle();
	}

	private Path2D getTriangle() {
		if (triangle != null)
			return triangle;
		triangle = new Path2D.Double();
		// Even-odd winding decides which regions count as inside the closed path for fill and
		// intersection tests.
		triangle.setWindingRule(Path2D.WIND_EVEN_ODD);
		return triangle;
	}

	private Path2D triangle;

	private static Icon icon;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected ArrayList getCustomHandles(PNode anEditor) {
		ArrayList models = new ArrayList();

		IBoundedValueModel upperModel = new IBoundedValueModel() {
			
			@Override
			public void setValue(double value) {
				
				setUpperVertexPosition(value);
				getManager().nodeModified();
				
			}
			
			@Override
			public double getValue() {
				
				return vertexPosition;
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

		IBoundedValueModel bottomModel = new IBoundedValueModel() {
			@Override
			public void setValue(double value) {
				
				// The handle tracks the left end of the base, so its value is 1 - baseLength. A
				// drag to 0.25 stores baseLength 0.75, which puts that end at x=25.5 in the
				// 100-wide example.
				setBottomVertexPosition(1 - value);
				getManager().nodeModified();
			}
			
			@Override
			public double getValue() {
				
				return (1 - baseLength);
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

		models.add(new EdgeHandle(BoundsSide.TOP, upperModel, this));
		models.add(new EdgeHandle(BoundsSide.BOTTOM, bottomModel, this));

		return models;

	}

	@Override
	protected void uninstallCustomEditors() {
	}

	@Override
	public Icon getIcon() {
		// The icon is loaded once and then shared by all instances through the static field.
		if (icon == null)
			icon = new ImageIcon(TriangleNode.class.getResource("resources/triangle.png"));
		return icon;
	}

}
