/*
 * Stand-in for the commercial JIDE Components class of this name: a balloon outline with well
 * rounded corners.
 */
package com.jidesoft.tooltip.shapes;

public class RoundedRectangularShape extends RectangularShape {

    public RoundedRectangularShape() {
        setCornerSize(16);
    }
}
