/*
 * Draws a filled block arrow pointing down inside the node's bounds. Two fractions shape it:
 * lineSize is the shaft width as a fraction of the width, and arrowSize is the head height as a
 * fraction of the height. The arrow path is rebuilt on every setBounds, and each setter forces a
 * rebuild by re-applying the current bounds. Two edge handles map dragging onto these fractions.
 * toModel writes both fractions and the DOWN_ARROW name, which the factory uses to recreate this
 * class.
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

public class DownBlockArrowNode extends FilledShapeNode {

    /**
     * Shaft width as a fraction of the width; 0.5 gives a shaft half as wide as the bounds.
     */
    private double lineSize = 0.5;
    /**
     * Fraction of the height taken by the head; the shaft fills the remaining 1 - arrowSize.
     */
    private double arrowSize = 0.3;
    /**
     * Created lazily by getBlockArrow, then reset and refilled on each setBounds rather than
     * replaced.
     */
    private Path2D blockArrow;
    private static Icon icon;

    @Override
    public Annotation getModel(AnnotationRenderingContext context) {
        BlockArrowAnnotation newObj = new BlockArrowAnnotation();
        toModel(newObj, context);
        return newObj;
    }

    @Override
    public void toModel(Annotation annotation, AnnotationRenderingContext context) {
        if (!(annotation instanceof BlockArrowAnnotation)) {
            throw new IllegalArgumentException("Expected BlockArrowAnnotation argument");
        }
        BlockArrowAnnotation a = (BlockArrowAnnotation) annotation;
        super.getModel(a, context);
        a.setArrowSize((float) arrowSize);
        a.setLineSize((float) lineSize);
        // This name lets the factory rebuild a DownBlockArrowNode when the annotation is loaded.
        a.setName(BlockArrowAnnotation.DOWN_ARROW);
    }

    @Override
    public AnnotationNode getNewNodeOFsameType() {
        return new DownBlockArrowNode();
    }

    @Override
    public Rectangle2D getTextBounds() {
        Rectangle2D b = getBounds();
        double lineWidth = getStrokeWidth();
        double clustsize = 0.5 - lineSize / 2;
        // The width factors cancel, giving h = (1-arrowSize)*H + 2*arrowSize*clustsize*H. For
        // W=100, H=200, lineSize 0.5, arrowSize 0.3 and stroke 2: clustsize is 0.25, h is 170, w
        // is 46. The text area therefore reaches slightly into the head.
        double h = (1 - arrowSize) * b.getHeight() + 2 * arrowSize * b.getHeight() / b.getWidth() * clustsize * b.getWidth();
        double w = lineSize * b.getWidth() - 2 * lineWidth;
        return new Rectangle2D.Double(b.getX() + lineWidth + clustsize * b.getWidth(),
                b.getY() + lineWidth, w, h - 2 * lineWidth);
    }

    public void initialize(BlockArrowAnnotation annotation, AnnotationRenderingContext renderingContext) {
        // The fractions are copied before the base initialisation, so they are already in place
        // while it runs.
        lineSize = annotation.getLineSize();
        arrowSize = annotation.getArrowSize();
        super.initialize(annotation, renderingContext);
    }

    public void setLineSize(double newWidth) {

        lineSize = newWidth;
        invalidatePaint();
        // Text bounds depend on lineSize, so the text view is invalidated along with the paint.
        getTextView().invalidate();
        // Re-applying the current bounds runs the overridden setBounds, which rebuilds the path
        // with the new fraction.
        setBounds(getBounds());
    }

    public void setArrowSize(double arrowSize) {
        this.arrowSize = arrowSize;
        invalidatePaint();
        getTextView().invalidate();
        setBounds(getBounds());
    }

    public double getArrowSize() {
        return arrowSize;
    }

    /**
     * Sets the bounds.
     * 
     * @param x the x coordinate
     * @param y the y coordinate
     * @param width the width of the bounding rectangle
     * @param height the height of the bounding rectangle
     * @return the result of the superclass call
     */
    @Override
    public boolean setBounds(double x, double y, double width, double height) {
        boolean result = super.setBounds(x, y, width, height);

        double lineWidth = getStrokeWidth();
        // Fraction of the width left empty on each side of the shaft.
        double clustsize = 0.5 - lineSize / 2;

        getBlockArrow().reset();
        // Traces seven points clockwise from the shaft's top-left, inset by half the stroke. With
        // bounds 0,0,100,100, stroke 0, lineSize 0.5 and arrowSize 0.3, the points are (25,0),
        // (25,70), (0,70), (50,100), (100,70), (75,70) and (75,0).
        getBlockArrow().moveTo(x + lineWidth / 2 + clustsize * width, y + lineWidth / 2);
        getBlockArrow().lineTo(x + lineWidth / 2 + clustsize * width, y + lineWidth / 2 + (1 - arrowSize) * (height - 2 * lineWidth / 2));
        getBlockArrow().lineTo(x + lineWidth / 2, y + lineWidth / 2 + (1 - arrowSize) * (height - 2 * lineWidth / 2));
        getBlockArrow().lineTo(x + width / 2, y + height - lineWidth / 2);
        getBlockArrow().lineTo(x + width - lineWidth / 2, y + lineWidth / 2 + (1 - arrowSize) * (height - 2 * lineWidth / 2));
        getBlockArrow().lineTo(x + lineWidth / 2 + (1 - clustsize) * (width - 2 * lineWidth / 2), y + lineWidth / 2 + (1 - arrowSize) * (height - 2 * lineWidth / 2));
        getBlockArrow().lineTo(x + lineWidth / 2 + (1 - clustsize) * (width - 2 * lineWidth / 2), y + lineWidth / 2);
        getBlockArrow().closePath();
        return result;
    }

    /**
     * Returns if this blockArrow intersects shape.
     *
     * @param shape the shape on which to check for intersection
     */
    @Override
    public boolean intersects(Rectangle2D shape) {
        // Hit-testing uses the arrow path, not the bounding rectangle, so the empty corners beside
        // the shaft do not register.
        return getBlockArrow().intersects(shape);
    }

    @Override
    public Shape getShape() {
        return getBlockArrow();
    }

    private Path2D getBlockArrow() {
        if (blockArrow != null) {
            return blockArrow;
        }
        blockArrow = new Path2D.Double();
        blockArrow.setWindingRule(Path2D.WIND_EVEN_ODD);
        return blockArrow;
    }

    /**
     * Contains the logic to configure the various editor handle widgets that this specific
     *  block arrow uses by default for editing the line size and arrow size of the arrow.
     * 
     * @param canvas the node the handles are requested for; not used
     * @return the list of handles
     */
    @Override
    protected ArrayList getCustomHandles(PNode canvas) {
        ArrayList newList = new ArrayList();

        IBoundedValueModel lineSizeModel = new IBoundedValueModel() {

            @Override
            public void setValue(double newValue) {
                // The handle's value is the gap beside the shaft, so lineSize = 1 - 2*value. Over
                // the range 0..0.5 that spans lineSize 1..0; a value of 0.1 gives 0.8.
                setLineSize(1.0f - 2 * (float) newValue); // newValue is the offset of the shaft from the edge
                getManager().nodeModified();
            }

            @Override
            public double getValue() {
                double clustsize = 0.5 - lineSize / 2;
                return clustsize;
            }

            @Override
            public double getMin() {
                return 0.0;
            }

            @Override
            public double getMax() {
                return 0.5;
            }
        };
        // A top-edge handle sets the shaft width, and a left-edge handle below sets the head
        // height.
        newList.add(new EdgeHandle(BoundsSide.TOP, lineSizeModel, this));

        IBoundedValueModel arrowSizeModel = new IBoundedValueModel() {

            @Override
            public void setValue(double newValue) {
                // The handle's value is the shaft length fraction. A value of 0.7 gives arrowSize
                // 0.3.
                setArrowSize(1.0 - newValue); // newValue is the height, but we need the inverse of that
                getManager().nodeModified();
            }

            @Override
            public double getValue() {
                return 1.0 - arrowSize;
            }

            @Override
            public double getMin() {
                return 0.0;
            }

            @Override
            public double getMax() {
                return 1.0;
            }
        };
        newList.add(new EdgeHandle(BoundsSide.LEFT, arrowSizeModel, this));
        return newList;
    }

    @Override
    protected void uninstallCustomEditors() {
        // Do nothing
    }

    @Override
    public Icon getIcon() {
        if (icon == null) {
            // Loaded relative to BlockArrowNode's class, which is in this same package.
            icon = new ImageIcon(BlockArrowNode.class.getResource("resources/downBlockArrow.png"));
        }
        return icon;
    }
}
