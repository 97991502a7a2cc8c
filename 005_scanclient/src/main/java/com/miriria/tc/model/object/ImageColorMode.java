/*
 * Lists three image color modes, each with its bytes and bits per pixel, a lookup from bit depth,
 * and optional translated display names.
 */
package com.miriria.tc.model.object;

import java.io.Serializable;

import scanclient.util.translate.Translator;

public enum ImageColorMode implements Serializable {
    COLOR,
    GRAY,
    BINARY;

    public static Translator translator = null;

    @Override
    public String toString() {
        if (translator == null) {
            return super.toString();
        } else {
            return translator.enumToString(this);
        }
    }

    /**
     * Bytes per pixel, which can be fractional: a 1000-pixel binary image needs 1000 × 1/8 = 125
     * bytes. The trailing throw runs only if a constant has no case.
     */
    public float bytesNeeded() {
        switch (this) {
            case COLOR:
                return 3.0f;
            case GRAY:
                return 1.0f;
            case BINARY:
                return 1.0f / 8.0f;
        }

        throw new RuntimeException("unknown mode " + name());
    }

    /**
     * Equals bytesNeeded times 8: 24, 8 and 1.
     */
    public int bpp() {
        switch (this) {
            case COLOR:
                return 24;
            case GRAY:
                return 8;
            case BINARY:
                return 1;
        }

        throw new RuntimeException("unknown mode " + name());
    }

    /**
     * Inverse of bpp; any other depth, e.g. 4 or 32, throws RuntimeException.
     */
    public static ImageColorMode fromBpp(final int bpp) {
        switch (bpp) {
            case 1:
                return BINARY;
            case 8:
                return GRAY;
            case 24:
                return COLOR;
        }

        throw new RuntimeException("unknown bpp " + bpp);
    }
}
