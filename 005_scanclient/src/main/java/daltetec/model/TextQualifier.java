/*
 * Text qualifier choices, mapped to and from the quote character that wraps text; the translator,
 * when set, supplies display names.
 */
package daltetec.model;

import scanclient.util.translate.Translator;

public enum TextQualifier {
    NONE,
    DOUBLE_QUOTE,
    SINGLE_QUOTE;
    public static Translator translator = null;

    @Override
    public String toString() {
        return translator == null ? super.toString() : translator.enumToString(this);
    }

    /**
     * NONE matches no case and falls through to the empty string.
     */
    public String getTextQualifier() {
        switch (this) {
            case DOUBLE_QUOTE: {
                return "\"";
            }
            case SINGLE_QUOTE: {
                return "'";
            }
        }
        return "";
    }

    /**
     * Inverse of getTextQualifier, so each constant round-trips. Null returns null, and any
     * unknown text, "" included, yields NONE.
     */
    public static TextQualifier valueOfTextQualifier(String value) {
        if (value == null) {
            return null;
        } else if (value.equals("\"")) {
            return DOUBLE_QUOTE;
        } else if (value.equals("'")) {
            return SINGLE_QUOTE;
        } else {
            return NONE;
        }
    }
}
