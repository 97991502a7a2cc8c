// Stand-in for Aspose.Slides, a commercial library that no registry serves: only the members this project
// calls. It holds no presentation engine: loading a document throws, and every licence is refused.
package com.aspose.slides;

import java.awt.Graphics2D;

public interface ISlide {
	void renderToGraphics(NotesCommentsLayoutingOptions options, Graphics2D graphics, int width, int height);
}
