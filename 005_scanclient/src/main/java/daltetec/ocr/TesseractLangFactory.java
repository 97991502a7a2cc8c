/*
 * Builds TesseractLangSetting entries, keeping name, locale, file and description and dropping the
 * font, font file and jbig arguments.
 */
package daltetec.ocr;

import scanclient.util.translate.LangSetting;
import scanclient.util.translate.LangSettingFactory;

public class TesseractLangFactory implements LangSettingFactory {

    @Override
    public LangSetting createLangSetting(String name, String locale, String file, String desc, String font, String fontFile, boolean jbig) {
        return new TesseractLangSetting(name, locale, file, desc);
    }
}
