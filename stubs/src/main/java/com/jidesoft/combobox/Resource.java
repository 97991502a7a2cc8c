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

    static String getString(String bundle, String key, String defaultText) {
        try {
            String s = ResourceBundle.getBundle(bundle, Locale.getDefault()).getString(key);
            return s == null || s.isEmpty() ? defaultText : s;
        }
        catch (MissingResourceException | ClassCastException e) {
            return defaultText;
        }
    }
}
