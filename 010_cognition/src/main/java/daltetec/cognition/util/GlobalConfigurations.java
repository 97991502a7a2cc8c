package daltetec.cognition.util;

/**
 * Holds universal static variables global to the classes in this package.
 *
 */
public final class GlobalConfigurations {

    /**
     * The standard width of an image to be used by all the algorithms.
     */
    public static final int PREPROCESS_RESIZE_WIDTH = 700;

    /**
     * if there is no Xresolution and Yresolution, this one kicks in.
     */
    public static final double DEFAULT_DPI = 96.0;

    /** minimum allowable DPI */
    public static final double MINIMUM_DPI = 60.0;

    /**
     * The padding to be added the extracted thumbnail of a page.
     */
    public static final int THUMBNAIL_WHITEBORDER_PADDING_PX = 2;

    /**
     * Tile width used during analysis in preprocessing.
     */
    public static final int TILE_WIDTH = 16;

    /**
     * Tile height used during analysis in preprocessing.
     */
    public static final int TILE_HEIGHT = 16;

    /**
     * The black blob threshold for the target image during bitonalization.
     */
    public static final float BLACK_BLOB_THRESHOLD = .98F;

    /**
     * White blob threshold.
     */
    public static final float WHITE_BLOB_THRESHOLD = 200F;

    /**
     * DPI of thumbnail to be created for classification (preprocessing step).
     */
    public static final float THUMB_DPI = 6F;

    /**
     * Step by which rectangles are displaced during shift compensation, in INCHES.
     */
    public static final float SHIFT_COMPENSATION_STEP_IN_INCHES = 0.16666667F;

    /**
     * Value to be divided by image size to define the shift step of the fast similarity search.
     */
    public static final int FAST_SIMILARITY_INCREASE_SHIFT_PER_X_PX = 50;

    /**
     * minimum step increase, in pixels, allowed for the fast similarity search.
     */
    public static final int FAST_SIMILARITY_MINIMUM_SHIFT_PX = 1;

    /**
     * maximum step increase, in pixels, allowed for the fast similarity search.
     */
    public static final int FAST_SIMILARITY_MAXIMUM_SHIFT_PX = 3;

    /**
     * diff value used by preclassification's image similarity engine when comparing it
     * to the classification engine.
     */
    public static final float PRECLASSIFICATION_DIFF_WITH_CLASSIFICATION_THRESHOLD = 0.3f;

    /**
     * Marks a DPI that is not real.
     */
    public static final int DPI_INDEPENDENT_VALUE = -1;

    /**
     * max physical size difference between image size and template size.
     */
    public static final float MAX_PHYS_SIZE_DIFF = .5f;

    /**
     * max DPI-independent aspect ratio difference.
     */
    public static final float MAX_DPI_INDEPENDENT_ASPECT_RATIO_DIFF_PCT = .05f;

    /**
     * number of features/OMR zones allocated
     */
    public static final short MAX_FEATURES = 256;

    /**
     * Minimum zone rectangle side, in whole inches. With MINIMUM_ZONE_RECT_AREA_INCHES_SQ = 4, a 1
     * x 4 inch rectangle meets both limits, while a 1 x 1 inch one fails the area limit.
     */
    public static final int MINIMUM_ZONE_RECT_SIZE_INCHES = 1;

    /** in square inches **/
    public static final int MINIMUM_ZONE_RECT_AREA_INCHES_SQ = 4;

    /** minimum blackness [0..255] for zone rects **/
    public static final float MINIMUM_ZONE_RECT_BLACKNESS = 2f;

    /** opposite to above; the maximum amount of whiteness (and above) allowed for zone rect **/
    public static final float MAXIMUM_ZONE_RECT_WHITENESS = 240f;
}
