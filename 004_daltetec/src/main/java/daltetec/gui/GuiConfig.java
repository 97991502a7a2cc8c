/*
 * Static, process-wide holder for the GUI's pluggable services: language selection and
 * translation, base color, user preferences, window state persistence and window icon images. Each
 * service is set through a setter and then read through static methods. Translation calls go
 * through getLangSelector, which throws NullPointerException when no selector is set; several
 * helpers catch that, log it and return a fallback. Setting a selector also registers a listener,
 * so each language change rewrites the JOptionPane titles and button texts in UIManager. The
 * preference and window-state calls only warn when their service is absent.
 */
package daltetec.gui;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.ActionMap;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

import org.apache.log4j.Logger;

import scanclient.util.ColorUtils;
import scanclient.util.GUtil;
import scanclient.util.translate.LangSelector;
import scanclient.util.translate.LangSetting;
import scanclient.util.translate.Translator;

import daltetec.gui.utils.PreferencesEx;

public class GuiConfig
{
    private static final Logger logger = Logger.getLogger(GuiConfig.class);
    /**
     * Stays null until setLangSelector is called, and while it is null getLangSelector throws.
     */
    private static LangSelector langSelector = null;
    private static IColorProvider colorProvider = null;
    private static IWindowStatePersister windowStatePersister = null;
    private static PreferencesEx userPreferences = null;
    /**
     * Starts as an immutable empty list, so callers get an empty list rather than null before
     * setIconImages is called.
     */
    private static List<BufferedImage> iconImages = Collections.emptyList();

    /**
     * Stores the selector and, when it is non-null, subscribes languageChanged to its language
     * changes. Each call with a selector adds one more listener, and the UIManager texts are
     * refreshed only from those change events.
     */
    public static void setLangSelector(LangSelector ls)
    {
        langSelector = ls;
        if(langSelector != null)
        {
            langSelector.addLanguageChangeListener(new PropertyChangeListener()
            {
                @Override
                public void propertyChange(PropertyChangeEvent evt)
                {
                    GuiConfig.languageChanged(evt);
                }
            });
        }
    }

    /**
     * Central null check for the language-dependent methods. Its NullPointerException is what
     * translate, getTransMsg, getTransArr and getCurrentLangLocale catch in order to fall back.
     */
    public static LangSelector getLangSelector()
    {
        if(langSelector == null)
            throw new NullPointerException("LangSelector is null");
        return langSelector;
    }

    public static Translator getCurrentTranslator()
    {
        return getLangSelector().getCurrentTranslator();
    }

    public static List<LangSetting> getAvailableLangs()
    {
        return getLangSelector().getAvailableLangs();
    }

    public static String getCurrentLangEnglishName()
    {
        return getLangSelector().getCurrentLangEnglishName();
    }

    public static String getCurrentLangNativeName()
    {
        return getLangSelector().getCurrentLangNativeName();
    }

    public static String getCurrentLangName()
    {
        return getLangSelector().getCurrentLangName();
    }

    /**
     * Falls back to GUtil's default display locale when no selector is set or when the selector
     * throws NullPointerException.
     */
    public static Locale getCurrentLangLocale()
    {
        try
        {
            return getLangSelector().getCurrentLangLocale();
        }
        catch(NullPointerException npe)
        {
            return GUtil.getDefaultDisplayLocale();
        }
    }

    public static String getCurrentLangFont()
    {
        return getLangSelector().getCurrentLangFont();
    }

    public static Integer getCurrentLangFontSize()
    {
        return getLangSelector().getCurrentLangFontSize();
    }

    /**
     * Because the orientation comes from the locale, this works without a selector by using the
     * default display locale fallback.
     */
    public static ComponentOrientation getCurrentLangOrientation()
    {
        return ComponentOrientation.getOrientation(getCurrentLangLocale());
    }

    /**
     * Makes container translation of container component members. If component are themselves containers, recursively translate them also.
     */
    public static void translate(Container container)
    {
        GuiConfig.translate(container, null);
    }

    /**
     * Makes container translation of container component members. If component are themselves containers, recursively
     * translate them also.
     */
    public static void translate(Container container, String section)
    {
        translate(container, section, null);
    }


