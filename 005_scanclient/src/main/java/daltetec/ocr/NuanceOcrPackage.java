/*
 * Each constant enables a set of OCR languages. isLanguageEnabled checks in order: Asian languages
 * need an Asian constant, LANG_ARA needs an Arabic constant, and every other language needs any
 * constant but None. getPackageLanguages filters the full language list through that check.
 */
package daltetec.ocr;

import com.miriria.tc.model.object.NuanceOcrConfig.NuanceOcrLanguage;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public enum NuanceOcrPackage {

    None,
    BasicNoAsian,
    BasicWithAsian,
    BasicWithArabic,
    BasicWithAsianArabic;

    private boolean isBasicEnabled() {
        return this != None;
    }

    private boolean isAsianEnabled() {
        return this == BasicWithAsian || this == BasicWithAsianArabic;
    }

    private boolean isArabicEnabled() {
        return this == BasicWithArabic || this == BasicWithAsianArabic;
    }

    public List<NuanceOcrLanguage> getPackageLanguages() {
        List<NuanceOcrLanguage> languages = new ArrayList<NuanceOcrLanguage>();
        for (NuanceOcrLanguage nuanceOcrLanguage : NuanceOcrLanguage.getAllLanguages()) {
            if (isLanguageEnabled(nuanceOcrLanguage)) {
                languages.add(nuanceOcrLanguage);
            }
        }
        return languages;
    }

    /**
     * Traced for BasicNoAsian: an Asian language gives false, LANG_ARA gives false, any other
     * language gives true. For None all three cases give false.
     */
    public boolean isLanguageEnabled(NuanceOcrLanguage ocrLanguage) {
        if (ocrLanguage.isAsian()) {
            return isAsianEnabled();
        } else if (ocrLanguage == NuanceOcrLanguage.LANG_ARA) {
            return isArabicEnabled();
        } else {
            return isBasicEnabled();
        }
    }

    /**
     * Looks the numeric id up with getByCsdkId and applies the same rules to the result.
     */
    public boolean isLanguageEnabled(int lang) {
        return isLanguageEnabled(NuanceOcrLanguage.getByCsdkId(lang));
    }
}
