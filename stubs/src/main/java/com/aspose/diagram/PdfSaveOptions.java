// Stand-in for Aspose.Diagram, a commercial library that no registry serves: only the members this project
// calls. It holds no drawing engine: loading a document throws, and every licence is refused.
package com.aspose.diagram;

public class PdfSaveOptions {
	private int saveFormat, compliance, pageIndex, pageCount;

	public void setSaveFormat(int saveFormat) {
		this.saveFormat = saveFormat;
	}

	public void setCompliance(int compliance) {
		this.compliance = compliance;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