    /**
     * Walks only the fields declared directly on the container's runtime class, not inherited
     * ones, and makes private fields accessible. Each field value that is an instance of
     * typeOfMembers is translated under the given section, or under the member's component name
     * when section is null. A failure on one field is logged, and the loop continues with the next
     * field.
     */
    private static void translatePrivateMembersOfType(Container container, String section, ActionMap actionMap, Translator translator, Class<? extends Container> typeOfMembers)
    {
        Class clz = container.getClass();

        for(Field field : clz.getDeclaredFields())
        {
            {// For each field of type of typeOfMembers
                try
                {
                    field.setAccessible(true); // Enable access to private members
                    Object fieldObject = field.get(container);
                    if(typeOfMembers.isInstance(fieldObject)) // If it is of type typeOfMembers
                    {
                        Container c = typeOfMembers.cast(fieldObject);
                        translator.translate(c, (section != null) ? section : c.getName(), actionMap);
                    }
                }
                catch(Exception e)
                {
                    logger.error("Failed to translate container member of type: " + typeOfMembers + ", section:" + section + ", name:" + field.getName() + ", field type:" + field.getType(), e);
                }
            }
        }
    }

    /**
     * Delegates to the current translator. If no selector is set, or the translator itself throws
     * NullPointerException, the container is left as it is and an error is logged.
     */
    public static void translate(Container container, String section, ActionMap actionMap)
    {
        try
        {
            getCurrentTranslator().translate(container, section, actionMap);
        }
        catch(NullPointerException npe)
        {
            logger.error("Failed to translate container. " + npe);
        }

    }

    /**
     * Gets a translated message.
     * @param args      Optional arguments
     */
    public static String getTransMsg(String name, String section, Object... args)
    {
        // Without a selector this returns Translator.NOT_FOUND instead of throwing, and
        // getTranslatedString relies on that value to detect a missing key.
        try
        {
            return getCurrentTranslator().getTransMsg(name, section, args);
        }
        catch(NullPointerException npe)
        {
            logger.error("Failed to translate msg. " + npe);
            return Translator.NOT_FOUND;
        }
    }

    /**
     * Gets all string values of an array
     */
    public static String[] getTransArr(String name, String section, int size)
    {
        // On failure it returns an array of the requested size filled with Translator.NOT_FOUND,
        // so callers can still index every entry; a negative size throws
        // NegativeArraySizeException here.
        try
        {
            return getCurrentTranslator().getTransArr(name, section, size);
        }
        catch(NullPointerException npe)
        {
            logger.error("Failed to translate array. " + npe);
            String[] res = new String[size];
            Arrays.fill(res, Translator.NOT_FOUND);
            return res;
        }
    }

    /**
     * Retrieves translation for given English phrase without Exception when key not found. paramters: utf8 encoded
     * english phrase, current section name return translated string or original if translation not found
     */
    public static String getTranslatedString(String s, String sectionName)
    {
        if(s == null)
            return "";
        // generate key
        String key = s;
        // Keys already prefixed with __rc_ are used as given. Otherwise the phrase is trimmed,
        // every character other than a letter, digit, underscore or dot becomes an underscore, and
        // the result is lowercased and prefixed: "Save As..." becomes "__rc_save_as...".
        if(!key.startsWith("__rc_"))
        {
            key = key.trim().replaceAll("[^0-9a-zA-Z_.]", "_").toLowerCase();
            key = "__rc_" + key;
        }
        // translate
        String tr = getTransMsg(key, sectionName);
        // Returns the original phrase when the key is missing or no translator is available, so
        // untranslated phrases are shown as written.
        return (tr.equals(Translator.NOT_FOUND)) ? s : tr;
    }

    // Translator changed
    private static void languageChanged(PropertyChangeEvent evt)
    {
        logger.debug(String.format("Translator change event: current lang is: name=%s", getCurrentLangEnglishName()));
        // The event's new value is cast to Translator; a value of any other type would throw
        // ClassCastException.
        final Translator currentTranslator = (Translator) evt.getNewValue();
        UIFix(currentTranslator);
    }

