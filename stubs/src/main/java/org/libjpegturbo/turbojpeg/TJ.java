package org.libjpegturbo.turbojpeg;

/**
 * Stand-in for TurboJPEG's constants: the scaling factors a JPEG can be decoded at (n/8).
 */
public final class TJ {
    private TJ() {
    }

    public static TJScalingFactor[] getScalingFactors() {
        TJScalingFactor[] f = new TJScalingFactor[16];
        for (int i = 0; i < 16; i++) {
            f[i] = new TJScalingFactor(16 - i, 8);
        }
        return f;
    }
}
