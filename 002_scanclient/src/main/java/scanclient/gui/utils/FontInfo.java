package scanclient.gui.utils;

import java.awt.Font;

/** A font family that can be shown, with a sample font of it. */
public class FontInfo
{
    final String familyName;
    final Font font;

    public FontInfo(String familyName, Font font)
    {
        this.familyName = familyName;
        this.font = font;
    }

    @Override
    public String toString()
    {
        return familyName;
    }
}
