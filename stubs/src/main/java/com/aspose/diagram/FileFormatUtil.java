// Stand-in for Aspose.Diagram, a commercial library that no registry serves: only the members this project
// calls. It holds no drawing engine: loading a document throws, and every licence is refused.
package com.aspose.diagram;

import java.io.InputStream;

public class FileFormatUtil {
	public static FileFormatInfo detectFileFormat(InputStream stream) throws Exception {
		throw new UnsupportedOperationException("Aspose.Diagram stand-in: no drawing engine");
	}

	public static FileFormatInfo detectFileFormat(String fileName) throws Exception {
		throw new UnsupportedOperationException("Aspose.Diagram stand-in: no drawing engine");
	}
}
