/*
 * Holds a page width and height as doubles in a mutable Dimension2D; setSize overwrites both
 * values together.
 */
package daltetec.msoffice;

import java.awt.geom.Dimension2D;

class PageDimensions extends Dimension2D {
    private double _w;
    private double _h;

    public PageDimensions(double w, double h){
        _w = w;
        _h = h;

    }

    @Override
    public double getWidth() {
        return _w;
    }

    @Override
    public double getHeight() {
        return _h;
    }

    @Override
    public void setSize(double width, double height) {
        _w = width;
        _h = height;
    }
}
