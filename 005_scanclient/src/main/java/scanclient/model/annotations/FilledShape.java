/*
 * Base for shapes with both a fill and an outline: it stores their colour, opacity and width
 * values, copies them for subclass copy constructors, and moves them to and from the property map.
 * When isRedaction() is true, the getters answer with the redaction colour, full opacity and zero
 * outline width, but the stored fields are left unchanged. Persistence reads and writes those
 * fields directly, so once isRedaction() turns false the getters return the stored look again.
 */
package scanclient.model.annotations;

import java.util.HashMap;

/**
 * Abstract base class for filled and stroked shapes that can be
 * rendered on top of a document.
 * 
 */
public abstract class FilledShape extends Annotation 
{
	private int fillColor;
	private float 	fillOpacity;
	
	private int outlineColor;
	private float outlineOpacity;
	private double outlineWidth;
	
	public FilledShape() {}
		
	protected FilledShape(FilledShape other) {
		super(other);
		
		fillColor = other.fillColor;
		fillOpacity = other.fillOpacity;
		
		outlineColor = other.outlineColor;
		outlineOpacity = other.outlineOpacity;
		outlineWidth = other.outlineWidth;
	}
	
	public void setFillColor(int colorint) { this.fillColor = colorint; }
	public int getFillColor() {
		if( isRedaction()) return REDACTION_COLOR;
		return fillColor; 
	}
	
	public void setFillOpacity(float fillOpacity) { this.fillOpacity = fillOpacity; }
	public float getFillOpacity() { 
		if( isRedaction()) return 1.f;
		return fillOpacity; 
	}
	
	public void setOutlineColor(int strokecolorint ) { this.outlineColor = strokecolorint; }
	public int getOutlineColor() { 
		if( isRedaction()) return REDACTION_COLOR;
		return outlineColor; 
	}
	
	public void setOutlineOpacity( float strokeOpacity ) { outlineOpacity = strokeOpacity; }
	public float getOutlineOpacity() { 
		if( isRedaction()) return 1.f;
		return outlineOpacity; 
	}
	
	
	public void setOutlineWidth( double stokeWidth ) { outlineWidth = stokeWidth; }
	public double getOutlineWidth() { 
		if( isRedaction()) return 0.;
		return outlineWidth; 
	}

	
	//Properties persistence
	
	public static String         FILL_COLOR_PROPERTY_NAME = "fillColor",
								 FILL_OPACITY_PROPERTY_NAME = "fillOpacity",
								 OUTLINE_COLOR_PROPERTY_NAME = "outlineColor",
								 OUTLINE_OPACITY_PROPERTY_NAME = "outlineOpacity",
								 OUTLINE_WIDTH_PROPERTY_NAME = "outlineWidth";
	
	/**
	 * Colour and opacity use exact Integer and Float casts, which match what toPropertiesMap
	 * boxes. A missing key, or a Double stored for an opacity, throws here. The width goes through
	 * Number, so any numeric box works.
	 */
	protected void fromPropertiesMap( HashMap map ) {
		fillColor = (Integer)map.get(FILL_COLOR_PROPERTY_NAME);
		fillOpacity = (Float)map.get(FILL_OPACITY_PROPERTY_NAME);
		
		outlineColor = (Integer)map.get(OUTLINE_COLOR_PROPERTY_NAME);
		outlineOpacity = (Float)map.get(OUTLINE_OPACITY_PROPERTY_NAME);
		outlineWidth = ((Number)map.get(OUTLINE_WIDTH_PROPERTY_NAME)).doubleValue();
		
		super.fromPropertiesMap(map);
	}
	
	protected void toPropertiesMap( HashMap map ) {
		map.put(FILL_COLOR_PROPERTY_NAME, fillColor);
		map.put(FILL_OPACITY_PROPERTY_NAME, fillOpacity);
		
		map.put(OUTLINE_COLOR_PROPERTY_NAME, outlineColor);
		map.put(OUTLINE_OPACITY_PROPERTY_NAME, outlineOpacity);
		map.put(OUTLINE_WIDTH_PROPERTY_NAME, outlineWidth);
		
		super.toPropertiesMap(map);
	}

}
