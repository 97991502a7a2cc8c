/*
 * Base for feature thumbnail groups. It holds the horizontal and vertical DPI of the source image
 * and a size constant shared with subclasses.
 */
package daltetec.cognition.classification;

import scanclient.comm.ObfNoName;

@ObfNoName
public abstract class FeatureThumbGroup {

    protected static final int DPI_INDEPENDENT_BASE_SIZE = 104;
    protected double origDpiX;
    protected double origDpiY;

    public FeatureThumbGroup() {

    }

    public double getOrigDpiX() {
        return origDpiX;
    }

    public void setOrigDpiX(double origDpiX) {
        this.origDpiX = origDpiX;
    }

    public double getOrigDpiY() {
        return origDpiY;
    }

    public void setOrigDpiY(double origDpiY) {
        this.origDpiY = origDpiY;
    }

}
