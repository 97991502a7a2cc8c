package com.miriria.tc.gui;

import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.GuiThemeClassicDark;
import scanclient.gui.theme.GuiThemeColored;
import scanclient.gui.theme.GuiThemeDarkGray;
import scanclient.gui.theme.GuiThemeWhite;

/**
 * The themes a user can choose, each naming its GuiTheme class.
 */
public enum Theme
{
    COLORED(GuiThemeColored.class),
    CLASSIC_DARK(GuiThemeClassicDark.class),
    DARK_GRAY(GuiThemeDarkGray.class),
    WHITE(GuiThemeWhite.class);

    private final Class<? extends GuiTheme> themeClass;

    Theme(Class<? extends GuiTheme> themeClass)
    {
        this.themeClass = themeClass;
    }

    public GuiTheme createGuiTheme()
    {
        try {
            return themeClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** The entry of the theme's class, or null for a theme of no entry. */
    public static Theme fromGuiTheme(GuiTheme theme)
    {
        for (Theme t : values())
            if (t.themeClass == theme.getClass())
                return t;
        return null;
    }
}
