// Stand-in for Aspose.Words, a commercial library that no registry serves: only the members this project
// calls. It holds no Word engine: loading a document throws, and every licence is refused.
package com.aspose.words;

import java.awt.Dimension;

/** A page's size in points. */
public class PageInfo {
	private final float widthInPoints, heightInPoints;

	PageInfo(float widthInPoints, float heightInPoints) {
		this.widthInPoints = widthInPoints;
		this.heightInPoints = heightInPoints;
	}

	public float getWidthInPoints() {
		return widthInPoints;
	}

	public float getHeightInPoints() {
		return heightInPoints;
	}

	public Dimension getSizeInPixels(float scale, float dpi) {
		return new Dimension(Math.round(widthInPoints * scale * dpi / 72), Math.round(heightInPoints * scale * dpi / 72));
	}
}
