// Stand-in for Aspose.Slides, a commercial library that no registry serves: only the members this project
// calls. It holds no presentation engine: loading a document throws, and every licence is refused.
package com.aspose.slides;

public class PdfOptions {
	private int compliance;
	private byte jpegQuality;

	public void setCompliance(int compliance) {
		this.compliance = compliance;
	}

	public void setJpegQuality(byte jpegQuality) {
		this.jpegQuality = jpegQuality;
	}
}
