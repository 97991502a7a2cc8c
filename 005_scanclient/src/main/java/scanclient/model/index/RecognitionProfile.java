/*
 * Holds one recognition profile: a name, an engine, availability and deletion flags, and a map
 * from string keys to StringValueEx values. The engine, and in a few cases a stored parameter,
 * decide several predicates: whether results carry confidence, whether the profile can be
 * evaluated on CLJava, whether a source image snippet is needed, and which key holds the secret.
 * The name of the configuration panel class is looked up lazily in a static table keyed by
 * ExtractionProfilePresentationType and cached in a transient field. Static helpers turn a single
 * profile or a RecognitionProfileGroup into a list and derive barcode types or a common child type
 * from it. clone and backup copy the parameter map entry by entry, so a copy never shares
 * StringValueEx objects with its source.
 */
package scanclient.model.index;

import com.miriria.tc.model.object.BarcodeType;
import com.miriria.tc.model.object.MicrosoftOcrConfig;
import com.miriria.tc.model.object.NuanceOcrConfig;
import com.miriria.tc.model.object.RecognitionEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import scanclient.model.AbstractVersionedEntity;
import scanclient.model.IAvailable;
import scanclient.model.IDeletable;
import scanclient.util.translate.Translator;

import daltetec.util.StringValueEx;

public class RecognitionProfile extends AbstractVersionedEntity implements IAvailable, IDeletable {
    /**
     * Key names for the shared parameter map. Each engine reads its own group of keys, and all the
     * groups live in the one map.
     */
    public static final String PARAM_TESSERACT_LANGS = "languages";
    public static final String PARAM_TESSERACT_WHITELIST = "tessedit_char_whitelist";

    public static final String PARAM_NUANCE_OCRMODE = "nuance_ocrmode";
    public static final String PARAM_NUANCE_ENGINE = "nuance_engine";
    public static final String PARAM_NUANCE_MODE = "nuance_mode";
    public static final String PARAM_NUANCE_LANGS = "nuance_langs";
    public static final String PARAM_NUANCE_SINGLE_LANG_EXPR = "nuance_single_lang_expr";
    public static final String PARAM_NUANCE_CHARFILTER_TYPES = "nuance_charfilter_types";
    public static final String PARAM_NUANCE_CUSTOM_CHARS = "nuance_custom_chars";

    public static final String PARAM_MICROSOFT_HOST = "microsoft_host";
    public static final String PARAM_MICROSOFT_KEY = "microsoft_key";
    public static final String PARAM_MICROSOFT_TEXT_RECOGNITION_MODE = "microsoft_text_recognition_mode";

    public static final String PARAM_AMAZON_REGION = "amazon_region";
    public static final String PARAM_AMAZON_ACCESS_KEY_ID = "amazon_access_key_id";
    public static final String PARAM_AMAZON_SECRET_KEY = "amazon_secret_key";

    public static final String PARAM_GOOGLE_HOST = "google_host";
    public static final String PARAM_GOOGLE_KEY = "google_key";

    /**
     * Gives true only for PARAM_MICROSOFT_KEY, PARAM_AMAZON_SECRET_KEY and PARAM_GOOGLE_KEY.
     * Because equals is called on the constant, a null name gives false instead of throwing.
     */
    public static boolean isParameterPassword(String parameterName) {
        if (PARAM_MICROSOFT_KEY.equals(parameterName)) {
            return true;
        }
        if (PARAM_AMAZON_SECRET_KEY.equals(parameterName)) {
            return true;
        }
        if (PARAM_GOOGLE_KEY.equals(parameterName)) {
            return true;
        }
        return false;
    }

    /**
     * Both flags are part of the comparison in equalsWithRecognitionProfile.
     */
    private boolean deleted = false;

    protected boolean available = true;
    protected String name = "";

    protected RecognitionEngine engine;

    /**
     * Cache filled by getConfigurationHelperClassName. Being transient, it is skipped by Java
     * serialization and is worked out again after deserialization.
     */
    protected transient String configurationHelperClassName;
    protected Map<String, StringValueEx> parameters = new HashMap<>();


    /**
     * Presentation types that are not listed map to null, and getConfigurationHelperClass then
     * returns null. Barcode and patchcode on the same platform share one panel class.
     */
    private static final Map<ExtractionProfilePresentationType, String> configHelpers = new HashMap<>();

