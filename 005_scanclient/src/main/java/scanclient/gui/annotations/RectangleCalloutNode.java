package scanclient.gui.annotations;

import edu.umd.cs.piccolo.PNode;

import java.awt.HeadlessException;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import scanclient.gui.annotations.handles.BoundsSide;
import scanclient.gui.annotations.handles.EdgeHandle;
import scanclient.gui.annotations.handles.GenericHandle;
import scanclient.gui.annotations.handles.IBoundedValueModel;
import scanclient.model.annotations.Annotation;
import scanclient.model.annotations.RectangleCalloutAnnotation;

/**
 * Represents a rectangular callout.  The bottom side is currently
 * the only type of callout calloutSide supported.
 * <br/>
 * callout diagram:
 * <br/> 
 * <pre>
 * +--------------------+
 * |      ^Text^        |
 * |     /      \       |
 * |  __/        \__    |
 * +-/-------------\---+
 * </pre>
 * callout data:
 * <pre>
 *    / calloutTip
 *   mid low = calloutLow
 * mid high = calloutHigh
 * </pre>
 */
public class RectangleCalloutNode extends FilledShapeNode {

    // TODO implement for all callout sides
    private BoundsSide calloutSide = BoundsSide.BOTTOM;

    /** Position of low end of callout */
    private double calloutLow = 0.1;

    /** Position of high end of callout */
    private double calloutHigh = 0.3;

    /** Position of tip of callout */
    private double calloutTip = 0.5;

    /** Position of callout on side of bounds */
    private double calloutSidePos = 0.7;

    /** Callout lines, shared for both strokes and fills. */
    private Path2D callout;

    /** Callout icons, common to all callouts */
    private static Icon icon;

    /**
     * Constructor.
     */
    public RectangleCalloutNode() {
    }

    /**
     * Set position (0-1) of callout tip.
     * @param calloutTip the calloutTip to set
     */
    public void setCalloutTip(double calloutTip) {
        this.calloutTip = calloutTip;

        // Update callout
        invalidatePaint();
        getTextView().invalidate();
        // Re-applying the current bounds rebuilds the callout path, because the path is only
        // computed inside setBounds. The same applies to the other callout setters. No range is
        // enforced here; the handles report 0-1.
        setBounds(getBounds());
    }

    /**
     * Set position (0-1) of low end of callout.
     * @param calloutLow the calloutLow to set
     */
    public void setCalloutLow(double calloutLow) {
        this.calloutLow = calloutLow;

        // Update callout
        invalidatePaint();
        getTextView().invalidate();
        setBounds(getBounds());
    }

    /**
     * Set position (0-1) of high end of callout.
     * @param calloutHigh the calloutHigh to set
     */
    public void setCalloutHigh(double calloutHigh) {
        this.calloutHigh = calloutHigh;

        // Update callout
        invalidatePaint();
        getTextView().invalidate();
        setBounds(getBounds());
    }

    /**
     * Set position (0-1) of calloutSide on parent side.
     * @param calloutSidePos the calloutSidePos to set
     */
    public void setCalloutSidePosition(double calloutSidePos) {
        this.calloutSidePos = calloutSidePos;

        // Update callout
        invalidatePaint();
        getTextView().invalidate();
        setBounds(getBounds());
    }

    /**
     * Builds a fresh callout annotation and fills it through toModel.
     */
    @Override
    public Annotation getModel(AnnotationRenderingContext converter) {
        RectangleCalloutAnnotation model = new RectangleCalloutAnnotation();
        toModel(model, converter);
        return model;
    }

    @Override
    public void toModel(Annotation model, AnnotationRenderingContext converter) {
        // Only a RectangleCalloutAnnotation can hold the four callout fractions. Any other model
        // type is rejected rather than filled in part.
        if (!(model instanceof RectangleCalloutAnnotation)) {
            throw new IllegalArgumentException("Expected RectangleCalloutAnnotation argument.");
        }
        RectangleCalloutAnnotation annotation = (RectangleCalloutAnnotation) model;

        super.getModel(annotation, converter);
        // The fractions are narrowed to float for the model, so a round trip through initialize
        // can lose precision.
        annotation.setCalloutLow((float) calloutLow);
        annotation.setCalloutHigh((float) calloutHigh);
        annotation.setCalloutTip((float) calloutTip);
        annotation.setCalloutSidePos((float) calloutSidePos);
    }

