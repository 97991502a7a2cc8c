// Stand-in for Aspose.Words, a commercial library that no registry serves: only the members this project
// calls. It holds no Word engine: loading a document throws, and every licence is refused.
package com.aspose.words;

import java.awt.Graphics2D;
import java.io.InputStream;
import java.util.List;

public class Document {
	public Document(String fileName, LoadOptions loadOptions) throws Exception {
		throw new UnsupportedOperationException("Aspose.Words stand-in: no Word engine");
	}

	public Document(InputStream stream, LoadOptions loadOptions) throws Exception {
		throw new UnsupportedOperationException("Aspose.Words stand-in: no Word engine");
	}

	public int getPageCount() throws Exception {
		throw new UnsupportedOperationException();
	}

	public PageInfo getPageInfo(int pageIndex) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void renderToSize(int pageIndex, Graphics2D graphics, float x, float y, float width, float height)
			throws Exception {
		throw new UnsupportedOperationException();
	}

	public void save(String fileName, PdfSaveOptions saveOptions) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List<Section> getSections() {
		throw new UnsupportedOperationException();
	}
}