    static {
        configHelpers.put(ExtractionProfilePresentationType.DEFAULT_BARCODE_WINDOWS, "scanclient.gui.admin.model.DTKBarcodeConfigPanel");
        configHelpers.put(ExtractionProfilePresentationType.DEFAULT_BARCODE_LINUX, "scanclient.gui.admin.model.BardecodeConfigPanel");
        configHelpers.put(ExtractionProfilePresentationType.DEFAULT_PATCHCODE_WINDOWS, "scanclient.gui.admin.model.DTKBarcodeConfigPanel");
        configHelpers.put(ExtractionProfilePresentationType.DEFAULT_PATCHCODE_LINUX, "scanclient.gui.admin.model.BardecodeConfigPanel");
        configHelpers.put(ExtractionProfilePresentationType.DEFAULT_OCR, "scanclient.gui.admin.model.TesseractOcrConfigPanel");
        configHelpers.put(ExtractionProfilePresentationType.PROFILE_GROUP, "scanclient.gui.admin.model.RecognitionProfileGroupConfigPanel");
        configHelpers.put(ExtractionProfilePresentationType.NUANCE_OCR, "scanclient.gui.admin.model.NuanceOcrConfigPanel");
        configHelpers.put(ExtractionProfilePresentationType.MICROSOFT_OCR, "scanclient.gui.admin.model.MicrosoftOcrConfigPanel");
        configHelpers.put(ExtractionProfilePresentationType.AMAZON_OCR, "scanclient.gui.admin.model.AmazonOcrConfigPanel");
        configHelpers.put(ExtractionProfilePresentationType.GOOGLE_OCR, "scanclient.gui.admin.model.GoogleOcrConfigPanel");
        configHelpers.put(ExtractionProfilePresentationType.TEXTRACT_AMAZON, "scanclient.gui.admin.model.AmazonTextractConfigPanel");
        configHelpers.put(ExtractionProfilePresentationType.DEFAULT_OMR, "scanclient.gui.admin.model.OmrConfigPanel");
    }


    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Returns null at this level. Code that compares types, such as isRequiresSourceImageSnippet
     * and getChildrenType, depends on what getType returns for the actual instance.
     */
    public RecognitionProfileType getType() {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public String toString() {
        // Returns the name as stored, so it is null if setName(null) was called.
        return getName();
    }

    public RecognitionEngine getEngine() {
        return engine;
    }

    public void setEngine(RecognitionEngine engine) {
        this.engine = engine;
    }

    /**
     * The presentation type is derived from this profile through valueOf. When the table has no
     * entry, the cache stays null and the lookup runs again on every call.
     */
    public String getConfigurationHelperClassName() {
        if (configurationHelperClassName == null) {
            ExtractionProfilePresentationType extractionProfilePresentationType =
                    ExtractionProfilePresentationType.valueOf(RecognitionProfile.this);
            configurationHelperClassName = configHelpers.get(extractionProfilePresentationType);
        }
        return configurationHelperClassName;
    }

    /**
     * Returns null for a null or empty class name. Throws ClassNotFoundException when the named
     * class cannot be loaded.
     */
    public Class getConfigurationHelperClass() throws ClassNotFoundException {
        String configHelperClazzName = getConfigurationHelperClassName();
        if (configHelperClazzName == null || configHelperClazzName.isEmpty()) {
            return null;
        } else {
            return Class.forName(configHelperClazzName);
        }
    }

    /**
     * Returns the live map, so changes made by the caller change this profile.
     */
    public Map<String, StringValueEx> getParameterMap() {
        return parameters;
    }

    private void setParameterMap(Map<String, StringValueEx> parameters) {
        this.parameters = parameters;
    }

    public void clearParameters() {
        parameters.clear();
    }

    /**
     * Replaces any existing entry for the key, wrapping the value in a new StringValueEx.
     */
    public void addParameter(String key, String value) {
        parameters.put(key, new StringValueEx(value));
    }

    /**
     * Returns null when the key is absent.
     */
    public String getParameter(String key) {
        StringValueEx sx = parameters.get(key);
        return sx != null ? sx.getValue() : null;
    }

    public void removeParameter(String key) {
        parameters.remove(key);
    }

    /**
     * Builds a new map of plain strings, so edits to it never reach the profile. A null
     * StringValueEx entry maps to a null value.
     */
    public Map<String, String> getAllParameters() {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, StringValueEx> e : parameters.entrySet()) {
            String value = e.getValue() != null ? e.getValue().getValue() : null;
            map.put(e.getKey(), value);
        }
        return map;
    }

    @Override
    public RecognitionProfile clone() {
        // super.clone would leave both objects sharing one map. The map is replaced first and then
        // filled with cloned values, so editing a parameter on the copy leaves the original
        // unchanged.
        RecognitionProfile profile = (RecognitionProfile) super.clone();
        profile.parameters = new HashMap<>();
        for (Map.Entry<String, StringValueEx> entry : parameters.entrySet()) {
            profile.parameters.put(entry.getKey(), entry.getValue().clone());
        }
        return profile;
    }

