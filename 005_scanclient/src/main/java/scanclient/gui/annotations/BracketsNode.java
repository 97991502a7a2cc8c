package scanclient.gui.annotations;

import edu.umd.cs.piccolo.PNode;

import java.awt.BasicStroke;
import java.awt.Stroke;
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
import scanclient.model.annotations.BracketsAnnotation;

/**
 * Class managing bracket annotation.
 */
public class BracketsNode extends StrokedShapeNode
{
	private Path2D bracket;
	/**
	 * Arc radius and tip position are fractions of the node width.
	 */
	private double arcRadius;
	private double tipLocation;
	private static Icon icon;

	public BracketsNode()
	{
		super();
		arcRadius = 0.1;
		tipLocation = 0.5;
	}

    @Override
    public Annotation getModel(final AnnotationRenderingContext ctx) {
        BracketsAnnotation annot = new BracketsAnnotation();
        toModel(annot,ctx);
        return annot;
    }

    @Override
    public void toModel(Annotation annotation, AnnotationRenderingContext ctx) {
        if(! (annotation instanceof BracketsAnnotation) ) {
            throw new IllegalArgumentException("Expected BarcketsAnnotation argument");
        }
        BracketsAnnotation bracket = (BracketsAnnotation)annotation;
        // The inherited overload fills the base annotation fields first.
        getModel(bracket,ctx);
        bracket.setArcRadius((float)arcRadius);
        bracket.setTipPosition((float)tipLocation);
    }

    @Override
    public AnnotationNode getNewNodeOFsameType() {
        return new BracketsNode();
    }

    @Override
    public Rectangle2D getTextBounds() {
        // brackets have no text inside
        return new Rectangle2D.Double();
    }


    /**
	 * Obtain data from the model and fill in the layer structures with it.
	 * @param annotation the element to use as the source of the data
	 */
	public void initialize(BracketsAnnotation annotation, AnnotationRenderingContext ctx)
	{
		arcRadius = annotation.getArcRadius();
		tipLocation = annotation.getTipPosition();
		super.initialize( annotation, ctx );
	}

	/**
	 * Set the curvature radius of arc.
	 * @param radius amount of curvature
	 */
	public void setArc(double radius)
	{
		// Distance from the tip to the nearer side; the radius is clamped so 2*radius fits in it.
		// Tip 0.3 with radius 0.2 gives 0.15; a negative radius gives 0.
		double arcLimit = tipLocation < 0.5 ? tipLocation : 1 - tipLocation;
		if (radius < 0.0)
		{
			arcRadius = 0.0;
		}
		else if ((2 * radius) > arcLimit)
		{
			arcRadius = arcLimit/(double)2;
		}
		else
		{
			arcRadius = radius;
		}
		invalidatePaint();
		this.setBounds(getBounds());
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
		double strokeWidth = getStrokeWidth()/(double)2;
		getBracket().reset();
		// Safe to use the field directly only because getBracket above created it.
		bracket.moveTo(x + strokeWidth, y);
		// Brace from top-left down to mid height, along to the tip at the bottom, back up, and out
		// to top-right. For 0,0,100x20 with no stroke: (0,0), (10,10), (40,10), tip (50,20),
		// (60,10), (90,10), (100,0).
		bracket.curveTo(x + strokeWidth, y + h/(double)2,
						x + strokeWidth + w*arcRadius, y + h/(double)2,
						x + strokeWidth + w*arcRadius, y + h/(double)2);
		bracket.lineTo(x + tipLocation*w - w*arcRadius, y + h/(double)2);
		bracket.curveTo(x + tipLocation*w, y + h/(double)2,
						x + tipLocation*w, y + h, x + tipLocation*w, y + h - strokeWidth);
		bracket.curveTo(x + tipLocation*w, y + h/(double)2,
						x + tipLocation*w + arcRadius*w, y + h/(double)2,
						x + tipLocation*w + arcRadius*w, y + h/(double)2);
		bracket.lineTo(x + w - strokeWidth - w*arcRadius, y + h/(double)2);
		bracket.curveTo(x + w - strokeWidth, y + h/(double)2,
						x + w - strokeWidth, y, x + w - strokeWidth, y);
		return bounds;
	}

	@Override
	public boolean intersects(Rectangle2D rectangle)
	{
		return super.intersects( rectangle );
	}

	/**
	 * Get underlying node's shape.
	 * @return node's shape
	 */
	@Override
	public Path2D getPath()
	{
		return getBracket();
	}

	/**
	 * Obtain stroke object for current annotation type. 
	 * @param strokeWidth width of the required stroke
	 * @return Stroke object 
	 */
	@Override
	public Stroke getStroke(float strokeWidth)
	{
		// Butt caps end the stroke exactly at both path ends.
		return new BasicStroke( strokeWidth,
								BasicStroke.CAP_BUTT,
								BasicStroke.JOIN_ROUND);
	}

	/**
	 * Obtain instance of bracket path. If one has not been created yet, create a new instance.
	 * @return bracket path object
	 */
	private Path2D getBracket()
	{
		if (bracket == null)
		{
			bracket = new Path2D.Double();
		}
		return bracket;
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

		IBoundedValueModel tipModel = new IBoundedValueModel()
		{
			public void setValue(double value) 
			{
				// Not clamped here; the handle keeps the tip between 2*arcRadius and
				// 1-2*arcRadius, matching the limit in setArc.
				tipLocation = value;
				invalidatePaint();
				setBounds(getBounds());
                getManager().nodeModified();
			}

			public double getValue() { return tipLocation; }
			public double getMin() { return 2* arcRadius; }
			public double getMax() { return 1 - 2*arcRadius; }
		};
		EdgeHandle tip = new EdgeHandle(BoundsSide.BOTTOM, tipModel, this);

		GenericHandleModel archModel = new GenericHandleModel()
		{
			public void setPoint(Point2D pt)
			{
				// The handle x becomes a fraction of the width; setArc applies the clamping.
				setArc((pt.getX() - getBoundsReference().x)/
					   getBoundsReference().width);
                getManager().nodeModified();
			}

			public double locateY() 
			{
				return getBoundsReference().y + getBoundsReference().height/(double)2;
			}

			public double locateX()
			{
				// The handle sits where the left curve meets the straight segment.
				return getBoundsReference().x + arcRadius*getBoundsReference().width;
			}
		};
		GenericHandle arch = new GenericHandle(archModel);

		handles.add(tip);
		handles.add(arch);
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
            icon =  new ImageIcon( BracketsNode.class.getResource( "resources/bracket.png" ) );
        }
        return icon;
    }

}
