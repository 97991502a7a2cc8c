/*
 * Holds import settings for DPI, maximum edge size, colour mode, dithering, page size and
 * orientation, each starting from the DEFAULT_ values; the compare method checks all six, toString
 * formats them, and backup returns a typed copy.
 */
package com.miriria.tc.model.object;

import lombok.Getter;
import lombok.Setter;
import scanclient.model.ImportOptions;

@Setter
@Getter
public class RasterizationImportOptions extends ImportOptions {

    private static final long serialVersionUID = -3560948354868951070L;

    public static final int DEFAULT_MAX_EDGE_SIZE = 4000;
    public static final int DEFAULT_DPI = 200;
    public static final PageSize DEFAULT_PAGE_SIZE = PageSize.LETTER;
    public static final PageOrientation DEFAULT_PAGE_ORIENTATION = PageOrientation.PORTRAIT;
    /**
     * Must stay below DEFAULT_PAGE_SIZE and DEFAULT_PAGE_ORIENTATION: those enum references are
     * not compile-time constants, so if this instance were created first its pageSize and
     * orientation would be null.
     */
    public static final RasterizationImportOptions DEFAULT = new RasterizationImportOptions();

    protected int dpi = DEFAULT_DPI;
    protected int maxEdgeSize = DEFAULT_MAX_EDGE_SIZE;
    protected ImageColorMode imageColorMode = ImageColorMode.COLOR;

    protected boolean binaryDithering = false;
    private PageSize pageSize = DEFAULT_PAGE_SIZE;
    private PageOrientation orientation = DEFAULT_PAGE_ORIENTATION;


    /**
     * Any positive maxEdgeSize is a limit, while 0 or less turns it off; the default 4000 gives
     * true.
     */
    public boolean isRestrictMaxEdgeSize() {
        return getMaxEdgeSize() > 0;
    }

    /**
     * Ignores inherited ImportOptions fields; null gives false.
     */
    public boolean equalsWithRasterizationImportOptions(RasterizationImportOptions rasterizationImportOptions) {
        if (rasterizationImportOptions == null) {
            return false;
        }
        if (this.dpi != rasterizationImportOptions.dpi) {
            return false;
        }
        if (this.imageColorMode != rasterizationImportOptions.imageColorMode) {
            return false;
        }
        if (this.maxEdgeSize != rasterizationImportOptions.maxEdgeSize) {
            return false;
        }
        if (this.binaryDithering != rasterizationImportOptions.binaryDithering) {
            return false;
        }
        if (this.pageSize != rasterizationImportOptions.pageSize) {
            return false;
        }
        if (this.orientation != rasterizationImportOptions.orientation) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return String.format(
            "RasterizationImportOptions{" +
                "mode=%s, dithering=%s, dpi=%d, maxEdge=%d, pageSize=%s, pageOrientation=%s}",
            imageColorMode, binaryDithering, dpi, maxEdgeSize, pageSize, orientation
        );
    }

    /**
     * The cast assumes super.backup() returns an instance of this class.
     */
    @Override
    public RasterizationImportOptions backup() {
        return (RasterizationImportOptions) super.backup();
    }

}
