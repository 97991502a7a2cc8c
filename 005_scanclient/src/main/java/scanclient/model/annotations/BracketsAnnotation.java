/*
 * Adds a tip position and an arc radius to the stroke settings of StrokedShape. The copy
 * constructor copies both values, and the property-map methods save and load them. createNode lets
 * the factory build the bracket's node.
 */
package scanclient.model.annotations;

import java.util.HashMap;

/**
 * Class to represent a bracket or brace annotation that is rendered on
 * top of a document.
 * 
 */
public class BracketsAnnotation extends StrokedShape 
{
	private double tipPosition;
	private double arcRadius;
	
	public BracketsAnnotation() {}
	
	public BracketsAnnotation(BracketsAnnotation other) {
		super(other);
		
		this.tipPosition = other.tipPosition;
		this.arcRadius = other.arcRadius;
	}
	
	public void setTipPosition( double tp ) { tipPosition = tp; }
	public double getTipPosition() { return tipPosition; }
	
	public void setArcRadius( double ar ) { arcRadius = ar; }
	public double getArcRadius() { return arcRadius; }

	public Object createNode(IAnnotationNodeFactory factory) {
		return factory.createBracketsNode(this);
	}




	//Properties persistence
	
	
	public static String 
		ARC_RADIUS_PROPERTY_NAME = "arcRadius",
		TIP_POSITION_PROPERTY_NAME = "tipPosition";
	
	/**
	 * Both keys must be present. The Number cast reads Double or any other numeric box. This
	 * class's keys are read before the superclass's.
	 */
	protected void fromPropertiesMap(HashMap map) {
		arcRadius = ((Number)map.get(ARC_RADIUS_PROPERTY_NAME)).doubleValue();
		tipPosition = ((Number)map.get(TIP_POSITION_PROPERTY_NAME)).doubleValue();
		super.fromPropertiesMap(map);
	}
	
	protected void toPropertiesMap(HashMap map) {
		map.put(ARC_RADIUS_PROPERTY_NAME, arcRadius);
		map.put(TIP_POSITION_PROPERTY_NAME, tipPosition);
		super.toPropertiesMap(map);
	}
	
	
}
