package scanclient.util;

import java.awt.Color;

/**
 * Colour helpers for the GUI themes.
 */
public class ColorUtils {

    /**
     * Returns the colour with its luma (Y' of Y'CbCr, 0 to 255) set to the given value and its
     * chroma kept; channels that would leave 0..255 are clipped. The alpha is kept.
     */
    public static Color setLuma(Color c, int luma) {
        double y = 0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue();
        double cb = -0.168736 * c.getRed() - 0.331264 * c.getGreen() + 0.5 * c.getBlue();
        double cr = 0.5 * c.getRed() - 0.418688 * c.getGreen() - 0.081312 * c.getBlue();
        y = luma;
        int r = clip(y + 1.402 * cr);
        int g = clip(y - 0.344136 * cb - 0.714136 * cr);
        int b = clip(y + 1.772 * cb);
        return new Color(r, g, b, c.getAlpha());
    }

    private static int clip(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }
}
