// Stand-in for Aspose.Cells, a commercial library that no registry serves: only the members this project
// calls. It holds no spreadsheet engine: loading a document throws, and every licence is refused.
package com.aspose.cells;

import java.io.InputStream;

public class Workbook {
	public Workbook(String fileName, LoadOptions loadOptions) throws Exception {
		throw new UnsupportedOperationException("Aspose.Cells stand-in: no spreadsheet engine");
	}

	public Workbook(InputStream stream, LoadOptions loadOptions) throws Exception {
		throw new UnsupportedOperationException("Aspose.Cells stand-in: no spreadsheet engine");
	}

	public WorksheetCollection getWorksheets() {
		throw new UnsupportedOperationException();
	}

	public void save(String fileName, PdfSaveOptions saveOptions) throws Exception {
		throw new UnsupportedOperationException();
	}
}
