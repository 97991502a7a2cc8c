/*
 * Holds OCR options; the public defaultLanguage starts as English and can be replaced directly.
 */
package daltetec.ocr;

import java.util.Locale;

public class OcrOptions {

    public Locale defaultLanguage;

    public OcrOptions() {
        this.defaultLanguage = Locale.ENGLISH;
    }
}
