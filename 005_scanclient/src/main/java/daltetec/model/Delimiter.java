/*
 * Field delimiter choices, shown through the shared translator when one is set, else by constant
 * name.
 */
package daltetec.model;

import scanclient.util.translate.Translator;

public enum Delimiter {
    TAB,
    SEMICOLON,
    COMMA,
    SPACE,
    OTHER;
    public static Translator translator = null;

    @Override
    public String toString() {
        return translator == null ? super.toString() : translator.enumToString(this);
    }
}
