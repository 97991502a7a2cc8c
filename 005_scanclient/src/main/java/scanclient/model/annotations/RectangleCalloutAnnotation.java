/*
 * Extends the filled shape with four callout values, which the copy constructor copies and the
 * property-map methods save and load under their own keys. The class sets no range or order on the
 * values and only stores them. createNode passes the whole annotation to the factory's callout
 * method to be drawn.
 */
package scanclient.model.annotations;

import java.util.HashMap;

/**
 * Class to represent a rectangular callout annotation that is
 * rendered on top of a document.
 * 
 */
public class RectangleCalloutAnnotation extends FilledShape 
{
	
	


	private double calloutLow, calloutHigh, calloutTip, calloutSidePos;
	
	public RectangleCalloutAnnotation() {}

	public RectangleCalloutAnnotation( RectangleCalloutAnnotation other ) {
		super(other);
		calloutLow = other.calloutLow;
		calloutHigh = other.calloutHigh;
		calloutTip = other.calloutTip;
		calloutSidePos = other.calloutSidePos;
	}
	
	public double getCalloutLow() { return calloutLow; }
	public void setCalloutLow(double calloutLow) { this.calloutLow = calloutLow; }

	public double getCalloutHigh() { return calloutHigh; }
	public void setCalloutHigh(double calloutHigh) { this.calloutHigh = calloutHigh; }

	public double getCalloutTip() { return calloutTip; }
	public void setCalloutTip(double calloutTip) { this.calloutTip = calloutTip; }
	
	public double getCalloutSidePos() { return calloutSidePos; }
	public void setCalloutSidePos(double calloutSidePos) { this.calloutSidePos = calloutSidePos; }

	public Object createNode(IAnnotationNodeFactory factory) {
		return factory.createRectangleCallout(this);
	}


	
	

	//Properties persistence
	
	public static String CALLOUT_LOW_PROPERTY_NAME = "calloutLow",
						 CALLOUT_HIGH_PROPERTY_NAME = "calloutHigh",
						 CALLOUT_TIP_PROPERTY_NAME = "calloutTip",
						 CALLOUT_SIDE_POS_PROPERTY_NAME = "calloutSidePos";
	
	/**
	 * Every key must be present: a missing one throws on unboxing before super.fromPropertiesMap
	 * runs, which leaves the object partly filled. The Number cast reads any numeric box, so
	 * values saved as Float or Integer still load.
	 */
	protected void fromPropertiesMap(HashMap map) {
		calloutLow =((Number)map.get(CALLOUT_LOW_PROPERTY_NAME)).doubleValue();
		calloutHigh =((Number)map.get(CALLOUT_HIGH_PROPERTY_NAME)).doubleValue();
		calloutTip =((Number)map.get(CALLOUT_TIP_PROPERTY_NAME)).doubleValue();
		calloutSidePos =((Number)map.get(CALLOUT_SIDE_POS_PROPERTY_NAME)).doubleValue();

		super.fromPropertiesMap(map);
	}
	
	/**
	 * Each field is autoboxed as a Double under its own key before the superclass adds its
	 * entries.
	 */
	protected void toPropertiesMap(HashMap map) {
		map.put(CALLOUT_LOW_PROPERTY_NAME, calloutLow);
		map.put(CALLOUT_HIGH_PROPERTY_NAME, calloutHigh);
		map.put(CALLOUT_TIP_PROPERTY_NAME, calloutTip);
		map.put(CALLOUT_SIDE_POS_PROPERTY_NAME, calloutSidePos);
		super.toPropertiesMap(map);
	}



	
}