    @Override
    public AnnotationNode getNewNodeOFsameType() {
        return new RectangleCalloutNode();
    }

    @Override
    public Rectangle2D getTextBounds() {
        // The text height only reaches the callout side line, which keeps text above the pointer.
        // With height 100, calloutSidePos 0.7 and stroke 2, the text is 70 - 4 = 66 high.
        Rectangle2D bounds = getBounds();
        double strokeWidth = getStrokeWidth();
        // TODO account for tip of callout
        return new Rectangle2D.Double(bounds.getX() + strokeWidth,
                bounds.getY() + strokeWidth,
                bounds.getWidth() - 2 * strokeWidth,
                calloutSidePos * bounds.getHeight() - 2 * strokeWidth);
    }

    public void initialize(RectangleCalloutAnnotation annotation, AnnotationRenderingContext renderContext) {
        // The fractions are copied before the superclass initialization, so any geometry work that
        // call does uses the annotation's values instead of the defaults.
        calloutLow = annotation.getCalloutLow();
        calloutHigh = annotation.getCalloutHigh();
        calloutTip = annotation.getCalloutTip();
        calloutSidePos = annotation.getCalloutSidePos();

        super.initialize(annotation, renderContext);
    }

    @Override
    public boolean setBounds(double x, double y, double width, double height) {
        // The superclass bounds are set first. The path below is built from the arguments, not
        // read back from getBounds.
        boolean wasBoundsSet = super.setBounds(x, y, width, height);
        // The outline is inset by half the stroke so the drawn stroke stays inside the bounds.
        double strokeHalfWidth = getStrokeWidth() / 2.0;

        Path2D callout = getCallout();
        try {
            // The single Path2D is reset and refilled rather than replaced, so holders of
            // getShape() or getCallout() see the new outline.
            callout.reset();
            // Low and high are scaled by the full width, while the tip and the side line use the
            // stroke-inset size. With x=0, y=0, 100x100 and half-stroke 1: low 0.1 -> x 11, high
            // 0.3 -> x 31, tip 0.5 -> x 1 + 0.5*98 = 50, y 99, side line y = 1 + 0.7*98 = 69.6.
            switch (calloutSide) {
                /** 
                 * call out
                 * <pre>
                 * (x,   y)       +--------------------+ (x+width, y)
                 *                |                    |
                 * (x,   y+height)|       \\\\         | 
                 * (x+w, y+height)+----|__||_____ ____+
                 *                     ||  \\   ||   
                 * </pre>
                 */
                case BOTTOM:
                    // Start at top left
                    callout.moveTo(
                            x + strokeHalfWidth,
                            y + strokeHalfWidth);

                    // Left edge down to the callout side
                    callout.lineTo(
                            x + strokeHalfWidth,
                            y + strokeHalfWidth + calloutSidePos * (height - 2 * strokeHalfWidth));

                    // Callout low point
                    callout.lineTo(
                            x + strokeHalfWidth + calloutLow * width,
                            y + strokeHalfWidth + calloutSidePos * (height - 2 * strokeHalfWidth));

                    // Callout tip
                    callout.lineTo(
                            x + strokeHalfWidth + calloutTip * (width - 2 * strokeHalfWidth),
                            y + height - strokeHalfWidth);

                    // Callout high point
                    callout.lineTo(
                            x + strokeHalfWidth + calloutHigh * width,
                            y + strokeHalfWidth + calloutSidePos * (height - 2 * strokeHalfWidth));

                    // Other edge of callout
                    callout.lineTo(
                            x + width - strokeHalfWidth,
                            y + strokeHalfWidth + calloutSidePos * (height - 2 * strokeHalfWidth));

                    // Right edge up to the top
                    callout.lineTo(
                            x + width - strokeHalfWidth,
                            y + strokeHalfWidth);

                    callout.closePath();
                    break;
                // Any side other than BOTTOM leaves the path empty after reset, so the node then
                // paints nothing and intersects never matches.
                default:
                    break;
            }

            return wasBoundsSet;
        }
        catch (IllegalArgumentException e) {
            throw e;
        }
        catch (HeadlessException e) {
            throw e;
        }
    }

