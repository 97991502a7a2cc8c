/*
 * Base for OCR language entries. It fixes the last three LangSetting arguments to null, null and
 * false, and subclasses supply an engine-specific language id.
 */
package daltetec.ocr;

import scanclient.util.translate.LangSetting;

public abstract class OCRLangSetting extends LangSetting {

    public OCRLangSetting(String name, String locale, String file, String description) {
        super(name, locale, file, description, null, null, false);
    }

    public abstract String getLanguageId();
}
