// Stand-in for Aspose.Diagram, a commercial library that no registry serves: only the members this project
// calls. It holds no drawing engine: loading a document throws, and every licence is refused.
package com.aspose.diagram;

import java.io.InputStream;
import java.io.OutputStream;

public class Diagram {
	public Diagram(String fileName, LoadOptions loadOptions) throws Exception {
		throw new UnsupportedOperationException("Aspose.Diagram stand-in: no drawing engine");
	}

	public Diagram(InputStream stream) throws Exception {
		throw new UnsupportedOperationException("Aspose.Diagram stand-in: no drawing engine");
	}

	public PageCollection getPages() {
		throw new UnsupportedOperationException();
	}

	public void save(String fileName, PdfSaveOptions options) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void save(OutputStream stream, ImageSaveOptions options) throws Exception {
		throw new UnsupportedOperationException();
	}

	public interface PageCollection {
		int getCount();

		Page get(int index);
	}

	public interface Page {
		PageSheet getPageSheet();
	}

	public interface PageSheet {
		PageProps getPageProps();
	}
}
