/*
 * Base for outline-only shapes, holding a stroke colour, opacity and width; subclasses chain to
 * its copy constructor and to both property-map methods. Unlike FilledShape, its getters return
 * the stored values with no redaction override.
 */
package scanclient.model.annotations;

import java.util.HashMap;

/**
 * Abstract base class for stroked shapes that can be
 * rendered on top of a document.
 * 
 */
public abstract class StrokedShape extends Annotation 
{
	private int strokeColor;
	private float strokeOpacity;
	private double strokeWidth;

	public StrokedShape() {}
	
	protected StrokedShape(StrokedShape other) {
		super(other);
		
		strokeColor = other.strokeColor;
		strokeOpacity = other.strokeOpacity;
		strokeWidth = other.strokeWidth;
	}
	
	
	
	
	public void setStrokeColor(int strokeColor) { this.strokeColor = strokeColor; }
	public int getStrokeColor() { return strokeColor; }
	
	public void setStrokeOpacity(float strokeOpacity) { this.strokeOpacity = strokeOpacity; }
	public float getStrokeOpacity() { return strokeOpacity; }
	
	public void setStrokeWidth(double strokeWidth) { this.strokeWidth = strokeWidth; }
	public double getStrokeWidth() { return strokeWidth; }
	
	//Properties persistence
	
	public static String STROKE_COLOR_PROPERTY_NAME = "strokeColor",
						 STROKE_OPACITY_PROPERTY_NAME = "strokeOpacity",
						 STROKE_WIDTH_PROPERTY_NAME = "strokeWidth";
	
	
	
	/**
	 * This class's keys go in before the superclass's, the same order used when loading.
	 */
	protected void toPropertiesMap( HashMap map ) {
		map.put(STROKE_COLOR_PROPERTY_NAME, strokeColor);
		map.put(STROKE_OPACITY_PROPERTY_NAME, strokeOpacity);
		map.put(STROKE_WIDTH_PROPERTY_NAME, strokeWidth);
		
		super.toPropertiesMap(map);
	}
	
	/**
	 * Colour and opacity use exact Integer and Float casts, which match how toPropertiesMap boxes
	 * them; a missing key or a different box type throws. The width goes through Number, so any
	 * numeric box works.
	 */
	protected void fromPropertiesMap( HashMap map ) {
		strokeColor = (Integer)map.get(STROKE_COLOR_PROPERTY_NAME);
		strokeOpacity = (Float)map.get(STROKE_OPACITY_PROPERTY_NAME);
		strokeWidth = ((Number)map.get(STROKE_WIDTH_PROPERTY_NAME)).doubleValue();
		
		super.fromPropertiesMap(map);
	}

}
