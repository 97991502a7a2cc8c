/*
 * Tests theme behaviour. A coloured theme derives its toolbar and gradient colours from the base
 * colour by luma. ThemeManager saves and restores the theme and base colour through Preferences
 * and notifies listeners on each change. colorizeImage blends by an amount while keeping alpha.
 */
package scanclient.gui.theme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

import com.miriria.tc.gui.Theme;

import scanclient.util.ColorUtils;

class ThemeTest
{
    @Test
    void coloredThemeDerivesItsColoursFromTheBaseColour()
    {
        GuiTheme t = new GuiThemeColored();
        t.setBaseColor(new Color(0x2060A0));
        // The toolbar uses the base colour at luma 235, and the gradient start uses it at luma
        // 240.
        assertEquals(ColorUtils.setLuma(new Color(0x2060A0), 235), t.getToolbarColor());
        assertEquals(ColorUtils.setLuma(new Color(0x2060A0), 240), t.getBaseGradStartClr());
    }

    @Test
    void savedThemeComesBackAndListenersAreTold() throws Exception
    {
        // A node name made unique with nanoTime keeps runs from sharing stored values; the finally
        // block removes it.
        Preferences prefs = Preferences.userRoot().node("scanclient-test-" + System.nanoTime());
        try {
            // ThemeManager is a singleton, so the listener added here stays registered after the
            // test.
            ThemeManager tm = ThemeManager.getInstance();
            List<Object> told = new ArrayList<>();
            tm.addThemeListener(e -> told.add(e.getNewValue()));

            tm.setCurrentTheme(Theme.DARK_GRAY, new Color(0x336699));
            tm.saveCurrentThemePreferences(prefs);
            tm.setCurrentTheme(Theme.WHITE, Color.red);
            // Two setCurrentTheme calls and one load make three notifications; the last carries
            // the restored theme.
            tm.loadThemePreferences(prefs);

            GuiTheme current = tm.getCurrentTheme();
            assertSame(Theme.DARK_GRAY, Theme.fromGuiTheme(current));
            assertEquals(new Color(0x336699), current.getBaseColor());
            assertEquals(3, told.size());
            assertSame(current, told.get(2));
        } finally {
            prefs.removeNode();
        }
    }

    @Test
    void colorizeKeepsAlphaAndMixesByAmount()
    {
        GuiTheme t = new GuiThemeWhite();
        t.setBaseColor(new Color(0x0000FF));
        BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, new Color(200, 100, 50, 128).getRGB());

        // An amount of 0 returns the pixel unchanged.
        assertEquals(img.getRGB(0, 0), t.colorizeImage(img, 0f).getRGB(0, 0));
        Color full = new Color(t.colorizeImage(img, 1f).getRGB(0, 0), true);
        // The weighted sum is 59.8 + 58.7 + 5.7 = 124.2, which rounds to 124; at full amount the
        // pixel takes the base colour at that luma, and alpha 128 stays.
        int luma = (int) Math.round(0.299 * 200 + 0.587 * 100 + 0.114 * 50);
        Color expected = ColorUtils.setLuma(new Color(0x0000FF), luma);
        assertEquals(new Color(expected.getRed(), expected.getGreen(), expected.getBlue(), 128), full);
    }
}
