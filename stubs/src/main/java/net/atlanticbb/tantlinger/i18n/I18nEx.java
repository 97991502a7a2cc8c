/*
 * Stand-in for SHEF's I18nEx (the SHEF HTML editor is not served by a registry): the translator
 * that gives the editor's menu texts.
 */
package net.atlanticbb.tantlinger.i18n;

public class I18nEx {

    public interface ITranslator {
        String str(String key);
    }

    public static ITranslator translator;

    /** The text for the key: the translator's, else the key itself. */
    public static String str(String key) {
        return translator != null ? translator.str(key) : key;
    }
}
