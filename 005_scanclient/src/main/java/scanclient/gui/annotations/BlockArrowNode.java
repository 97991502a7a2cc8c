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

/**
 * Class for managing block arrow annotation data.
 */
public class BlockArrowNode extends FilledShapeNode
{
	/**
	 * Height of the shaft as a fraction of the node height.
	 */
	private double lineSize;
	/**
	 * Fraction of the inner width at which the head begins.
	 */
	private double arrowSize;
	private Path2D blockArrow;
	private static Icon icon;

	/**
	 * Default constructor.
	 */
	public BlockArrowNode()
	{
		super();
		lineSize = 0.5;
		arrowSize = 0.7;
	}

    @Override
    public Annotation getModel(final AnnotationRenderingContext ctx) {
        BlockArrowAnnotation annot = new BlockArrowAnnotation();
        toModel(annot,ctx);
        return annot;
    }

    @Override
    public void toModel(Annotation annotation, AnnotationRenderingContext ctx)
    {
        if(! (annotation instanceof BlockArrowAnnotation) ) {
            throw new IllegalArgumentException("Expected BlockArrowAnnotation argument");
        }
        BlockArrowAnnotation ba = (BlockArrowAnnotation)annotation;
        super.getModel(ba,ctx);
        ba.setArrowSize((float)arrowSize);
        ba.setLineSize((float)lineSize);
        // Always stored as a right arrow; setBounds only builds right-pointing geometry.
        ba.setName(BlockArrowAnnotation.RIGHT_ARROW);
    }

    @Override
    public AnnotationNode getNewNodeOFsameType() {
        return new BlockArrowNode();
    }

    @Override
    public Rectangle2D getTextBounds() {
        Rectangle2D bounds = getBounds();
        double strokeWidth = getStrokeWidth();
        double textWindowX = bounds.getX() + strokeWidth;
        // For bounds 0,0,100x40, no stroke and the default sizes: x 0, y 10, width 85, height 20.
        double textWindowY = bounds.getY() + strokeWidth + (1-lineSize) * bounds.getHeight()/2;
        double textWindowWidth = bounds.getWidth() - 2*strokeWidth - lineSize*(1-arrowSize)*bounds.getWidth();
        double textWindowHeight = bounds.getHeight() * lineSize - 2* strokeWidth;
        return new Rectangle2D.Double(textWindowX,textWindowY,textWindowWidth,textWindowHeight);
    }

	/**
	 * Obtain data from the model and fill in the layer structures with it.
	 * @param annotation the element to use as the source of the data
	 */
	public void initialize(BlockArrowAnnotation annotation, AnnotationRenderingContext ctx)
	{
		lineSize = annotation.getLineSize();
		arrowSize = annotation.getArrowSize();
		// Sizes are set before the base initialization so any shape rebuilt during it uses the
		// model's values.
		super.initialize( annotation, ctx );
	}

    /**
     * Set the new line size relative to the whole block arrow.
     * @param newLineSize line size to set, relative to the node height
     */
    public void setLineSize(double newLineSize) {
        lineSize = newLineSize;
        invalidatePaint();
        getTextView().invalidate();
        // Re-applying the same bounds runs the override below, which rebuilds the path with the
        // new size.
        setBounds(getBounds());
    }

	/**
	 * Set the new arrow size relative to the whole block arrow.
	 * @param newArrowSize scale size to set, within [0..1]
	 */
	public void setArrowSize(double newArrowSize)
	{
		arrowSize = newArrowSize;
		invalidatePaint();
        getTextView().invalidate();
        setBounds(getBounds());
	}

	/**
	 * Get the current arrow size relative to the whole block arrow.
	 * @return current arrow size, within [0..1]
	 */
	public double getArrowSize()
	{
		return arrowSize;
	}

