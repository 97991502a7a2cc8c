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
            String s = ResourceBundle.getBundle(bundle, Locale.getDefault()).getString(key);
            return s == null || s.isEmpty() ? defaultText : s;
        }
        catch (MissingResourceException | ClassCastException e) {
            return defaultText;
        }
    }

    /** The text a customizer's getResourceString gives, or the default where it gives none. */
    static String text(String found, String defaultText) {
        return found == null || found.isEmpty() ? defaultText : found;
    }
}
