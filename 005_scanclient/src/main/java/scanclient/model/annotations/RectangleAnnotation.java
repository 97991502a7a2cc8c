package scanclient.model.annotations;

import java.util.HashMap;

/**
 * Class to represent a rectangular or rectangle-like annotation 
 * that is rendered on top of a document.
 * 
 */
public class RectangleAnnotation extends FilledShape 
{
	public static String TEXT_BOX = "Text Box";

	private double arcRadius;
	
	public RectangleAnnotation() {}
	
	public RectangleAnnotation(RectangleAnnotation other) {
		super(other);
		
		arcRadius = other.arcRadius;
	}
	
	public void setArcRadius(double r) { arcRadius = r; }
	/**
	 * Redactions report 0, but the stored radius is kept and still persisted.
	 */
	public double getArcRadius() { 
		if( isRedaction()) return 0.;
		return arcRadius;
	}

	public Object createNode(IAnnotationNodeFactory factory) {
		return factory.createRectangleNode(this);
	}
	
	
	
	
	// Properties Persistence
	
	public static String ARC_RADIUS_PROPERTY_NAME = "arcRadius";

	/**
	 * The key must hold a Number; a missing one throws NullPointerException.
	 */
	protected void fromPropertiesMap(HashMap map) {
		arcRadius = ((Number)map.get(ARC_RADIUS_PROPERTY_NAME)).doubleValue();
		super.fromPropertiesMap(map);
	}
	
	protected void toPropertiesMap(HashMap map) {
		map.put(ARC_RADIUS_PROPERTY_NAME, arcRadius);
		super.toPropertiesMap(map);
	}

	/*
	 * A rectangle is a redaction when it carries the redaction name.
	 */
	public boolean isRedaction() {
		// Redaction status depends only on the name, so renaming a rectangle switches the
		// FilledShape color overrides on or off.
		return REDACTION.equals( getName() );
	}


}
