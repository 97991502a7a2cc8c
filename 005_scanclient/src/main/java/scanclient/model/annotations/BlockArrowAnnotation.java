/*
 * Holds the two size values of a block arrow on top of the fill and outline settings it inherits.
 * The copy constructor copies both values, and the property-map methods save and load them.
 * Drawing is left to the factory: createNode hands this object to the factory's block-arrow method
 * and returns what that method builds.
 */
package scanclient.model.annotations;

import java.util.HashMap;

/**
 * Class to represent a block arrow annotation that is rendered on
 * top of a document.
 * 
 */
public class BlockArrowAnnotation extends FilledShape 
{
	public static String LEFT_ARROW = "Left Arrow";
	public static String UP_ARROW = "Up Arrow";
	public static String RIGHT_ARROW = "Right Arrow";
	public static String DOWN_ARROW = "Down Arrow";

	private double arrowSize;
	private double lineSize;
	
	public BlockArrowAnnotation() {}
	
	public BlockArrowAnnotation(BlockArrowAnnotation other) {
		super(other);
		
		arrowSize = other.arrowSize;
		lineSize  = other.lineSize;
	}
	
	
	
	public void setArrowSize( double as ) { arrowSize = as; }
	public double getArrowSize() { return arrowSize; }
	
	public void setLineSize( double ls ) { lineSize = ls; }
	public double getLineSize() { return lineSize; }


	public Object createNode(IAnnotationNodeFactory factory) {
		return factory.createBlockArrowNode(this);
	}




	//Properties persistence
	
	public static String 
		LINE_SIZE_PROPERTY_NAME = "lineSize",
		ARROW_SIZE_PROPERTY_NAME = "arrowSize";
	
	/**
	 * Reads this class's keys before passing the map up. Both keys must be present, because
	 * unboxing a missing value throws. The Number cast accepts Double or any other numeric box.
	 */
	protected void fromPropertiesMap(HashMap map) {
		arrowSize = ((Number)map.get(ARROW_SIZE_PROPERTY_NAME)).doubleValue();
		lineSize = ((Number)map.get(LINE_SIZE_PROPERTY_NAME)).doubleValue();
		
		super.fromPropertiesMap(map);
	}
	
	protected void toPropertiesMap(HashMap map) {
		map.put(LINE_SIZE_PROPERTY_NAME, lineSize);
		map.put(ARROW_SIZE_PROPERTY_NAME, arrowSize);
		super.toPropertiesMap(map);
	}


}
