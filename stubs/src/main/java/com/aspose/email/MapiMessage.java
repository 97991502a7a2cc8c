// Stand-in for Aspose.Email, a commercial library that no registry serves: only the members this project
// calls. It holds no mail engine: loading a document throws, and every licence is refused.
package com.aspose.email;

import java.io.OutputStream;

public class MapiMessage {
	public static MapiMessage fromFile(String fileName) {
		throw new UnsupportedOperationException("Aspose.Email stand-in: no mail engine");
	}

	public void save(OutputStream stream, SaveOptions options) {
		throw new UnsupportedOperationException();
	}
}
