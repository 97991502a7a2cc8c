// Stand-in for Aspose.Cells, a commercial library that no registry serves: only the members this project
// calls. It holds no spreadsheet engine: loading a document throws, and every licence is refused.
package com.aspose.cells;

public class PdfSaveOptions {
	private final int saveFormat;
	private int compliance, pageIndex, pageCount;

	public PdfSaveOptions(int saveFormat) {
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