    @Override
    public RecognitionProfile backup() {
        // Uses the same entry-by-entry copy as clone, so a backup keeps its parameter values even
        // if the live profile is edited later.
        RecognitionProfile profile = (RecognitionProfile) super.backup();
        profile.parameters = new HashMap<>();
        for (Map.Entry<String, StringValueEx> entry : parameters.entrySet()) {
            profile.parameters.put(entry.getKey(), entry.getValue().clone());
        }
        return profile;
    }

    /**
     * Compares field by field and requires the exact same runtime class, so a subclass instance
     * never equals a base instance here. configurationHelperClassName is not compared, and neither
     * are fields declared in subclasses.
     */
    public boolean equalsWithRecognitionProfile(RecognitionProfile object) {
        if (object == null)
            return false;
        if (getClass() != object.getClass())
            return false;

        if (name == null) {
            if (object.name != null)
                return false;
        } else if (!name.equals(object.name))
            return false;

        if (deleted != object.deleted)
            return false;

        if (available != object.available) {
            return false;
        }

        if (engine == null) {
            if (object.engine != null)
                return false;
        } else if (!engine.equals(object.engine))
            return false;

        // The same map instance gives true at once. Otherwise the sizes must match and every key
        // of this map must map to an equal value. For example, {a→x} against {b→x} has equal
        // sizes, but the lookup of "a" in the other map gives null, so the result is false.
        if (parameters == object.parameters) {
            return true;
        } else if (parameters == null || object.parameters == null) {
            return false;
        }
        if (parameters.size() != object.parameters.size()) {
            return false;
        }
        for (String s : parameters.keySet()) {
            StringValueEx v1 = parameters.get(s);
            StringValueEx v2 = object.parameters.get(s);
            // Same reference, including both null, counts as a match. Since the sizes already
            // agree, a null on one side only means that key is missing or holds null there.
            if (v1 == v2) {
                continue;
            } else if (v1 == null || v2 == null) {
                return false;
            } else if (!v1.equals(v2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for the seven listed engines. Any other engine, or a null engine, gives false.
     */
    public boolean returnsConfidence() {
        if (engine == RecognitionEngine.OCR_TESSERACT) {
            return true;
        }
        if (engine == RecognitionEngine.OCR_NUANCE) {
            return true;
        }
        if (engine == RecognitionEngine.OCR_AMAZON) {
            return true;
        }
        if (engine == RecognitionEngine.OCR_MICROSOFT) {
            return true;
        }
        if (engine == RecognitionEngine.OCR_GOOGLE) {
            return true;
        }
        if (engine == RecognitionEngine.TEXTRACT_AMAZON) {
            return true;
        }
        if (engine == RecognitionEngine.DOCUMENTAI_GOOGLE) {
            return true;
        }
        return false;
    }

    /**
     * Only OCR_TESSERACT and DEFAULT_BARCODE_READER qualify.
     */
    public boolean isCanBeEvaluatedOnCLJava() {
        if (engine == RecognitionEngine.OCR_TESSERACT) {
            return true;
        }
        if (engine == RecognitionEngine.DEFAULT_BARCODE_READER) {
            return true;
        }
        return false;
    }

    /**
     * OMR always needs a snippet. For OCR it depends on the engine, and for two engines it depends
     * on a stored mode compared by enum name: the parameter must equal "HandwrittenText" or
     * "Handwritten". A missing parameter gives false, as does any other profile type.
     */
    public boolean isRequiresSourceImageSnippet() {
        if (getType() == RecognitionProfileType.OMR) {
            return true;
        }
        if (getType() == RecognitionProfileType.OCR) {
            if (engine == RecognitionEngine.OCR_NUANCE) {
                return NuanceOcrConfig.NuanceOcrMode.HandwrittenText.name().equals(getParameter(PARAM_NUANCE_OCRMODE));
            }
            if (engine == RecognitionEngine.OCR_MICROSOFT) {
                return MicrosoftOcrConfig.TextRecognitionMode.Handwritten.name().equals(getParameter(PARAM_MICROSOFT_TEXT_RECOGNITION_MODE));
            }
            if (engine == RecognitionEngine.OCR_AMAZON) {
                return true;
            }
            if (engine == RecognitionEngine.OCR_GOOGLE) {
                return true;
            }
            if (engine == RecognitionEngine.TEXTRACT_AMAZON) {
                return true;
            }
            if (engine == RecognitionEngine.DOCUMENTAI_GOOGLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Names the map key that holds the secret. Both Amazon engines use PARAM_AMAZON_SECRET_KEY.
     * Every key returned here is also recognised by isParameterPassword.
     */
    public String getRequiredPasswordParameter() {
        if (engine == RecognitionEngine.OCR_AMAZON) {
            return PARAM_AMAZON_SECRET_KEY;
        }
        if (engine == RecognitionEngine.OCR_MICROSOFT) {
            return PARAM_MICROSOFT_KEY;
        }
        if (engine == RecognitionEngine.OCR_GOOGLE) {
            return PARAM_GOOGLE_KEY;
        }
        if (engine == RecognitionEngine.TEXTRACT_AMAZON) {
            return PARAM_AMAZON_SECRET_KEY;
        }
        return null;
    }

    /**
     * null gives an immutable empty list. A group gives whatever getProfiles returns. Any other
     * profile gives a new mutable list holding just that profile.
     */
    public static List<RecognitionProfile> getProfileList(RecognitionProfile profile) {
        if (profile == null) {
            return Collections.emptyList();
        }
        if (profile instanceof RecognitionProfileGroup) {
            return ((RecognitionProfileGroup) profile).getProfiles();
        } else {
            List<RecognitionProfile> list = new ArrayList<>(2);
            list.add(profile);
            return list;
        }
    }

    /**
     * Union of the types of every BarcodeRecognitionProfile in the list. Other profiles are
     * skipped, and a null argument gives an empty set.
     */
    public static Set<BarcodeType> getBarcodeTypes(RecognitionProfile recognitionProfile) {
        Set<BarcodeType> barcodeTypes = new HashSet<>();
        List<RecognitionProfile> profiles = RecognitionProfile.getProfileList(recognitionProfile);
        for (RecognitionProfile profile : profiles) {
            if (profile instanceof BarcodeRecognitionProfile) {
                BarcodeRecognitionProfile barcodeRecognitionProfile = (BarcodeRecognitionProfile) profile;
                barcodeTypes.addAll(barcodeRecognitionProfile.getTypes());
            }
        }
        return barcodeTypes;
    }

    /**
     * Keeps the type set only while every barcode profile has exactly the same set; otherwise it
     * returns an immutable empty set. For example, {A,B} then {B,A} gives {A,B}, but {A,B} then
     * {A} gives an empty set. While the collected set is empty, the next profile's types are
     * simply added, so {} followed by {A} gives {A}.
     */
    public static Set<BarcodeType> getCommonBarcodeTypesSet(RecognitionProfile recognitionProfile) {
        Set<BarcodeType> barcodeTypes = new HashSet<>();
        List<RecognitionProfile> profiles = RecognitionProfile.getProfileList(recognitionProfile);
        for (RecognitionProfile profile : profiles) {
            if (profile instanceof BarcodeRecognitionProfile) {
                BarcodeRecognitionProfile barcodeRecognitionProfile = (BarcodeRecognitionProfile) profile;
                if (barcodeTypes.isEmpty()) {
                    barcodeTypes.addAll(barcodeRecognitionProfile.getTypes());
                } else if (barcodeTypes.size() == barcodeRecognitionProfile.getTypes().size()
                        && barcodeTypes.containsAll(barcodeRecognitionProfile.getTypes())) {
                    // NOP
                } else {
                    return Collections.emptySet();
                }
            }
        }
        return barcodeTypes;
    }

    /**
     * For a group, returns the shared type when all members agree, GROUP as soon as two members
     * differ, and null for an empty group. For a single profile it returns that profile's own
     * type, and for null it returns null.
     */
    public static RecognitionProfileType getChildrenType(RecognitionProfile recognitionProfile) {
        if (recognitionProfile instanceof RecognitionProfileGroup) {
            RecognitionProfileType type = null;
            for (RecognitionProfile i : RecognitionProfile.getProfileList(recognitionProfile)) {
                if (type == null) {
                    type = i.getType();
                } else if (type != i.getType()) {
                    return RecognitionProfileType.GROUP;
                }
            }
            return type;
        } else {
            return recognitionProfile != null ? recognitionProfile.getType() : null;
        }
    }

    public enum RecognitionProfileType {
        BARCODE,
        PATCHCODE,
        OCR,
        OMR,
        GROUP;

        /**
         * A static field shared by every constant. While it is null, toString falls back to the
         * constant's name.
         */
        public static Translator translator;

        @Override
        public String toString() {
            return translator == null ? super.toString() : translator.enumToString(this);
        }
    }
}
