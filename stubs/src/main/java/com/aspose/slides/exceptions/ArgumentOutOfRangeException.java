// Stand-in for Aspose.Slides, a commercial library that no registry serves: only the members this project
// calls. It holds no presentation engine: loading a document throws, and every licence is refused.
package com.aspose.slides.exceptions;

public class ArgumentOutOfRangeException extends IllegalArgumentException {
	public ArgumentOutOfRangeException(String paramName, String message) {
		super(paramName + ": " + message);
	}
}
