// Stand-in for Aspose.Words, a commercial library that no registry serves: only the members this project
// calls. It holds no Word engine: loading a document throws, and every licence is refused.
package com.aspose.words;

public class Section {
	private final PageSetup pageSetup = new PageSetup();

	public PageSetup getPageSetup() {
		return pageSetup;
	}
}
