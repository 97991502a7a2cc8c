/*
 * Separation rule that fires when a page carries a bar or patch code of a type listed by the
 * attached RecognitionProfile, optionally restricted to values matching a regular expression.
 * checkEvent tests every profile type against every barcode read from the page, and checkRegEx
 * filters each value of a matching type. The compiled Pattern is cached in a transient field and
 * rebuilt lazily from the regex string when missing.
 */
package scanclient.model;

import com.miriria.tc.model.object.BarcodeType;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import scanclient.model.index.RecognitionProfile;

public class SeparationByBarCode extends SeparationByEvent {

    private static Logger logger = Logger.getLogger(SeparationByBarCode.class);

    private boolean useRegEx = false;
    private String regex = "";
    private transient Pattern regexPattern = null;

    private RecognitionProfile recognitionProfile = null;

    public SeparationByBarCode() {
        super();
        // Unlike the blank-page rule, pages carrying a separating barcode are kept by default.
        setDeletePage(false);
    }

    @Override
    protected boolean checkEvent(Batch batch, Page page) {

        if (getProfileBarcodeTypes().size() == 0) {
            // A rule without a profile, or whose profile lists no types, throws instead of
            // silently never matching.
            throw new RuntimeException("SeparationByBarCode: no bar/patch code type has been set.");
        }

        if (page.isEDoc()) {
            // Pages flagged by isEDoc never trigger this rule.
            return false;
        }

        for (BarcodeType barcodeType : getProfileBarcodeTypes()) {

            for (BarcodeData bcd : page.getBarcodeData()) {
                // A null entry in the page's barcode list is treated as an error rather than
                // skipped.
                if (bcd == null) {
                    throw new RuntimeException("Could not locate BarcodeData for separation rule: should have been here???");
                }
                // Entries of another type, or with no decoded value, are ignored.
                if (bcd.getType() != barcodeType || bcd.getValue() == null) {
                    continue;
                }

                // for STATIC page: skip check of REG EX (which will definitely fail for static page)
                if (page.isForTestOnly() || checkRegEx(bcd.getValue())) {
                    // The first accepted value ends the search; test-only pages match on type
                    // alone, bypassing the regex check.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * check if this separation rule requests a patch code type for separation
     */
    public boolean isPatchType() {
        if (recognitionProfile == null) {
            return false;
        }
        return (RecognitionProfile.getChildrenType(recognitionProfile) == RecognitionProfile.RecognitionProfileType.PATCHCODE);
    }

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
        // Compiles eagerly, so an invalid expression throws here after regex has already been
        // replaced, leaving the previous pattern cached.
        regexPattern = Pattern.compile(regex);
    }

    public boolean isUseRegEx() {
        return useRegEx;
    }

    public void setUseRegEx(boolean useRegEx) {
        this.useRegEx = useRegEx;
    }

    /**
     * check if given string matches the regexpression
     *
     * @param barcodeString string as found in barcode
     */
    public boolean checkRegEx(String barcodeString) {

        // With the regex disabled or empty, every value passes.
        if (!useRegEx || regex.equals("")) {
            return true;
        }

        // regexPattern is transient, so after deserialization it is null and is rebuilt here from
        // regex.
        if (regexPattern == null && regex != null && !regex.isEmpty()) {
            try {
                regexPattern = Pattern.compile(regex);
            } catch (Exception e) {
                // A compile failure is only logged; the pattern stays null and the value is
                // accepted below.
                logger.error("Failed to compile regex pattern: " + regex, e);
            }
        }
        if (regexPattern != null) {
            // matches requires the whole value to match: with regex "SEP\\d+", "SEP12" passes but
            // "XSEP12" does not.
            return regexPattern.matcher(barcodeString).matches();
        }
        return true;
    }

    /**
     * @return the recognitionProfile
     */
    public RecognitionProfile getRecognitionProfile() {
        return recognitionProfile;
    }

    /**
     * @param recognitionProfile the recognitionProfile to set
     */
    public void setRecognitionProfile(RecognitionProfile recognitionProfile) {
        this.recognitionProfile = recognitionProfile;
    }

    public Set<BarcodeType> getProfileBarcodeTypes() {
        if (recognitionProfile != null) {
            return RecognitionProfile.getBarcodeTypes(recognitionProfile);
        }
        // Without a profile the set is empty, which makes checkEvent throw.
        return Collections.emptySet();
    }

    /**
     * check if this rule uses the supplied recognition profile
     */
    public boolean usesRecognitionProfile(RecognitionProfile profile) {
        if (recognitionProfile == null) {
            return false;
        }
        return recognitionProfile.equals(profile);
    }

    public SeparationByBarCode clone() {
        try {
            return (SeparationByBarCode) super.clone();
        } catch (Exception e) {
            // Any failure during cloning yields null rather than an exception.
            return null;
        }
    }

    public SeparationByBarCode backup() {
        return (SeparationByBarCode) super.backup();
    }

    public boolean equalsWithSeparation(Separation other) {
        if (!super.equalsWithSeparation(other)) {
            return false;
        }

        // The cast holds because the base comparison already confirmed the same runtime class.
        SeparationByBarCode other2 = (SeparationByBarCode) other;

        if (useRegEx != other2.useRegEx) {
            return false;
        }

        if (regex == null) {
            if (other2.regex != null) {
                return false;
            }
        } else if (!regex.equals(other2.regex)) {
            return false;
        }

        // Patterns are compared by source text only when both are compiled; otherwise the regex
        // string comparison above decides.
        if (regexPattern != null && other2.regexPattern != null
                && !regexPattern.pattern().equals(other2.regexPattern.pattern())) {
            return false;
        }

        if (recognitionProfile == null) {
            if (other2.recognitionProfile != null) {
                return false;
            }
        } else if (!recognitionProfile.equals(other2.recognitionProfile)) {
            return false;
        }

        return true;
    }
}
