/*
 * Stand-in for the commercial JIDE Components class of this name: the outline a BalloonTip is
 * painted in.
 */
package com.jidesoft.tooltip;

import java.awt.Shape;

public abstract class BalloonShape {

    /** The outline for a balloon of the given size. */
    public abstract Shape createShape(int width, int height);
}
