package annotations.rendering;

import com.miriria.itw.server.ImgFmt;

import java.util.EnumSet;
import java.util.Set;

/**
 * Contains the Enum to indicate
 * <ul>
 * <li>that no annotations should be rendered</li>
 * <li>that the default method should be used</li>
 * <B>and</B>
 * <li>that annotations should be <i>burned in</i> (for raster output formats)</li>
 * <li>that PDF annotations should be rendered as overlay content.</li>
 * <li>that PDF annotations should be added as PDF annotations.</li>
 * </ul>
 * <p>
 * Additionally, creates facilities to obtain an applicable render mode from a base mode which has not been specified for
 * a given context.
 */
public enum AnnRndrMode {
    /**
     * Don't render anything.
     */
    NONE,
    /**
     * Should be interpreted for the given context to mean either {@link AnnRndrMode#BURN} or
     * {@link AnnRndrMode#PDF_NATIVE} depending on context.
     */
    DEFAULT,
    /**
     * <i>Burn</i> the annotations onto the image.
     */
    BURN,
    /**
     * Only applicable for PDF output.
     * <p>
     * Draws the annotations as overlay content on top of the original content.
     */
    PDF_OVERLAY,
    /**
     * Only applicable for PDF output.
     * <p>
     * Draws each annotation as a PDF annotation.
     */
    PDF_NATIVE;

    // modes that can be chosen for raster documents
    static Set annotationsRenderModeRaster = EnumSet.of(NONE, BURN);
    // modes that can be chosen for PDF documents
    static Set annotationsRenderModePdf =
            EnumSet.of(NONE, BURN, PDF_NATIVE, PDF_OVERLAY);

    /**
     * Returns an AnnotationsRenderMode which is applicable for the given ImageFormat.
     *
     * @param imgFmt the image format to map this mode to.
     * @return the applicable mode.
     * @throws RuntimeException if the image format is neither PDF nor TIF.
     */
    public AnnRndrMode forImgFmt(ImgFmt imgFmt) {
        // Maps this mode onto one the given format can carry. Only PDF and TIF are handled, and
        // any other format throws.
        switch (imgFmt) {
            case PDF:
                // For PDF only DEFAULT changes, and it becomes PDF_NATIVE. NONE, BURN and
                // PDF_OVERLAY are returned as they are.
                switch (this) {
                    case PDF_NATIVE:
                    case DEFAULT:
                        return PDF_NATIVE;
                    default:
                        return this;
                }
            case TIF:
                // For TIF every mode except NONE becomes BURN, because the overlay and native
                // modes exist only for PDF. NONE stays NONE.
                switch (this) {
                    case DEFAULT:
                    case PDF_NATIVE:
                    case PDF_OVERLAY:
                    case BURN:
                        return BURN;
                    default:
                        return this;
                }
            default:
                throw new RuntimeException("unexpected IRpcContext.ImageFormat " + imgFmt.name());
        }
    }

    /**
     * Returns the default rendering mode.
     *
     * @param imgFmt the image format to get the default for.
     * @return the default AnnotationsRenderMode.
     * @throws RuntimeException if the image format is neither PDF nor TIF.
     */
    public AnnRndrMode getDefault(ImgFmt imgFmt) {
        // The result depends only on the format and not on the mode this is called on. PDF gives
        // PDF_NATIVE and TIF gives BURN.
        switch (imgFmt) {
            case PDF:
                return PDF_NATIVE;
            case TIF:
                return BURN;
            default:
                throw new RuntimeException("unexpected IRpcContext.ImageFormat " + imgFmt.name());
        }
    }

    /**
     * Returns the rendering modes suitable for raster files.
     */
    public static Set forRaster() {
        // The same static set is returned on every call, so a change made through one result is
        // seen by all later callers.
        return annotationsRenderModeRaster;
    }

    /**
     * Returns the rendering modes suitable for PDF files.
     */
    public static Set forPdf() {
        return annotationsRenderModePdf;
    }
}
