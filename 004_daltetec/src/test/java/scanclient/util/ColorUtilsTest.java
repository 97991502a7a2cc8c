/*
 * Checks setLuma on grey, coloured and extreme colours, and the HTML escaping of every markup
 * character.
 */
package scanclient.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/**
 * The colour and HTML helpers of the GUI.
 */
class ColorUtilsTest {

    /**
     * Uses the same luma weights as setLuma, so a result's luma can be checked on its own.
     */
    private static double luma(Color c) {
        return 0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue();
    }

    @Test
    void setLumaKeepsTheHueAndClipsAtTheEnds() {
        // A grey has no chroma, so setting its luma to 200 gives plain grey 200.
        assertEquals(new Color(200, 200, 200), ColorUtils.setLuma(new Color(90, 90, 90), 200));

        Color blue = new Color(30, 80, 200, 128);
        Color light = ColorUtils.setLuma(blue, 120);
        // Each channel is rounded, which can shift the luma by a fraction; hence the tolerance of
        // 1.
        assertEquals(120, luma(light), 1.0);
        assertTrue(light.getBlue() > light.getRed() && light.getBlue() > light.getGreen());
        assertEquals(128, light.getAlpha());

        // a saturated colour pushed to white cannot keep its chroma: the channels stop at 255
        Color white = ColorUtils.setLuma(Color.RED, 255);
        assertEquals(255, white.getRed());
        // For white, cb and cr come out at or near zero, so luma 0 drops every channel to 0.
        assertEquals(Color.BLACK, ColorUtils.setLuma(Color.WHITE, 0));
    }

    @Test
    void htmlEncoderEscapesMarkup() {
        assertEquals("&lt;b&gt;Tom &amp; &quot;Jerry&quot;&#39;s&lt;/b&gt;", HtmlEncoder.encode("<b>Tom & \"Jerry\"'s</b>"));
    }
}
