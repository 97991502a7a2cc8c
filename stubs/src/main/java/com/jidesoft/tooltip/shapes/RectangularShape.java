/*
 * Stand-in for the commercial JIDE Components class of this name: a rectangular balloon outline
 * with rounded corners of the set size (0 for square ones).
 */
package com.jidesoft.tooltip.shapes;

import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import com.jidesoft.tooltip.BalloonShape;

public class RectangularShape extends BalloonShape {

    private int _cornerSize = 6;

    public int getCornerSize() {
        return _cornerSize;
    }

    public void setCornerSize(int cornerSize) {
        _cornerSize = cornerSize;
    }

    @Override
    public Shape createShape(int width, int height) {
        return new RoundRectangle2D.Float(0, 0, width - 1, height - 1, _cornerSize, _cornerSize);
    }
}
