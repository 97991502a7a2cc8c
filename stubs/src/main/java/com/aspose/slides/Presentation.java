// Stand-in for Aspose.Slides, a commercial library that no registry serves: only the members this project
// calls. It holds no presentation engine: loading a document throws, and every licence is refused.
package com.aspose.slides;

import java.awt.geom.Dimension2D;
import java.io.InputStream;

public class Presentation {
	public Presentation(String fileName, LoadOptions loadOptions) {
		throw new UnsupportedOperationException("Aspose.Slides stand-in: no presentation engine");
	}

	public Presentation(InputStream stream, LoadOptions loadOptions) {
		throw new UnsupportedOperationException("Aspose.Slides stand-in: no presentation engine");
	}

	public SlideSize getSlideSize() {
		throw new UnsupportedOperationException();
	}

	public SlideCollection getSlides() {
		throw new UnsupportedOperationException();
	}

	public void save(String fileName, int saveFormat, PdfOptions options) {
		throw new UnsupportedOperationException();
	}

	public interface SlideSize {
		Dimension2D getSize();
	}

	public interface SlideCollection {
		int size();

		ISlide get_Item(int index);
	}
}
