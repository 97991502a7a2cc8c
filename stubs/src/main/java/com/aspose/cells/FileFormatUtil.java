// Stand-in for Aspose.Cells, a commercial library that no registry serves: only the members this project
// calls. It holds no spreadsheet engine: loading a document throws, and every licence is refused.
package com.aspose.cells;

import java.io.InputStream;

public class FileFormatUtil {
	public static FileFormatInfo detectFileFormat(InputStream stream) throws Exception {
		throw new UnsupportedOperationException("Aspose.Cells stand-in: no spreadsheet engine");
	}

	public static FileFormatInfo detectFileFormat(String fileName) throws Exception {
		throw new UnsupportedOperationException("Aspose.Cells stand-in: no spreadsheet engine");
	}
}
