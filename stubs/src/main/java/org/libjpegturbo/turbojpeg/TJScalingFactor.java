package org.libjpegturbo.turbojpeg;

/**
 * Stand-in for TurboJPEG's scaling factor: num/denom.
 */
public class TJScalingFactor {
    private final int num;
    private final int denom;

    public TJScalingFactor(int num, int denom) {
        this.num = num;
        this.denom = denom;
    }

    /** The dimension scaled by this factor, rounded up. */
    public int getScaled(int dimension) {
        return (dimension * num + denom - 1) / denom;
    }
}
