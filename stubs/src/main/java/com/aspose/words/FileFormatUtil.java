// Stand-in for Aspose.Words, a commercial library that no registry serves: only the members this project
// calls. It holds no Word engine: loading a document throws, and every licence is refused.
package com.aspose.words;

import java.io.InputStream;

public class FileFormatUtil {
	public static FileFormatInfo detectFileFormat(InputStream stream) throws Exception {
		throw new UnsupportedOperationException("Aspose.Words stand-in: no Word engine");
	}

	public static FileFormatInfo detectFileFormat(String fileName) throws Exception {
		throw new UnsupportedOperationException("Aspose.Words stand-in: no Word engine");
	}
}
