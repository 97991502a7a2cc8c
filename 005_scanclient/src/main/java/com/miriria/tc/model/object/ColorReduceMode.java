/*
 * Color reduction settings for images. Instance methods predict the resulting ImageColorMode, test
 * whether a mode would change and give the bit depth. Static factories build a setting from an
 * ImageColorMode or from rasterization import options. NONE means no reduction and has no target
 * mode, so resultingImageColorMode and bpp throw for it.
 */
package com.miriria.tc.model.object;

public enum ColorReduceMode {

    NONE, COLOR, GRAY, BINARY_WITH_DITHERING, BINARY_WITHOUT_DITHERING;

    public boolean isBinary() {
        return this == BINARY_WITHOUT_DITHERING || this == BINARY_WITH_DITHERING;
    }
    
     public boolean isBinaryDithering() {
        return this == BINARY_WITH_DITHERING;
    }

    /**
     * Predicts an image's mode after this reduction. GRAY keeps a BINARY image BINARY and turns
     * any other mode GRAY. Both binary variants give BINARY. COLOR and NONE return the input
     * unchanged, and null input returns null.
     */
    public ImageColorMode afterApplyingOn(ImageColorMode mode) {
        if (mode == null) return null;

        switch (this) {
            case GRAY:
                {
                    if (mode == ImageColorMode.BINARY) {
                        return ImageColorMode.BINARY;
                    } else {
                        return ImageColorMode.GRAY;
                    }
                }
            case BINARY_WITHOUT_DITHERING:
            case BINARY_WITH_DITHERING:

                return ImageColorMode.BINARY;

            case COLOR:
            case NONE:
            default:
                {
                    return mode;
                }
        }
    }

    /**
     * Compares the predicted mode with the input by identity. GRAY on COLOR gives true, GRAY on
     * BINARY gives false, and null input gives false because null equals null.
     */
    public boolean wouldChangeColorMode(ImageColorMode imageColorMode) {
        return (afterApplyingOn(imageColorMode) != imageColorMode);
    }

    /**
     * BINARY picks the dithering variant from the flag. COLOR and GRAY map directly, any other
     * mode gives NONE, and null returns null.
     */
    public static ColorReduceMode fromImageColorMode(ImageColorMode imgColMode, boolean dithering) {
        if (imgColMode == null) return null;
        switch (imgColMode) {
            case BINARY:
                {
                    return (dithering ? ColorReduceMode.BINARY_WITH_DITHERING : ColorReduceMode.BINARY_WITHOUT_DITHERING);
                }
            case COLOR:
                {
                    return ColorReduceMode.COLOR;
                }
            case GRAY:
                {
                    return ColorReduceMode.GRAY;
                }
            default:
                {
                    return ColorReduceMode.NONE;
                }
        }
    }

    /**
     * The options must be non-null because they are dereferenced at once.
     */
    public static ColorReduceMode fromRasterizationOptions(RasterizationImportOptions options) {
        return fromImageColorMode(options.getImageColorMode(), options.isBinaryDithering());
    }

    /**
     * Maps the binary variants to BINARY, COLOR to COLOR and GRAY to GRAY. NONE throws a
     * RuntimeException, so callers must exclude it first.
     */
    public ImageColorMode resultingImageColorMode() {
        switch (this) {
            case BINARY_WITHOUT_DITHERING:
            case BINARY_WITH_DITHERING:
                {
                    return ImageColorMode.BINARY;
                }
            case COLOR:
                {
                    return ImageColorMode.COLOR;
                }
            case GRAY:
                {
                    return ImageColorMode.GRAY;
                }
            case NONE:
            default:
                {
                    throw new RuntimeException("unmappable ColorReduceMode.NONE");
                }
        }
    }

    /**
     * Bits per pixel: 1 for either binary variant, 8 for GRAY, 24 for COLOR. NONE throws.
     */
    public int bpp() {
        switch (this) {
            case BINARY_WITHOUT_DITHERING:
            case BINARY_WITH_DITHERING:
                {
                    return 1;
                }
            case GRAY:
                {
                    return 8;
                }
            case COLOR:
                {
                    return 24;
                }
            case NONE:
            default:
                {
                    throw new RuntimeException("unknown mode " + name());
                }
        }
    }
}
