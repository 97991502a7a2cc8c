package scanclient.gui.theme;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

import com.miriria.tc.gui.Theme;

import scanclient.comm.ConfigConst;

import daltetec.gui.GuiConfig;

/**
 * Holds the client's current theme, tells the listeners when it changes, and keeps the choice in
 * the preferences.
 */
public class ThemeManager
{
    private static final Logger logger = Logger.getLogger(ThemeManager.class);

    public static final String PROP_CURRENT_THEME = "currentTheme";

    private static final ThemeManager instance = new ThemeManager();

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    private GuiTheme currentTheme;

    public static ThemeManager getInstance()
    {
        return instance;
    }

    public void addThemeListener(PropertyChangeListener l)
    {
        pcs.addPropertyChangeListener(PROP_CURRENT_THEME, l);
    }

    public void removeThemeListener(PropertyChangeListener l)
    {
        pcs.removePropertyChangeListener(PROP_CURRENT_THEME, l);
    }

    /** The current theme; the default theme until one is set. */
    public synchronized GuiTheme getCurrentTheme()
    {
        if (currentTheme == null)
            setCurrentTheme(Theme.COLORED.createGuiTheme());
        return currentTheme;
    }

    /** A new theme of the given kind in the given base colour becomes current. */
    public void setCurrentTheme(Theme theme, Color baseColor)
    {
        GuiTheme t = theme.createGuiTheme();
        t.setBaseColor(baseColor);
        setCurrentTheme(t);
    }

    /** Makes the theme current: it gives the base colour and the UI defaults, and the listeners are told. */
    public synchronized void setCurrentTheme(GuiTheme theme)
    {
        GuiTheme old = currentTheme;
        currentTheme = theme;
        GuiConfig.setColorProvider(theme);
        try {
            theme.initUIDefaults();
            theme.initUIDefaults_LangSpecific();
        } catch (IOException ex) {
            logger.error("Cannot set up the theme's UI defaults", ex);
        }
        pcs.firePropertyChange(PROP_CURRENT_THEME, old, theme);
    }

    public void saveCurrentThemePreferences(Preferences prefs)
    {
        GuiTheme t = getCurrentTheme();
        Theme kind = Theme.fromGuiTheme(t);
        if (kind != null)
            prefs.put(ConfigConst.PROP_THEME, kind.name());
        prefs.putInt(ConfigConst.PROP_THEME_COLOR, t.getBaseColor().getRGB());
    }

    /** Makes the theme saved in the preferences current; the default theme where none is saved. */
    public void loadThemePreferences(Preferences prefs)
    {
        Theme kind;
        try {
            kind = Theme.valueOf(prefs.get(ConfigConst.PROP_THEME, Theme.COLORED.name()));
        } catch (IllegalArgumentException ex) {
            kind = Theme.COLORED;
        }
        GuiTheme t = kind.createGuiTheme();
        t.setBaseColor(new Color(prefs.getInt(ConfigConst.PROP_THEME_COLOR, t.getBaseColor().getRGB()), true));
        setCurrentTheme(t);
    }
}
