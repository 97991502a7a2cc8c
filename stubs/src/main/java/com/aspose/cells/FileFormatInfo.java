// Stand-in for Aspose.Cells, a commercial library that no registry serves: only the members this project
// calls. It holds no spreadsheet engine: loading a document throws, and every licence is refused.
package com.aspose.cells;

public class FileFormatInfo {
	private final int loadFormat;

	FileFormatInfo(int loadFormat) {
		this.loadFormat = loadFormat;
	}

	public int getLoadFormat() {
		return loadFormat;
	}
}
