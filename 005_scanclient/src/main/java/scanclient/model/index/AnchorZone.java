/*
 * Defines a feature zone used as an anchor, with a minimum match confidence that defaults to 0.9
 * and a search area that defaults to 30 by 30. Each constructor runs the base constructor first
 * and then sets minConfidence, so the value given here always replaces the base one.
 * equalsWithFeatureZone adds the two search sizes to the base comparison.
 */
package scanclient.model.index;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

public class AnchorZone extends FeatureZone implements Cloneable {
	
	public final static float DEF_MIN_ANCHORZONE_CONFIDENCE = 0.9f; 
	
	public int searchZoneWidth = 30;
	public int searchZoneHeight = 30;

	/**
	* Constructor with no parameters
	* */
	public AnchorZone() {
		super();
		// Assigned after super(), so it replaces any confidence the base constructor set.
		this.minConfidence = DEF_MIN_ANCHORZONE_CONFIDENCE;
	}
	
	/**
	 * Constructor
	 * */
	public AnchorZone(Rectangle2D rect, float minConfidence) {
		super();
		this.minConfidence = minConfidence;
		// The zone rectangle is built straight from the given Rectangle2D, with no page scaling.
		rectD = new RectD(rect);
	}
	
	/**
	 * Constructor; the two sizes are passed on to setRect
	 * */
	public AnchorZone(Rectangle rectangle, 
			int searchZoneWidth, int searchZoneHeight, float minConfidence) {
		super();
		this.minConfidence = minConfidence;
		// The two size arguments go only to setRect; searchZoneWidth and searchZoneHeight keep
		// their 30 defaults.
		setRect(rectangle, searchZoneWidth, searchZoneHeight);
	}

	@Override
	protected Color getDefaultBackColor() {
		return new Color(80, 229, 235);
	}
	
	@Override
	public boolean equalsWithFeatureZone(FeatureZone obj) {
		if (this == obj)
			return true;
		// The base check runs first, so the cast below only happens once the base fields already
		// match.
		if (!super.equalsWithFeatureZone(obj)) {
			return false;
		}
		AnchorZone other = (AnchorZone) obj;
		if (searchZoneWidth != other.searchZoneWidth)
			return false;
		if (searchZoneHeight != other.searchZoneHeight)
			return false;
		return true;
	}

	public int getSearchZoneWidth() {
		return searchZoneWidth;
	}

	public void setSearchZoneWidth(int searchZoneWidth) {
		this.searchZoneWidth = searchZoneWidth;
	}

	public int getSearchZoneHeight() {
		return searchZoneHeight;
	}

	public void setSearchZoneHeight(int searchZoneHeight) {
		this.searchZoneHeight = searchZoneHeight;
	} 
		
}