    /**
     * Overwrites the JOptionPane dialog titles and button texts in UIManager with translations
     * from the Global.Messages section, so dialogs created afterwards use the new language. A null
     * translator leaves the previous values in place.
     */
    private static void UIFix(Translator tr)
    {
        if(tr != null)
        {
            // UIManager default values translation
            UIManager.put("OptionPane.messageDialogTitle", tr.getTransMsg("__rc_warntitle", "Global.Messages", new Object[0]));
            UIManager.put("OptionPane.errorDialogTitle", tr.getTransMsg("__rc_errortitle", "Global.Messages", new Object[0]));
            UIManager.put("OptionPane.informationDialogTitle", tr.getTransMsg("__rc_informationtitle", "Global.Messages", new Object[0]));
            UIManager.put("OptionPane.inputDialogTitle", tr.getTransMsg("__rc_inputtitle", "Global.Messages", new Object[0]));
            UIManager.put("OptionPane.confirmDialogTitle", tr.getTransMsg("__rc_confirmtitle", "Global.Messages", new Object[0]));
            UIManager.put("OptionPane.okButtonText", tr.getTransMsg("__rc_ok", "Global.Messages", new Object[0]));
            UIManager.put("OptionPane.yesButtonText", tr.getTransMsg("__rc_yes", "Global.Messages", new Object[0]));
            UIManager.put("OptionPane.noButtonText", tr.getTransMsg("__rc_no", "Global.Messages", new Object[0]));
            UIManager.put("OptionPane.cancelButtonText", tr.getTransMsg("__rc_cancel", "Global.Messages", new Object[0]));
        }
    }

    // /////////////////////////////// Color provider /////////////////////////////////

    public static void setColorProvider(IColorProvider cp)
    {
        colorProvider = cp;
    }

    /**
     * Unlike the preference and window-state services, a missing color provider is not tolerated:
     * getBaseColor and getBaseColorUI throw NullPointerException.
     */
    private static IColorProvider getColorProvider()
    {
        if(colorProvider == null)
            throw new NullPointerException("ColorProvider is null");
        return colorProvider;
    }

    public static Color getBaseColor()
    {
        return getColorProvider().getBaseColor();
    }

    /**
     * Wraps the color as a ColorUIResource so Swing look-and-feel code treats it as a default it
     * may replace. This variant first adjusts the brightness with ColorUtils.setLuma.
     */
    public static ColorUIResource getColorUI(Color clr, int luma)
    {
        return new ColorUIResource(ColorUtils.setLuma(clr, luma));
    }

    public static ColorUIResource getColorUI(Color clr)
    {
        return new ColorUIResource(clr);
    }

    public static ColorUIResource getBaseColorUI(int luma)
    {
        return getColorUI(getBaseColor(), luma);
    }

    // ///////////////////////////////////// Preferences

    public static void setUserPreferences(PreferencesEx p)
    {
        userPreferences = p;
    }

    /**
     * Returns def, with a logged warning, when no preferences store is set; otherwise the store's
     * get decides the value.
     */
    public static String getUserPreference(String key, String def)
    {
        if(userPreferences != null)
            return userPreferences.get(key, def);
        else
            logger.warn(String.format("UserPreferences is null. Cannot get key=%s. Returning default value=%s", key, def));
        return def;
    }

    /**
     * Without a store the value is dropped after a warning, so later getUserPreference calls will
     * not see it.
     */
    public static void saveUserPreference(String key, String value)
    {
        if(userPreferences != null)
            userPreferences.put(key, value);
        else
            logger.warn(String.format("UserPreferences is null. Cannot save key=%s, value=%s", key, value));
    }

    // ///////////////////////// Window state persister

    public static void setWindowStatePersister(IWindowStatePersister p)
    {
        windowStatePersister = p;
    }

    /**
     * Like loadWindowState, this does nothing but log a warning when no persister is set.
     */
    public static void saveWindowState(Window w)
    {
        if(windowStatePersister != null)
            windowStatePersister.saveWindowState(w);
        else
            logger.warn("WindowStatePersister is null. Cannot save window state");
    }

    public static void loadWindowState(Window w)
    {
        if(windowStatePersister != null)
            windowStatePersister.loadWindowState(w);
        else
            logger.warn("WindowStatePersister is null. Cannot load window state");
    }

    // ////// Icon images

    public static List<BufferedImage> getIconImages()
    {
        return iconImages;
    }

    /**
     * Sets the icon images.
     */
    public static void setIconImages(List<BufferedImage> imgs)
    {
        // The list is stored as given, so later changes to the caller's list show through
        // getIconImages; passing null makes getIconImages return null.
        iconImages = imgs;
    }
}