	/**
	 * Set the bounds for the annotation node.
	 * @param x x-coordinate  of top-left corner of node bounds
	 * @param y y-coordinate  of top-left corner of node bounds
	 * @param w width of node bounds
	 * @param h height of node bounds
	 * @return true if the bounds have actually changed
	 */
	@Override
	public boolean setBounds(double x, double y, double w, double h)
	{
		boolean bounds = super.setBounds( x, y, w, h );
		// Half the stroke is inset on each side so the outline stays inside the bounds.
		double strokeWidth = getStrokeWidth()/(double)2;
		// Fraction of height above and below the shaft; lineSize 0.5 gives 0.25.
		double edgeSize = (1 - lineSize) /2;
		getBlockArrow().reset();
		// Shaft top-left, down, right to the head start, down to the bottom, to the tip at mid
		// height, up to the top, back to the shaft. For 0,0,100x40 with no stroke:
		// (0,10),(0,30),(70,30),(70,40),(100,20),(70,0),(70,10).
		getBlockArrow().moveTo(x + strokeWidth, y + strokeWidth + edgeSize*h);
		getBlockArrow().lineTo(x + strokeWidth, y + (1-edgeSize)*(h-strokeWidth));
		getBlockArrow().lineTo(x + strokeWidth + arrowSize* (w - 2* strokeWidth), y + (1 - edgeSize)*(h-strokeWidth));
		getBlockArrow().lineTo(x + strokeWidth + arrowSize* (w - 2* strokeWidth), y + h -  strokeWidth);
		getBlockArrow().lineTo(x + w - strokeWidth, y + h/(double)2);
		getBlockArrow().lineTo(x + strokeWidth + arrowSize* (w - 2* strokeWidth), y + strokeWidth);
		getBlockArrow().lineTo(x + strokeWidth + arrowSize* (w - 2* strokeWidth), y + strokeWidth + edgeSize*h);
		getBlockArrow().closePath();
		return bounds;
	}

	@Override
	public boolean intersects(Rectangle2D rectangle)
	{
		// Hit testing uses the arrow outline, so the empty corners beside the head do not hit.
		return getBlockArrow().intersects( rectangle );
	}

	@Override
	public Shape getShape()
	{
		return getBlockArrow();
	}

	/**
	 * Obtain instance of block arrow object. If this object has not been created yet,
	 * create a new one.
	 * @return block arrow object
	 */
	private Path2D getBlockArrow()
	{
		if (blockArrow == null)
		{
			blockArrow = new Path2D.Double();
			blockArrow.setWindingRule( Path2D.WIND_EVEN_ODD );
		}
		return blockArrow;
	}

	/**
	 * Provides list of optional handles that can modify this node.
	 * @param view current annotation view
	 * @return list of handles to use for modifying annotation
	 */
	@Override
	protected ArrayList getCustomHandles(PNode view)
	{
		ArrayList handles = new ArrayList();

		IBoundedValueModel line = new IBoundedValueModel()
		{
			public void setValue(double value) 
			{ 
				// The handle value is the inset of the shaft from the top edge, 0 to 0.5; lineSize
				// = 1 - 2v, so 0 gives a full-height shaft and 0.5 none. getValue is the inverse.
				setLineSize(1.0f - 2.0f * (float)value);
                getManager().nodeModified();
			}

			public double getValue() { return 0.5 - lineSize/(double)2; }
			public double getMin() { return 0.0; }
			public double getMax() { return 0.5; }
		};
		handles.add( new EdgeHandle( BoundsSide.LEFT, line, this ) );

		IBoundedValueModel arrow = new IBoundedValueModel()
		{
			public void setValue(double value) 
			{ 
				// The handle value is the arrow size itself, 0 to 1.
				setArrowSize(value);
                getManager().nodeModified();
			}

			public double getValue() { return arrowSize; }
			public double getMin() { return 0.0; }
			public double getMax() { return 1.0; }
		};
		handles.add( new EdgeHandle( BoundsSide.BOTTOM, arrow, this ) );
		return handles;
	}

	/**
	 * Removes custom editors from the node; this node has none.
	 */
	@Override
	protected void uninstallCustomEditors()
	{
	}
    /** Returns the icon for this node type, loaded once. */
    @Override
    public Icon getIcon() {
        if (icon == null) {
            // Shared by all instances; the path is resolved relative to this class's package.
            icon =  new ImageIcon( BlockArrowNode.class.getResource( "resources/block-arrow.png") );
        }
        return icon;
    }

}
