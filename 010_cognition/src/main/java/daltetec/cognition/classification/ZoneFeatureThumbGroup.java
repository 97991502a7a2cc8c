/*
 * Describes a zone-based training group: one feature rectangle per zone, plus the original DPI and
 * the source file name.
 */
package daltetec.cognition.classification;

import java.awt.geom.Rectangle2D;

import daltetec.model.cognition.FeatureRect;

public class ZoneFeatureThumbGroup extends FeatureThumbGroup {

	private FeatureRect [] featureRects;
	public String sourceFilename;
	
	private ZoneFeatureThumbGroup() {

	}

	public ZoneFeatureThumbGroup(Rectangle2D[] bounds, double origDpix, double origDpiy) {
		// Requires a positive DPI on both axes. The array gets one slot per bound and stays empty
		// until setFeatureRects fills it.
		if (origDpix <= 0d || origDpiy <= 0d) {
			throw new IllegalArgumentException("Missing dpi for zone based visual classification");
		}
		this.origDpiX = origDpix;
		this.origDpiY = origDpiy;
		featureRects = new FeatureRect[bounds.length];
	}

	public FeatureRect[] getFeatureRects() {
		return featureRects;
	}

	public void setFeatureRects(FeatureRect[] featureRects) {
		this.featureRects = featureRects;
	}

	public String getSourceFilename() {
		return sourceFilename;
	}

	public void setSourceFilename(String sourceFilename) {
		this.sourceFilename = sourceFilename;
	}
}
