/*
 * Defines a barcode feature zone that holds a text pattern plus case, whole-word and match-type
 * options. Its minimum confidence defaults to 1. A constructor argument replaces that default
 * after the base constructor has run. equalsWithFeatureZone compares these four options on top of
 * the base fields.
 */
package scanclient.model.index;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import scanclient.util.GUtil;

public class BarcodeZone extends FeatureZone implements Cloneable {
	/**
	 * An empty string by default, so a new zone has a pattern that is never null.
	 */
	String pattern = "";

	public boolean caseSensitive = false;
	public boolean wholeWord = false;
	/**
	 * Exact matching is the default.
	 */
	public MatchType matchType = MatchType.EXACT;

	/**
	 * Constructor
	 * */
	public BarcodeZone() {
		super();
		this.minConfidence = 1;
	}
	
	/**
	 * Constructor
	 * */
	public BarcodeZone(Rectangle2D rect, float minRegionConfidence) {
		super();
		this.minConfidence = 1;
		// This replaces the 1 written on the line above.
		this.minConfidence = minRegionConfidence;
		rectD = new RectD(rect);
	}
	
	/**
	 *  Constructor
	 * */
	public BarcodeZone(Rectangle rectangle, 
			int pageWidth, int pageHeight,
			float minRegionConfidence) {
		super();
		this.minConfidence = 1;
		this.minConfidence = minRegionConfidence;
		// The page size is passed to setRect together with the rectangle.
		setRect(rectangle, pageWidth, pageHeight);
	}
	
	@Override
	protected Color getDefaultBackColor() {
		return new Color(185, 209, 75);			
	}
	
	@Override
	public boolean equalsWithFeatureZone(FeatureZone obj) {
		if (this == obj)
			return true;
		// The base comparison runs before the cast, so the cast is only reached once the base
		// fields match.
		if (!super.equalsWithFeatureZone(obj)) {
			return false;
		}
		BarcodeZone other = (BarcodeZone) obj;
		if (!GUtil.objectEquals(pattern, other.pattern))
			return false;
		if (caseSensitive != other.caseSensitive)
			return false;
		if (wholeWord != other.wholeWord)
			return false;
		if (!GUtil.objectEquals(matchType, other.matchType))
			return false;
		return true;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public MatchType getMatchType() {
		return matchType;
	}

	public void setMatchType(MatchType matchType) {
		this.matchType = matchType;
	}
	

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public boolean isWholeWord() {
		return wholeWord;
	}

	public void setWholeWord(boolean wholeWord) {
		this.wholeWord = wholeWord;
	}
	
}
