/*
 * Turns one language's configuration strings into a setting. The locale string is split into a
 * list whose first entry becomes the Locale, and the font size becomes an Integer.
 * matchByNameOrLocale compares a given value against the name and these locales. DefaultFactory
 * builds settings through the same constructor, only with its arguments reordered.
 */
package scanclient.util.translate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One language: its names, its locales (one or more, separated by "," or ";"), the file of its
 * messages (a path when external, else a classpath resource) and the font it wants.
 */
public class LangSetting {
    private final String name;
    private final String nativeName;
    private final List<String> localeStrings = new ArrayList<String>();
    private final Locale locale;
    private final String file;
    private final String font;
    private final Integer fontSize;
    private final boolean external;

    public LangSetting(String name, String locale, String file, String nativeName, String font, String fontSize,
            boolean external) {
        this.name = name;
        // A missing native name falls back to the name, which toString then shows.
        this.nativeName = nativeName != null ? nativeName : name;
        if (locale != null) {
            // Blank entries are skipped: "de_DE;, de" gives the list [de_DE, de] and the Locale
            // de_DE.
            for (String s : locale.split("[,;]")) {
                if (!s.trim().isEmpty()) {
                    localeStrings.add(s.trim());
                }
            }
        }
        this.locale = localeStrings.isEmpty() ? null : toLocale(localeStrings.get(0));
        this.file = file;
        this.font = font;
        // A non-numeric size makes the constructor throw NumberFormatException, while a blank one
        // gives null.
        this.fontSize = (fontSize == null || fontSize.trim().isEmpty()) ? null : Integer.valueOf(fontSize.trim());
        this.external = external;
    }

    private static Locale toLocale(String s) {
        // Splits at "_" or "-". "en" gives a language only and "en-US" a language and country;
        // with three or more parts, the first three become language, country and variant.
        String[] p = s.split("[_-]");
        return p.length == 1 ? new Locale(p[0]) : p.length == 2 ? new Locale(p[0], p[1]) : new Locale(p[0], p[1], p[2]);
    }

    /**
     * True for the name, one of the locales, or the language of the first locale (case ignored).
     */
    public boolean matchByNameOrLocale(String s) {
        if (s == null) {
            return false;
        }
        if (s.equalsIgnoreCase(name)) {
            return true;
        }
        for (String l : localeStrings) {
            // Hyphen and underscore count as equal, so "pt-BR" matches a stored "pt_BR".
            if (l.equalsIgnoreCase(s) || l.replace('-', '_').equalsIgnoreCase(s.replace('-', '_'))) {
                return true;
            }
        }
        // Only the first locale's language is tried, so "fr" matches a first entry "fr_CA" even
        // when "fr" itself is not listed.
        return locale != null && locale.getLanguage().equalsIgnoreCase(s);
    }

    public String getName() {
        return name;
    }

    public String getEnglishName() {
        return name;
    }

    public String getNativeName() {
        return nativeName;
    }

    public Locale getLocale() {
        return locale;
    }

    public List<String> getLocaleStrings() {
        return localeStrings;
    }

    public String getFile() {
        return file;
    }

    public String getFont() {
        return font;
    }

    public Integer getFontSize() {
        return fontSize;
    }

    public boolean isExternal() {
        return external;
    }

    @Override
    public String toString() {
        return nativeName;
    }

    public static class DefaultFactory implements LangSettingFactory {
        @Override
        public LangSetting createLangSetting(String name, String nativeName, String locale, String file, String font,
                String fontSize, boolean external) {
            return new LangSetting(name, locale, file, nativeName, font, fontSize, external);
        }
    }
}
