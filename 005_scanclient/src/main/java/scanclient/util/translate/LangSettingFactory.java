/*
 * Creates a LangSetting from raw text fields; LangSelector passes external as true for filesystem
 * files.
 */
package scanclient.util.translate;

public interface LangSettingFactory {
    public LangSetting createLangSetting(String name,String nativeName,String locale,String file,String font,
		    String fontSize,boolean external);
}
