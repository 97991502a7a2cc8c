/*
 * Holds image import settings on top of ImportOptions: a colour mode, a dithering flag, and DPI
 * and edge-size limits where a value above zero means a limit applies.
 * equalsWithImageImportOptions compares those four fields, and backup returns the superclass copy
 * typed as this class.
 */
package com.miriria.tc.model.object;

import lombok.Getter;
import lombok.Setter;
import scanclient.model.ImportOptions;

@Getter
@Setter
public class ImageImportOptions extends ImportOptions {

    public static ImageImportOptions DEFAULT = new ImageImportOptions();
    public static final int DEF_MAX_DPI = 0;
    public static final int DEF_MAX_EDGE_SIZE = 0;

    protected ImageColorMode imagesMode = null;
    protected boolean binaryDithering = false;
    protected int maxDpi = DEF_MAX_DPI;
    protected int maxEdgeSize = DEF_MAX_EDGE_SIZE;

    /**
     * Both limits default to 0, so no DPI limit applies until a positive value such as 300 is set.
     */
    public boolean isRestrictDpi() {
        return getMaxDpi() > 0;
    }

    public boolean isRestrictEdgeSize() {
        return getMaxEdgeSize() > 0;
    }

    /**
     * Ignores inherited ImportOptions fields; null gives false.
     */
    public boolean equalsWithImageImportOptions(ImageImportOptions imageImportOptions) {
        if (imageImportOptions == null) {
            return false;
        }
        if (this.imagesMode != imageImportOptions.imagesMode) {
            return false;
        }
        if (this.binaryDithering != imageImportOptions.binaryDithering) {
            return false;
        }
        if (this.maxDpi != imageImportOptions.maxDpi) {
            return false;
        }
        if (this.maxEdgeSize != imageImportOptions.maxEdgeSize) {
            return false;
        }
        return true;
    }

    @Override
    public ImageImportOptions backup() {
        return (ImageImportOptions) super.backup();
    }

}
