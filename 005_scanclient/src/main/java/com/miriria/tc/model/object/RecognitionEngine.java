/*
 * Ten recognition engine choices; toString uses the static translator when assigned, otherwise it
 * returns the constant name unchanged.
 */
package com.miriria.tc.model.object;

import scanclient.util.translate.Translator;

public enum RecognitionEngine {
    DEFAULT_BARCODE_READER,
    OCR_TESSERACT,
    DEFAULT_BARCODE_READER_LINUX,
    OCR_NUANCE,
    OCR_MICROSOFT,
    OCR_AMAZON,
    OCR_GOOGLE,
    DEFAULT_OMR,
    TEXTRACT_AMAZON,
    DOCUMENTAI_GOOGLE;

    public static Translator translator;

    @Override
    public String toString() {
        return translator == null ? super.toString() : translator.enumToString(this);
    }
}
