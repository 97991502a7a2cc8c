package scanclient.gui.annotations;

import edu.umd.cs.piccolo.PNode;

import java.awt.HeadlessException;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import scanclient.gui.annotations.handles.BoundsSide;
import scanclient.gui.annotations.handles.EdgeHandle;
import scanclient.gui.annotations.handles.IBoundedValueModel;
import scanclient.model.annotations.Annotation;
import scanclient.model.annotations.RectangleAnnotation;

/**
 *    Main Volume Scanner Client: Models a rectangle with optionally rounded corners.
 */
public class RectangleNode extends FilledShapeNode {

    /** The rounded rectangle outlining this annotation. */
    private RoundRectangle2D rectangle;

    /** Radius of the arc relative to the width of the rectangle. */
    private double arcRadius;

    /** The icon for this annotation node */
    private static Icon icon;

    /**
     * Constructor.
     */
    public RectangleNode() {
    }

    @Override
    public Annotation getModel(AnnotationRenderingContext converter) {
        RectangleAnnotation model = new RectangleAnnotation();
        toModel(model, converter);
        return model;
    }

    @Override
    public void toModel(Annotation model, AnnotationRenderingContext converter) {
        // Only a RectangleAnnotation carries the arc radius.
        if (!(model instanceof RectangleAnnotation)) {
            throw new IllegalArgumentException("Expected RectangleAnnotation argument");
        }
        RectangleAnnotation rect = (RectangleAnnotation) model;

        super.getModel(rect, converter);
        // The arc radius is stored as a fraction of the width, narrowed to float.
        rect.setArcRadius((float) arcRadius);
    }

    @Override
    public AnnotationNode getNewNodeOFsameType() {
        return new RectangleNode();
    }

    @Override
    public Rectangle2D getTextBounds() {
        // Adjust the text view so that it stays clear of the rounded corners.
        Rectangle2D textBounds = new Rectangle2D.Double();
        // A corner arc of radius r reaches r/sqrt(2) from its centre along the diagonal, so an
        // inset of r(1 - 1/sqrt(2)) clears it. With arcRadius 0.1, width 200 and stroke 2: r = 20,
        // giving an inset of 2 + 5.86 = 7.86.
        Rectangle2D bounds = getBounds();
        // Inset by the stroke width plus the part of the corner arc that
        // lies inside the rectangular bounds.
        double inset = getStrokeWidth()
                + arcRadius * bounds.getWidth() * (1.0 - 1.0 / Math.sqrt(2));
        textBounds.setFrame(
                bounds.getX() + inset,
                bounds.getY() + inset,
                bounds.getWidth() - 2.0 * inset,
                bounds.getHeight() - 2.0 * inset);
        return textBounds;
    }

    protected void initialize(RectangleAnnotation annotation, AnnotationRenderingContext renderCtx) {
        // The arc radius is set before the superclass initialization so any geometry built there
        // uses it.
        arcRadius = annotation.getArcRadius();
        super.initialize(annotation, renderCtx);
    }

    /**
     * @return the arc radius
     */
    public double getArcRadius() {
        return arcRadius;
    }

    /**
     * @param arcRadius the arc radius to set
     */
    public void setArcRadius(double arcRadius) {
        // The value is a fraction of the width and is not range-checked here.
        this.arcRadius = arcRadius;

        getTextView().invalidate();
        invalidatePaint();
        // Re-applying the bounds rebuilds the rounded rectangle with the new radius.
        setBounds(getBounds());
    }

    /**
     * @return The rectangle specifying the outline of this annotation
     */
    public RoundRectangle2D getRect() {
        try {
            if (rectangle == null) {
                // One instance is reused, so getShape() callers see later updates.
                rectangle = new RoundRectangle2D.Double();
            }
            return rectangle;
        }
        catch (IllegalArgumentException e) {
            throw e;
        }
        catch (HeadlessException e) {
            throw e;
        }
    }

    @Override
    public boolean setBounds(double x, double y, double width, double height) {
        boolean wasBoundsSet = super.setBounds(x, y, width, height);
        double strokeHalfWidth = getStrokeWidth() / 2.0;
        double radius = getArcRadius();
        // The arc width and height are equal, which gives circular corners of radius
        // arcRadius*width, measured against the unreduced width. With width 200 and arcRadius 0.1,
        // the arc size is 40.
        getRect().setRoundRect(
                x + strokeHalfWidth, y + strokeHalfWidth,
                width - 2.0 * strokeHalfWidth, height - 2.0 * strokeHalfWidth,
                radius * 2 * width, radius * 2 * width);
        return wasBoundsSet;
    }

    @Override
    public boolean intersects(Rectangle2D rect) {
        return getRect().intersects(rect);
    }

    @Override
    public Shape getShape() {
        return getRect();
    }

    @Override
    protected ArrayList getCustomHandles(PNode node) {

        // Only allow the arc radius to be adjusted based on the parent's width.
        IBoundedValueModel arcRadHandleModel = new IBoundedValueModel() {

            public void setValue(double value) {
                setArcRadius(value);

                // Inform the manager that we made a structural change.
                getManager().nodeModified();
            }

            public double getValue() {
                return getArcRadius();
            }

            public double getMin() {
                return 0.0;
            }

            public double getMax() {
                // The maximum radius of the ellipse we get when parent width == parent height
                return Math.min(getBoundsReference().width, getBoundsReference().height) / (2.0 * getBoundsReference().width);
            }
        };

        ArrayList list = new ArrayList();
        // The slider runs along the bottom edge.
        list.add(new EdgeHandle(BoundsSide.BOTTOM, arcRadHandleModel, this));
        return list;
    }

    @Override
    public Icon getIcon() {
        try {
            if (icon == null) {
                // The icon is loaded once and shared by all rectangle nodes.
                icon = new ImageIcon(RectangleNode.class.getResource("resources/round-rect.png"));
            }
            return icon;
        }
        catch (IllegalArgumentException e) {
            throw e;
        }
        catch (HeadlessException e) {
            throw e;
        }
    }
}
