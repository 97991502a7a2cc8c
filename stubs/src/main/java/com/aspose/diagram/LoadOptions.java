// Stand-in for Aspose.Diagram, a commercial library that no registry serves: only the members this project
// calls. It holds no drawing engine: loading a document throws, and every licence is refused.
package com.aspose.diagram;

public class LoadOptions {
	private final int loadFormat;

	public LoadOptions(int loadFormat) {
		this.loadFormat = loadFormat;
	}
}
