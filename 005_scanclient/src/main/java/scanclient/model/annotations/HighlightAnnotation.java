/*
 * Models a highlight as a polyline of move-to and line-to points instead of a position and size.
 * The inherited extent setters are overridden to do nothing, so geometry changes act on the points
 * through translateBy, rotateWithTransform, toAbsolute and toRelative. getBoundingBox reads the
 * points as fractions of the page, the form toRelative produces, and scales them by the page size.
 * The copy constructor and clone both deep-copy the points.
 */
package scanclient.model.annotations;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.HashMap;

import scanclient.gui.annotations.AnnotationRenderingContext;
import scanclient.model.AbstractUuidEntity;

/**
 * Class to represent a highlighting annotation that
 * is rendered on top of a document.
 * 
 * The highlight is drawn as a thick line which is sometimes
 * drawn over text.
 * 
 */
public class HighlightAnnotation extends StrokedShape
{
	public enum HighlightPathElementType {
		MOVE_TO,
		LINE_TO
	}
	
	/**
	 * One point of the path. The no-argument constructor leaves the type null and both coordinates
	 * at zero.
	 */
	public static class HighlightPathElement implements Serializable
	{
		private HighlightPathElementType type;
		private double xpos, ypos;
		
		public HighlightPathElement( HighlightPathElementType type, double x, double y ) {
			this.type = type;
			this.xpos = x;
			this.ypos = y;
		}
		
		public HighlightPathElement( HighlightPathElement other ) {
			this.type = other.type;
			this.xpos = other.xpos;
			this.ypos = other.ypos;
		}
		
		public HighlightPathElement() {
			
		}
		
		public HighlightPathElementType getType() { return type; }
		
		public double getX() { return xpos; }
		public double getY() { return ypos; }
		
		public void setX( double x ) { xpos = x; }
		public void setY( double y ) { ypos = y; }
		


	}
	
	/**
	 * Shared by reference through setPath, getPath and the property map, so a caller that keeps
	 * the array can change this annotation's points.
	 */
	private HighlightPathElement path[];
	
	public HighlightAnnotation() {}
	
	/**
	 * other must have a path, since its length is read. Each element is copied, so moving one
	 * annotation's points leaves the other's in place.
	 */
	public HighlightAnnotation(HighlightAnnotation other) {
		super( (StrokedShape)other );
		
		path = new HighlightPathElement[ other.path.length ];
		for( int i = 0; i < other.path.length; i++ )
			path[i] = new HighlightPathElement( other.path[i]);
	}
	
	/**
	 * Replaces the clone's path with copies of each element, so the two annotations share no point
	 * objects.
	 */
	public AbstractUuidEntity clone() {
		HighlightAnnotation annotation = (HighlightAnnotation)super.clone();

		annotation.path = new HighlightPathElement[ this.path.length ];
		for( int i = 0; i < this.path.length; i++ )
			annotation.path[i] = new HighlightPathElement( this.path[i]);
		
		return annotation;
	}

	public Object createNode(IAnnotationNodeFactory factory) {
		return factory.createHighlightNode(this);
	}
	
	
	
	
	// Properties Persistence
	
	public static String PATH_PROPERTY_NAME = "path";
	
	protected void fromPropertiesMap(HashMap map) {
		path = (HighlightPathElement[])map.get(PATH_PROPERTY_NAME);
		
		super.fromPropertiesMap(map);
	}
	
	protected void toPropertiesMap(HashMap map) {
		map.put(PATH_PROPERTY_NAME, path);
		
		super.toPropertiesMap(map);
	}
	

	// Measuring extent
	
	/*
	 * Ignored: the extent of a highlight follows its path.
	 */
	public void setPosition(double x, double y) {
	}
	
	/*
	 * Ignored: the extent of a highlight follows its path.
	 */
	public void setSize(double width, double height) {
	}

	/*
	 * Ignored: the extent of a highlight follows its path.
	 */
	public void setWidth(double w) {
	}

	/*
	 * Ignored: the extent of a highlight follows its path.
	 */
	public void setHeight(double h) {
	}

	
	/*
	 * Ignored: the extent of a highlight follows its path.
	 */
	public void setX(double x) {
	}
	
	private transient double offsetX, offsetY;
	
	private void translatePathElementsX()
	{
		for( HighlightPathElement el: path )
		{
			el.setX( el.getX() + offsetX );
		}
	}
	
	public void setY(double y) {
	}
	
	private void translatePathElementsY()
	{
		for( HighlightPathElement el: path )
		{
			el.setY( el.getY() + offsetY );
		}
	}
	
	
	public void setPath( HighlightPathElement[] path )
	{
		this.path = path;
	}
	
	public void translateBy( double x, double y ) {
		for( HighlightPathElement el: path ) {
			el.xpos += x;
			el.ypos += y;
		}
	}
	
	public void rotateWithTransform( AffineTransform transform, double angle ) {
		for( HighlightPathElement el: path ) {
			Point2D pt = transform.transform( new Point2D.Double(el.getX(),el.getY()), null );
			el.setX( pt.getX() );
			el.setY( pt.getY() );
		}
	}
	
	/**
	 * Multiplies every point by the page size, turning fractions into page units: with width 1000,
	 * a point at x 0.25 becomes 250.
	 */
	public void toAbsolute( double width, double height ) {
		for( HighlightPathElement el: path ) {
			double x = el.getX() * width;
			double y = el.getY() * height;
			
			el.setX( x );
			el.setY( y );
		}
	}
	
	/**
	 * Divides the inherited position and size, and then every point, by the page size, undoing
	 * toAbsolute. It calls the super setters because this class's own setters do nothing.
	 */
	public void toRelative( double width, double height ) {
		double current_x = getX()/width;
		double current_y = getY()/height;
		double current_width = getWidth()/width;
		double current_height = getHeight()/height;
		
		super.setPosition( current_x, current_y );
		super.setSize( current_width, current_height );
		
		for( HighlightPathElement el: path ) {
			double x = el.getX() / width;
			double y = el.getY() / height;
			
			el.setX( x );
			el.setY( y );
		}
	}
	
	/**
	 * Scales each point by the page size, takes the minimum and maximum, then pads every side by
	 * half the stroke width in point units. Example: points (0.1,0.2) and (0.3,0.2) on a 1000 by
	 * 800 page, with stroke width 4 and point size 1, give a half-width of 2 and a box at x 98, y
	 * 158 with width 204 and height 4.
	 */
	public Rectangle2D getBoundingBox(AnnotationRenderingContext context) {
		double minx = Double.MAX_VALUE, maxx = -Double.MAX_VALUE;
		double miny = Double.MAX_VALUE, maxy = -Double.MAX_VALUE;
		
		for( HighlightPathElement el: path ) {
			double x = el.xpos*context.getPageWidth();
			double y = el.ypos*context.getPageHeight();
			if( x < minx ) minx = x;
			if( x > maxx ) maxx = x;
			if( y < miny ) miny = y;
			if( y > maxy ) maxy = y;
		}
		
		double linewidth = getStrokeWidth()*context.getPointSize()/2;
		minx -= linewidth;
		miny -= linewidth;
		return new Rectangle2D.Double( minx, miny, maxx+linewidth - minx, maxy+linewidth - miny );
	}

	public HighlightPathElement[] getPath() {
		return path;
	}
	
}
