// Stand-in for Aspose.Words, a commercial library that no registry serves: only the members this project
// calls. It holds no Word engine: loading a document throws, and every licence is refused.
package com.aspose.words;

public class FileFormatInfo {
	private final int loadFormat;

	FileFormatInfo(int loadFormat) {
		this.loadFormat = loadFormat;
	}

	public int getLoadFormat() {
		return loadFormat;
	}
}
