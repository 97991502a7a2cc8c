/*
 * Part of the stand-in for the commercial JIDE Grids: looks a text up in the grid resource bundle
 * (com.jidesoft.grid.grid, which the application supplies).
 */
package com.jidesoft.grid;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

final class Resource {

    private Resource() {
    }

    /** The bundle's text for the key, or the default where it has none. */
    static String getString(String bundle, String key, String defaultText) {
        try {
            return text(ResourceBundle.getBundle(bundle, Locale.getDefault()).getString(key), defaultText);
        }
        catch (MissingResourceException | ClassCastException e) {
            return defaultText;
        }
    }

    /**
     * The text a getResourceString gives, or the default where it gives none (null, empty, or the
     * #…# mark the application's translator gives a text it lacks).
     */
    static String text(String found, String defaultText) {
        return isMissing(found) ? defaultText : found;
    }

    static boolean isMissing(String s) {
        return s == null || s.isEmpty() || (s.length() > 1 && s.startsWith("#") && s.endsWith("#"));
    }
}
