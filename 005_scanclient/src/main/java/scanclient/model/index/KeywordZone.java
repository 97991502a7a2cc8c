package scanclient.model.index;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

import scanclient.util.GUtil;

/**
 * Represents a keyword zone.<br>
 * @see Zone
 * @see FeatureZone
 */
public class KeywordZone extends FeatureZone implements Cloneable {
	
	public static final float DEF_MIN_KEYWORD_CONFIDENCE = 0.9f;
	/**
	 * Pattern to match the keyword.
	 */
	public String pattern = "";
	
	/**
	 * The type of matching to find the keyword
	 */
	public MatchType matchType = MatchType.EXACT;
	
	/** Whether search is case sensitive */
	public boolean caseSensitive = false;
	
	/** Whether search for whole word */
	public boolean wholeWord = false;
	
	/**
	 * Creates a new empty keyword zone.
	 */
	public KeywordZone() {
		// The minimum confidence starts at 1.
		minConfidence = 1f;
	}
	
	@Override
	protected Color getDefaultBackColor() {
		return new Color(0xeda864);
	}
	
	/**
	 * Creates a new keyword zone with the specified parameters.
	 * @param rect rectangle of the zone
	 * @param pattern pattern to match the keyword
	 * @param matchType the type of matching
	 * @param confidence minimal matching confidence
	 */
	public KeywordZone(Rectangle2D rect,  String pattern,  MatchType matchType,  float confidence) {
		minConfidence = 1f;
		this.pattern = pattern;
		this.matchType = matchType;
		// The given confidence replaces the default of 1 set just above.
		this.minConfidence = confidence;
		rectD = new RectD(rect);
	}
	
	@Override
	public boolean equalsWithFeatureZone(FeatureZone featureZone) {
		// The same instance skips the field comparisons.
		if (this == featureZone)
			return true;
		
		if (!super.equalsWithFeatureZone(featureZone))
			return false;
		
		// The cast assumes a KeywordZone. Any other FeatureZone that passes the base comparison
		// throws ClassCastException here.
		final KeywordZone o = (KeywordZone) featureZone;
		
		if (!GUtil.objectEquals(pattern, o.pattern))
			return false;
		
		if (!GUtil.objectEquals(matchType, o.matchType))
			return false;
		
		if (!GUtil.objectEquals(caseSensitive, o.caseSensitive))
			return false;
		
		if (!GUtil.objectEquals(wholeWord, o.wholeWord))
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
