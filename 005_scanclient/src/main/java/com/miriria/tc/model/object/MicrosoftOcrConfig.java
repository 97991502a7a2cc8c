/*
 * OCR settings that add a host, a key and a text recognition mode to the inherited timeouts, with
 * per-mode width, height and size limits as constants. equals and hashCode use only the three
 * fields declared here, so the timeouts are ignored.
 */
package com.miriria.tc.model.object;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MicrosoftOcrConfig extends OcrConfig {

    public static final int PRINTED_MAX_WIDTH = 4200;
    public static final int PRINTED_MAX_HEIGHT = 4200;
    public static final int PRINTED_MAX_SIZE = 4_194_303;

    public static final int HANDWRITTEN_MAX_WIDTH = 10000;
    public static final int HANDWRITTEN_MAX_HEIGHT = 10000;
    public static final int HANDWRITTEN_MAX_SIZE = 20_971_519;

    private String host;
    private String key;
    private TextRecognitionMode textRecognitionMode = TextRecognitionMode.Printed;

    public static enum TextRecognitionMode {
        Handwritten, Printed
    }

    @Override
    public String toString() {
        // A key that is set prints as ****, so its value never appears in this output.
        return "MicrosoftOcrConfig{host=" + host + ", key=" + (key == null ? null : "****") + ", textRecognitionMode=" + textRecognitionMode + "}";
    }

    @Override
    public int hashCode() {
        // Seed 3 and multiplier 11, over the same fields that equals compares.
        return 11 * (11 * (11 * 3 + Objects.hashCode(host)) + Objects.hashCode(key))
                + Objects.hashCode(textRecognitionMode);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Exact class match, so a subclass instance never compares equal.
        if (getClass() != o.getClass()) {
            return false;
        }
        MicrosoftOcrConfig config = (MicrosoftOcrConfig) o;
        if (!Objects.equals(host, config.host)) {
            return false;
        }
        if (!Objects.equals(key, config.key)) {
            return false;
        }
        return textRecognitionMode == config.textRecognitionMode;
    }

}
