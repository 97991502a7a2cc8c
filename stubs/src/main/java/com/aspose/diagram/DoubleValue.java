// Stand-in for Aspose.Diagram, a commercial library that no registry serves: only the members this project
// calls. It holds no drawing engine: loading a document throws, and every licence is refused.
package com.aspose.diagram;

public class DoubleValue {
	private final double value;

	public DoubleValue(double value) {
		this.value = value;
	}

	public double getValue() {
		return value;
	}
}
