// Stand-in for Aspose.Email, a commercial library that no registry serves: only the members this project
// calls. It holds no mail engine: loading a document throws, and every licence is refused.
package com.aspose.email;

public class SaveOptions {
	public static MhtSaveOptions getDefaultMhtml() {
		return new MhtSaveOptions();
	}
}
