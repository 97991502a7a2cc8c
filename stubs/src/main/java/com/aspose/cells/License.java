// Stand-in for Aspose.Cells, a commercial library that no registry serves: only the members this project
// calls. It holds no spreadsheet engine: loading a document throws, and every licence is refused.
package com.aspose.cells;

import java.io.InputStream;

public class License {
	/** Refuses every licence: the stand-in has no key to check it against. */
	public void setLicense(InputStream stream) throws Exception {
		throw new Exception("Aspose.Cells stand-in: licence refused");
	}
}
