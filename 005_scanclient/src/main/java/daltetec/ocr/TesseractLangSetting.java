/*
 * Language setting whose id is derived once in the constructor from its file name.
 */
package daltetec.ocr;

public class TesseractLangSetting extends OCRLangSetting {

    private String id;

    public TesseractLangSetting(String name, String locale, String file, String desc) {
        super(name, locale, file, desc);

        // With three or more dot-separated parts, the third from last is used: "x.eng.data.zip"
        // gives "eng". Otherwise the locale's three-letter ISO code is used, so "de" gives "deu".
        String[] fileTokens = getFile().split("\\.");
        if (fileTokens.length >= 3) {
            id = fileTokens[fileTokens.length - 3];
        } else {
            id = getLocale().getISO3Language();
        }
    }

    @Override
    public String getLanguageId() {
        return id;
    }
}
