/*
 * An OcrConfig whose string form is its own simple class name.
 */
package com.miriria.tc.model.object;

public class TextPdfOcrConfig extends com.miriria.tc.model.object.OcrConfig {
    public static final String ID = TextPdfOcrConfig.class.getSimpleName();

    @Override
    public String toString() {
        return ID;
    }
}
