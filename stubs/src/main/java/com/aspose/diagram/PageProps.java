// Stand-in for Aspose.Diagram, a commercial library that no registry serves: only the members this project
// calls. It holds no drawing engine: loading a document throws, and every licence is refused.
package com.aspose.diagram;

public interface PageProps {
	DoubleValue getPageWidth();

	DoubleValue getPageHeight();

	DoubleValue getPageScale();

	DoubleValue getDrawingScale();
}
