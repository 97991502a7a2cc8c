// Stand-in for Aspose.Diagram, a commercial library that no registry serves: only the members this project
// calls. It holds no drawing engine: loading a document throws, and every licence is refused.
package com.aspose.diagram;

public class ImageSaveOptions {
	private final int saveFormat;
	private float resolution;
	private int pageIndex, pageCount;

	public ImageSaveOptions(int saveFormat) {
		this.saveFormat = saveFormat;
	}

	public void setResolution(float resolution) {
		this.resolution = resolution;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