    /**
     * Hit testing follows the outline, including the pointer, rather than the rectangular bounds.
     */
    @Override
    public boolean intersects(Rectangle2D rect) {
        // Check against the callout outline
        return getCallout().intersects(rect);
    }

    @Override
    public Shape getShape() {
        return getCallout();
    }

    /**
     * @return the callout
     */
    private Path2D getCallout() {
        try {
            if (callout == null) {
                callout = new Path2D.Double();
                // Even-odd winding decides the fill wherever the outline crosses itself.
                callout.setWindingRule(Path2D.WIND_EVEN_ODD);
            }
            return callout;
        }
        catch (IllegalArgumentException e) {
            throw e;
        }
        catch (HeadlessException e) {
            throw e;
        }
    }

    @Override
    protected ArrayList getCustomHandles(PNode node) {
        // Collect the callout handles.
        ArrayList list = new ArrayList();

        // Add an slider for the position of the calloutSide vs. the available length of the side
        IBoundedValueModel sidePosModel = new IBoundedValueModel() {

            // The 0-1 range is only reported to the handle through getMin and getMax; this setter
            // passes the value on unchanged.
            public void setValue(double value) {
                setCalloutSidePosition(value);
                // The manager is told after the geometry update, so it sees the new state.
                getManager().nodeModified();
            }

            public double getValue() {
                return calloutSidePos;
            }

            public double getMin() {
                return 0;
            }

            public double getMax() {
                return 1;
            }
        };
        // The side position slides along the left edge and the tip along the bottom edge.
        list.add(new EdgeHandle(BoundsSide.LEFT, sidePosModel, this));

        // Add a slider for the position of the calloutSide tip
        IBoundedValueModel tipModel = new IBoundedValueModel() {

            public void setValue(double value) {
                setCalloutTip(value);
                getManager().nodeModified();
            }

            public double getValue() {
                return calloutTip;
            }

            public double getMin() {
                return 0;
            }

            public double getMax() {
                return 1;
            }
        };
        list.add(new EdgeHandle(BoundsSide.BOTTOM, tipModel, this));

        // Add handles for both endpoints of the callout at the sideCalloutPoint.  When
        // one point is moved, it acts as a end stop for the other.
        GenericHandleModel lowModel = new GenericHandleModel() {

            public void setPoint(Point2D point) {
                // The pointer x is converted to a fraction of the width. With bounds x 50, width
                // 200 and point x 110, the fraction is 0.3.
                double value = (point.getX() - getBoundsReference().x) / getBoundsReference().width;
                // The low end is clamped to [0, calloutHigh], so the high end acts as its end
                // stop.
                if (value < 0) {
                    value = 0;
                }
                if (value > calloutHigh) {
                    value = calloutHigh;
                }
                setCalloutLow(value);
                getManager().nodeModified();
            }

            public double locateY() {
                // The handle sits on the side line, using the full height rather than the
                // stroke-inset height of the path.
                return getBoundsReference().y + getBoundsReference().height * calloutSidePos;
            }

            public double locateX() {
                // min and max keep the low handle left of the high handle even if the stored
                // fractions are reversed.
                return getBoundsReference().x + getBoundsReference().width * Math.min(calloutLow, calloutHigh);
            }
        };
        GenericHandle lowHandle = new GenericHandle(lowModel);
        list.add(lowHandle);

        GenericHandleModel highModel = new GenericHandleModel() {

            public void setPoint(Point2D point) {
                double value = (point.getX() - getBoundsReference().x) / getBoundsReference().width;
                if (value > 1) {
                    value = 1;
                }
                // The high end is clamped to [calloutLow, 1], so the low end acts as its end stop.
                if (value < calloutLow) {
                    value = calloutLow;
                }
                setCalloutHigh(value);
                getManager().nodeModified();
            }

            public double locateY() {
                return getBoundsReference().y + getBoundsReference().height * calloutSidePos;
            }

            public double locateX() {
                return getBoundsReference().x + getBoundsReference().width * Math.max(calloutLow, calloutHigh);
            }
        };
        GenericHandle highHandle = new GenericHandle(highModel);
        list.add(highHandle);

        return list;
    }

    @Override
    public Icon getIcon() {
        try {
            if (icon == null) {
                // The icon is loaded once and shared by all callout nodes.
                icon = new ImageIcon(RectangleCalloutNode.class.getResource("resources/rect-callout.png"));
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
