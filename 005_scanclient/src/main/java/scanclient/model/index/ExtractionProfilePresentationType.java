/*
 * Maps the extraction profile choices shown to users onto recognition engines and profile objects,
 * and back again. getEngine turns a constant into its engine. valueOf(RecognitionProfile) goes the
 * other way, using the profile's type and engine. createRecognitionProfile builds a new profile of
 * the matching class with that engine set. toString reads one static translator, so assigning it
 * changes the labels of every constant at once.
 */
package scanclient.model.index;

import com.miriria.tc.model.object.RecognitionEngine;

import scanclient.util.translate.Translator;

public enum ExtractionProfilePresentationType {

    PROFILE_GROUP,
    DEFAULT_BARCODE_WINDOWS,
    DEFAULT_PATCHCODE_WINDOWS,
    DEFAULT_BARCODE_LINUX,
    DEFAULT_PATCHCODE_LINUX,
    DEFAULT_OCR,
    NUANCE_OCR,
    MICROSOFT_OCR,
    AMAZON_OCR,
    GOOGLE_OCR,
    TEXTRACT_AMAZON,
    DOCUMENTAI_GOOGLE,
    DEFAULT_OMR;

    /**
     * Shared by all constants of this enum and assigned from outside; while it is null, toString
     * returns the plain constant name, such as NUANCE_OCR.
     */
    public static Translator translator = null;

    @Override
    public String toString() {
        return translator == null ? super.toString() : translator.enumToString(this);
    }



    /**
     * Barcode and patch code constants share one engine per platform, so an engine alone cannot
     * tell barcode from patch code; valueOf needs the profile type to do that.
     */
    public RecognitionEngine getEngine() {
        return switch (this) {
            case DEFAULT_BARCODE_WINDOWS, DEFAULT_PATCHCODE_WINDOWS -> RecognitionEngine.DEFAULT_BARCODE_READER;
            case DEFAULT_BARCODE_LINUX, DEFAULT_PATCHCODE_LINUX -> RecognitionEngine.DEFAULT_BARCODE_READER_LINUX;
            case DEFAULT_OCR -> RecognitionEngine.OCR_TESSERACT;
            case NUANCE_OCR -> RecognitionEngine.OCR_NUANCE;
            case MICROSOFT_OCR -> RecognitionEngine.OCR_MICROSOFT;
            case AMAZON_OCR -> RecognitionEngine.OCR_AMAZON;
            case GOOGLE_OCR -> RecognitionEngine.OCR_GOOGLE;
            case TEXTRACT_AMAZON -> RecognitionEngine.TEXTRACT_AMAZON;
            case DOCUMENTAI_GOOGLE -> RecognitionEngine.DOCUMENTAI_GOOGLE;
            case DEFAULT_OMR -> RecognitionEngine.DEFAULT_OMR;
            // Only PROFILE_GROUP reaches this branch, so a group has no engine.
            default -> null;
        };
    }

    // Unmatched engines fall through to the checks of the following types and end at DEFAULT_OMR
    public static ExtractionProfilePresentationType valueOf(RecognitionProfile p) {
        // A null profile or a null type throws NullPointerException here, as any switch on a null
        // enum does. Each case tries only its own engines before dropping into the next case, so a
        // PATCHCODE profile with engine OCR_NUANCE returns NUANCE_OCR.
        switch (p.getType()) {
            case GROUP:
                return PROFILE_GROUP;
            case BARCODE:
                if (p.getEngine() == RecognitionEngine.DEFAULT_BARCODE_READER) {
                    return DEFAULT_BARCODE_WINDOWS;
                }
                if (p.getEngine() == RecognitionEngine.DEFAULT_BARCODE_READER_LINUX) {
                    return DEFAULT_BARCODE_LINUX;
                }
                // falls through
            case PATCHCODE:
                if (p.getEngine() == RecognitionEngine.DEFAULT_BARCODE_READER) {
                    return DEFAULT_PATCHCODE_WINDOWS;
                }
                if (p.getEngine() == RecognitionEngine.DEFAULT_BARCODE_READER_LINUX) {
                    return DEFAULT_PATCHCODE_LINUX;
                }
                // falls through
            case OCR:
                if (p.getEngine() == RecognitionEngine.OCR_TESSERACT) {
                    return DEFAULT_OCR;
                }
                if (p.getEngine() == RecognitionEngine.OCR_NUANCE) {
                    return NUANCE_OCR;
                }
                if (p.getEngine() == RecognitionEngine.OCR_MICROSOFT) {
                    return MICROSOFT_OCR;
                }
                if (p.getEngine() == RecognitionEngine.OCR_AMAZON) {
                    return AMAZON_OCR;
                }
                if (p.getEngine() == RecognitionEngine.OCR_GOOGLE) {
                    return GOOGLE_OCR;
                }
                if (p.getEngine() == RecognitionEngine.TEXTRACT_AMAZON) {
                    return TEXTRACT_AMAZON;
                }
                if (p.getEngine() == RecognitionEngine.DOCUMENTAI_GOOGLE) {
                    return DOCUMENTAI_GOOGLE;
                }
                // falls through
            case OMR:
                return DEFAULT_OMR;
            default:
                // Reached only by a profile type that none of the cases above names.
                return null;
        }
    }

    public RecognitionProfile createRecognitionProfile() {
        RecognitionProfile profile;
        // A group gets no engine; every other constant picks a profile class and then sets the
        // engine that getEngine returns.
        if (this == PROFILE_GROUP) {
            profile = new RecognitionProfileGroup();
        } else {
            var engine = getEngine();
            // The two barcode constants both yield BarcodeRecognitionProfile and differ only in
            // their engine; for example, DEFAULT_BARCODE_LINUX gets DEFAULT_BARCODE_READER_LINUX.
            if (this == DEFAULT_BARCODE_WINDOWS || this == DEFAULT_BARCODE_LINUX) {
                profile = new BarcodeRecognitionProfile();
                profile.setEngine(engine);
            } else if (this == DEFAULT_PATCHCODE_WINDOWS || this == DEFAULT_PATCHCODE_LINUX) {
                profile = new PatchCodeRecognitionProfile();
                profile.setEngine(engine);
            } else if (this == DEFAULT_OCR || this == NUANCE_OCR || this == MICROSOFT_OCR || this == AMAZON_OCR || this == GOOGLE_OCR || this == TEXTRACT_AMAZON || this == DOCUMENTAI_GOOGLE) {
                profile = new OCRProfile();
                profile.setEngine(engine);
            } else if (this == DEFAULT_OMR) {
                profile = new OMRProfile();
                profile.setEngine(engine);
            } else {
                // A constant added to the enum but given no branch here ends in this exception
                // instead of producing a profile.
                throw new RuntimeException("Invalid recognition profile type " + this);
            }
        }

        return profile;
    }

}
