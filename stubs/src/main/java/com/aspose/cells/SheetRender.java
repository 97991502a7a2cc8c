// Stand-in for Aspose.Cells, a commercial library that no registry serves: only the members this project
// calls. It holds no spreadsheet engine: loading a document throws, and every licence is refused.
package com.aspose.cells;

import java.awt.Graphics2D;

public class SheetRender {
	public SheetRender(Worksheet worksheet, ImageOrPrintOptions options) throws Exception {
		throw new UnsupportedOperationException("Aspose.Cells stand-in: no spreadsheet engine");
	}

	public int getPageCount() {
		throw new UnsupportedOperationException();
	}

	public float[] getPageSize(int pageIndex) {
		throw new UnsupportedOperationException();
	}

	public void toImage(int pageIndex, Graphics2D graphics) {
		throw new UnsupportedOperationException();
	}
}
