/*
 * Holds Tesseract OCR settings on top of OcrConfig: a list of language ids, an optional Properties
 * set and an optional whitelist string. The languages can be set directly or filled from
 * TesseractLangSetting objects. Static helpers turn them into one string by passing '+' to
 * StringUtils.listToString, and parse such a string back by splitting on '+'. equals and hashCode
 * compare only the three fields declared here.
 */
package daltetec.model.release;

import com.miriria.tc.model.object.OcrConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import scanclient.util.StringUtils;

import daltetec.ocr.TesseractLangSetting;

public class TesseractOcrConfig extends OcrConfig {

    private List<String> languages;
    private Properties tesseractProps;
    private String whitelist;

    public List<String> getLanguages() { return languages; }
    public void setLanguages(List<String> languages) { this.languages = languages; }
    /**
     * Clears and refills the list object already held instead of replacing it, so a list passed
     * earlier through setLanguages changes too; after setLanguages(null) this throws
     * NullPointerException.
     */
    public void setLangSettings(List<TesseractLangSetting> langSettings) {
        this.languages.clear();
        for (TesseractLangSetting lang : langSettings) {
            this.languages.add(lang.getLanguageId());
        }
    }
    public String getLanguagesStr() { return languagesAsString(this.languages); }
    public Properties getTesseractProperties(){ return tesseractProps; }
    public void setTesseractProperties(Properties props){ this.tesseractProps = props; }

    public TesseractOcrConfig(){
        this.languages = new ArrayList<>();
        this.tesseractProps = null;
        this.whitelist = null;
    }

    public static String languagesAsString(List<String> languages){
        return StringUtils.listToString("+", languages);
    }

    public static String langSettingsAsString(List<TesseractLangSetting> langSettings){
        List<String> langsList = new ArrayList<>();
        for (TesseractLangSetting lsetting : langSettings){
            langsList.add(lsetting.getLanguageId());
        }
        return TesseractOcrConfig.languagesAsString(langsList);
    }

    public static List<String> languagesFromString(String languages){
        List<String> result = new ArrayList<>();
        if (languages == null || languages.isEmpty()){
            return result;
        }
        // The backslashes escape '+', which is a regex quantifier; String.split drops trailing
        // empty strings, so "eng+deu+" gives [eng, deu], while a leading '+' gives an empty first
        // entry.
        String[] langArray = languages.split("\\+");
        if (langArray != null){
            for (String la : langArray) {
                result.add(la);
            }
        }
        return result;
    }

    public String getWhitelist() {
        return whitelist;
    }

    public void setWhitelist(String whitelist) {
        this.whitelist = whitelist;
    }

    @Override
    public String toString() {
        // Passes ',' as the separator, unlike the '+' that getLanguagesStr uses.
        return "TesseractOcrConfig{" +
                "languages=" + StringUtils.listToString(",", this.languages) +
                ", tesseractProps=" + tesseractProps +
                ", whitelist=" + whitelist +
                '}';
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 59 * hash + Objects.hashCode(this.languages);
        hash = 59 * hash + Objects.hashCode(this.tesseractProps);
        hash = 59 * hash + Objects.hashCode(this.whitelist);
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing with getClass means an instance never equals an instance of a subclass, even
        // when all fields match.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TesseractOcrConfig other = (TesseractOcrConfig) obj;
        if (!Objects.equals(this.whitelist, other.whitelist)) {
            return false;
        }
        if (!Objects.equals(this.languages, other.languages)) {
            return false;
        }
        if (!Objects.equals(this.tesseractProps, other.tesseractProps)) {
            return false;
        }
        return true;
    }
}
