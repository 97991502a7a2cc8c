// Stand-in for Aspose.Slides, a commercial library that no registry serves: only the members this project
// calls. It holds no presentation engine: loading a document throws, and every licence is refused.
package com.aspose.slides;

import java.io.InputStream;

public class PresentationFactory {
	private static final PresentationFactory INSTANCE = new PresentationFactory();

	public static PresentationFactory getInstance() {
		return INSTANCE;
	}

	public PresentationInfo getPresentationInfo(InputStream stream) {
		throw new UnsupportedOperationException("Aspose.Slides stand-in: no presentation engine");
	}

	public PresentationInfo getPresentationInfo(String fileName) {
		throw new UnsupportedOperationException("Aspose.Slides stand-in: no presentation engine");
	}

	public interface PresentationInfo {
		int getLoadFormat();
	}
}
