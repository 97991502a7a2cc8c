/*
 * Part of the stand-in for the commercial JIDE Combobox classes: looks a text up in a resource
 * bundle that the application supplies (com.jidesoft.combobox.color, .date).
 */
package com.jidesoft.combobox;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

final class Resource {

    private Resource() {
    }

    /**
     * The text found, or the default where there is none (null, empty, or the #…# mark the
     * application's translator gives a text it lacks).
     */
    static String text(String found, String defaultText) {
        return found == null || found.isEmpty() || (found.length() > 1 && found.startsWith("#") && found.endsWith("#"))
                ? defaultText : found;
    }

    static String getString(String bundle, String key, String defaultText) {
        try {
            return text(ResourceBundle.getBundle(bundle, Locale.getDefault()).getString(key), defaultText);
        }
        catch (MissingResourceException | ClassCastException e) {
            return defaultText;
        }
    }
}
