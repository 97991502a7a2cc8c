// Stand-in for Aspose.Words, a commercial library that no registry serves: only the members this project
// calls. It holds no Word engine: loading a document throws, and every licence is refused.
package com.aspose.words;

public class PageSetup {
	private int paperSize, orientation;

	public void setPaperSize(int paperSize) {
		this.paperSize = paperSize;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
}
