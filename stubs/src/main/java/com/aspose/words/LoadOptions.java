// Stand-in for Aspose.Words, a commercial library that no registry serves: only the members this project
// calls. It holds no Word engine: loading a document throws, and every licence is refused.
package com.aspose.words;

public class LoadOptions {
	private String password;
	private int loadFormat;

	public LoadOptions() {
	}

	public LoadOptions(String password) {
		this.password = password;
	}

	public void setLoadFormat(int loadFormat) {
		this.loadFormat = loadFormat;
	}
}
