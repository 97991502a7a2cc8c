package daltetec.bardecode;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.ptr.ShortByReference;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.List;

/**
 * Barcode Decoding JNA Interface
 */
public interface BardecodeLibrary extends Library {
    /**
     * Structure for Bitmap
     */
    public static class BITMAP extends Structure {
        /**
         * Type of bitmap
         */
        public int bmType;
        /**
         * Width of the bitmap
         */
        public int bmWidth;
        /**
         * Height of the bitmap
         */
        public int bmHeight;
        /**
         * Width of one row of the bitmap
         */
        public int bmWidthBytes;
        /**
         * Number of color planes in the bitmap
         */
        public short bmPlanes;
        /**
         * Number of bits/pixel needed to define a pixel in the bitmap
         */
        public short bmBitsPixel;
        /**
         * Bits of the bitmap
         */
        public Pointer bmBits;

        /**
         * Allocates fresh native memory large enough for all fields, with JNA's default alignment
         * applied. The fields start at Java defaults: zero for the numbers and null for bmBits.
         */
        public BITMAP(){
            // The no-argument Structure constructor is what triggers the allocation. Passing the
            // object to STReadBarCodeFromBitmap makes JNA write the current field values to that
            // memory before the call.
            super();
        }

        /**
         * Wraps existing native memory at p instead of allocating new memory. The memory behind p
         * must stay valid for as long as this object is used, because the structure does not own
         * or free it.
         */
        public BITMAP(Pointer p) {
            // Fields are laid out over p using the same field order as the allocating constructor.
            // Reading or writing them touches the memory at p directly once JNA synchronizes.
            super(p);
        }

        /**
         * This list fixes the native layout of the structure. The order of names is the order of
         * members in memory, independent of how the fields are declared above.
         */
        @Override
        protected List getFieldOrder() {
            // Names must match the public fields one for one. bmPlanes and bmBitsPixel are native
            // WORDs, so each occupies two bytes. JNA's default alignment then inserts padding
            // before the bmBits pointer, and its size depends on the platform's pointer width.
            return Arrays.asList(new String[] {
                    "bmType", "bmWidth", "bmHeight", "bmWidthBytes",
                    "bmPlanes", "bmBitsPixel", "bmBits"} );
        }
    }

    /**
     * Structure for Bar code rectangle
     */
    public static class BARCODE_RECT extends Structure {
        /**
         * TopLeft position of x
         */
        public long topLeftX;
        /**
         * TopLeft position of y
         */
        public long topLeftY;
        /**
         * BottomRight position of x
         */
        public long bottomRightX;
        /**
         * BottomRight position of y
         */
        public long bottomRightY;

        /**
         * JNA computes each field's offset from this list, not from declaration order. Each long
         * field here takes 8 bytes in the native layout, giving four consecutive 8-byte members in
         * exactly this order.
         */
        @Override
        protected List getFieldOrder() {
            // The strings must match the public field names exactly. If a field is renamed, added
            // or dropped without updating this list, JNA raises an error when it first computes
            // the layout. Reordering the strings silently swaps which native member each
            // coordinate lands in.
            return Arrays.asList(new String[] {
                    "topLeftX", "topLeftY", "bottomRightX", "bottomRightY"} );
        }


        /**
         * Convert Rectangle2D.Double to BARCODE_RECT
         * @param rect rectangle
         * @param width output image width
         * @param height output image height
         * @return Rectangle data
         */
        public static BARCODE_RECT fromRectangle(Rectangle2D.Double rect, int width, int height) {
            // The new structure gets its own native memory, sized from the field order. The fields
            // set below live only in the Java object until JNA copies them out. That copy happens
            // automatically when the structure is passed as an argument to a native call such as
            // STSetParameter.
            final BARCODE_RECT data = new BARCODE_RECT();

            // (0,0)      (1,0)
            //
            //
            // (0,1)      (1,1)

            data.topLeftX = (int) (rect.x * width); //x
            // Each coordinate is the fraction times the image size, cast to int, so the fractional
            // pixel is dropped (truncated toward zero). For example, y = 0.1 with height 600 gives
            // 60.00000000000001, stored as 60. A NaN input becomes 0, and a product beyond the int
            // range saturates at the int limit before being widened back to long.
            data.topLeftY = (int) (rect.y * height); //y
            // The right edge is computed from x + width rather than from a pixel width, so both
            // edges are truncated from exact fractions. For rect x = 0.25, width = 0.5 on an
            // 800-pixel image, left is 200 and right is 600. Nothing clamps the result: a fraction
            // above 1 or below 0 yields a coordinate outside the image, and a negative width puts
            // the right edge left of the left edge.
            data.bottomRightX = (int) ((rect.x + rect.width) * width); //x+width
            // Same rule as the right edge, along the vertical axis. For y = 0.1, height = 0.2 on
            // 600 pixels, 0.30000000000000004 * 600 truncates to 180, so the zone spans rows 60 to
            // 180.
            data.bottomRightY = (int) ((rect.y + rect.height) * height); //y+height

            // Only the four coordinates are filled in; the rectangle is not normalized or
            // validated. A null rect never reaches this point, because the first field access
            // throws NullPointerException.
            return data;
        }
    }

    /**
     * Enable support for Code39 barcode
     */
    short ST_SUPPORT_CODE39 = 1;
    /**
     * Enable support for Code25 barcode
     */
    short ST_SUPPORT_CODE25 = 1;
    /**
     * Enable support for Code25NI barcode
     */
    short ST_SUPPORT_CODE25_NI = 1;
    /**
     * Enable support for Code128 barcode
     */
    short ST_SUPPORT_CODE128 = 1;
    /**
     * Enable support for CODABAR barcode
     */
    short ST_SUPPORT_CODABAR = 1;
    /**
     * Enable support for EAN8 barcode
     */
    short ST_SUPPORT_EAN8 = 1;
    /**
     * Enable support for EAN13 barcode
     */
    short ST_SUPPORT_EAN13 = 1;
    /**
     * Enable UPC-A support
     */
    short ST_SUPPORT_UPCA = 1;
    /**
     * Enable UPC-E support
     */
    short ST_SUPPORT_UPCE = 1;
    /**
     * Enable support for patch codes
     */
    short ST_SUPPORT_PATCH = 1;
    /**
     * Enable support for PDF417 barcodes
     */
    short ST_SUPPORT_PDF417 = 1;
    /**
     * Maximum number of barcodes on page
     */
    short ST_MAX_BARCODES = 1024;
    /**
     * Set the upper ratio for Code39
     */
    short ST_UPPER_RATIO = 1;
    /**
     * Set the lower ratio for Code39
     */
    short ST_LOWER_RATIO = 2;
    /**
     * Number of pixels to jump when starting to look for a barcode
     */
    short ST_LINE_JUMP = 3;
    /**
     * Number of times a barcode must occur on the same page
     */
    short ST_MIN_OCCURRENCE = 4;
    /**
     * This parameter controls whether TIFF warnings are displayed.
     */
    short ST_TIF_WARNINGS = 5;
    /**
     * Multiple read mode
     */
    short ST_MULTIPLE_READ = 6;
    /**
     * Extra orientation information to be included with the BarcodeResultList.
     */
    short ST_ORIENTATION = 7;
    /**
     * Preferred occurrence
     */
    short ST_PREF_OCCURRENCE = 8;
    /**
     * Number of despeckle iterations
     */
    short ST_DESPECKLE = 9;
    /**
     * Noise reduction algorithm
     */
    short ST_NOISEREDUCTION = 10;
    /**
     * Number of pixels on the leading and trailing edge that are guaranteed to be white
     */
    short ST_QUIET_SIZE = 11;
    /**
     * Turns on the debug mode
     */
    short ST_DEBUG = 12;
    /**
     * Page number
     */
    short ST_PAGE_NO = 13;
    /**
     * Tiff split images
     */
    short ST_TIFF_SPLIT = 14;
    /**
     * Barcode types to read
     */
    short ST_READ_BARCODE_TYPE = 15;
    /**
     * Read CODE39 barcode type
     */
    short ST_READ_CODE39 = 16;
    /**
     * Read EAN13 barcode type
     */
    short ST_READ_EAN13 = 17;
    /**
     * Read EAN8 barcode type
     */
    short ST_READ_EAN8 = 18;
    /**
     * Read UPCA barcode type
     */
    short ST_READ_UPCA = 19;
    /**
     * Read UPCE barcode type
     */
    short ST_READ_UPCE = 20;
    /**
     * Show check digit
     */
    short ST_SHOW_CHECK_DIGIT = 21;
    /**
     * Use asterisk for CODE39 barcode
     */
    short ST_CODE39_NEEDS_ASTERISKS = 22;
    /**
     * Read CODE128 barcode type
     */
    short ST_READ_CODE128 = 23;
    /**
     * Read CODE25 barcode type
     */
    short ST_READ_CODE25 = 24;
    /**
     * Set contrast value for image
     */
    short ST_CONTRAST = 25;
    /**
     * Barcode rect data
     */
    short ST_BARCODE_ZONE = 26;
    /**
     * Read patch codes support
     */
    short ST_READ_PATCHCODES = 27;
    /**
     * Rotation mask
     */
    short ST_ORIENTATION_MASK = 28;
    /**
     * Ability to turn oversampling on or off
     */
    short ST_USE_OVERSAMPLING = 29;
    /**
     * Oversampling separation
     */
    short ST_OVERSAMPLING_SEP = 30;
    /**
     * Minimum length for barcode
     */
    short ST_MIN_LEN = 31;
    /**
     * Maximum length for barcode
     */
    short ST_MAX_LEN = 32;
    /**
     * Tiff split mode
     */
    short ST_TIFF_SPLIT_MODE = 33;
    /**
     * Read Codabar type barcode
     */
    short ST_READ_CODABAR = 34;
    /**
     * Convert UPCE to UPCA format
     */
    short ST_CONVERT_UPCE_TO_UPCA = 35;
    /**
     * Skew level
     */
    short ST_SKEW_SETTING = 36;
    /**
     * Read CODE25NI barcode type
     */
    short ST_READ_CODE25_NI = 37;
    /**
     * Allow duplicate barcode values output
     */
    short ST_DUPLICATE_BARCODES = 38;
    /**
     * Allow duplicate barcode values output
     */
    short ST_ALLOW_DUPLICATE_VALUES = 38;
    /**
     * Mapping mode
     */
    short ST_MAPPING_MODE = 39;
    /**
     * Min Separation
     */
    short ST_MIN_SEPARATION = 40;
    /**
     * Extend code39 support
     */
    short ST_EXTENDED_CODE39 = 41;
    /**
     * Code39 checksum support
     */
    short ST_CODE39_CHECKSUM = 42;
    /**
     * Error correction for 2-D barcodes
     */
    short ST_ERROR_CORRECTION = 43;
    /**
     * Read numeric only barcode
     */
    short ST_NUMERIC_BARCODE = 44;
    /**
     * Test to see if the barcode output matches the expression
     */
    short ST_REGEX_MATCH = 45;
    /**
     * Minimum space and bar widths used to find barcode in Black and White.
     */
    short ST_MIN_SPACE_BAR_WIDTH = 46;
    /**
     * Read PDF417 barcode type
     */
    short ST_READ_PDF417 = 47;
    /**
     * Median filter
     */
    short ST_MEDIAN_FILTER = 48;
    /**
     * Minimum occurrence length for Code25 barcode.
     */
    short ST_CODE25_MIN_OCCURRENCE_LENGTH = 49;
    /**
     * If true, Long barcodes are weighted
     */
    short ST_WEIGHT_LONG_BARCODES = 50;
    /**
     * CODE25 checksum applied
     */
    short ST_CODE25_CHECKSUM = 51;
    /**
     * Set this parameter to the desired CODE PAGE value.
     */
    short ST_ENCODING = 52;
    /**
     * Gamma correction level
     */
    short ST_GAMMA_CORRECTION = 53;
    /**
     * Line jump use while a skewed image is being processed
     */
    short ST_SKEW_LINE_JUMP = 54;
    /**
     * Set the maximum rectangle overlap this parameter is a percentage
     */
    short ST_MAX_RECT_OVERLAP = 55;
    /**
     * Read short CODE128 barcodes
     */
    short ST_READ_SHORT_CODE128 = 56;
    /**
     * Read Micro PDF417 codes
     */
    short ST_READ_MICRO_PDF417 = 57;
    /**
     * Set this parameter to the desired minimum length for short 1D Code 128 barcodes.
     */
    short ST_SHORT_CODE128_MIN_LENGTH = 62;
    /**
     * Turns on the PDF417 debug mode
     */
    short ST_PDF417DEBUG = 63;
    /**
     * Barcode type control for 2D Datamatrix
     */
    short ST_READ_DATAMATRIX = 65;
    /**
     * Display Codabar start stop
     */
    short ST_SHOW_CODABAR_START_STOP = 66;
    /**
     * Set this parameter to split image according to values
     */
    short ST_TIFF_SPLIT_VALUES = 67;
    /**
     * Color level processing
     */
    short ST_COLOR_PROCESSING_LEVEL = 68;
    /**
     * Barcode type control for databar
     */
    short ST_READ_DATABAR = 69;
    /**
     * To use the old code128 algorithm set this parameter to one.
     */
    short ST_USE_OLD_CODE128_ALGORITHM = 70;
    /**
     * Databar options
     */
    short ST_DATABAR_OPTIONS = 71;
    /**
     * Number of color chunks
     */
    short ST_COLOR_CHUNKS = 72;
    /**
     * Controls the number of possible reads performed when the image is skewed
     */
    short ST_SKEW_SPEED = 73;
    /**
     * Controls whether run caching will be used to speed up barcode detection or not.
     */
    short ST_USE_RUN_CACHE = 74;
    /**
     * Maximum variance for Codabar barcodes
     */
    short ST_CODABAR_MAX_VARIANCE = 75;
    /**
     * BarCode type control for CODE93
     */
    short ST_READ_CODE93 = 76;
    /**
     * Encoding of the file path passed to STReadBarCode
     */
    short ST_FILE_PATH_ENCODING = 81;
    /**
     * Use scaled fax coordinates
     */
    short ST_USE_SCALED_FAX_COORDS = 82;
    /**
     * BarCode type control for QRCODE
     */
    short ST_READ_QRCODE = 83;
    /**
     * Set the encoding for reading quoted-printable data.
     */
    short ST_QUOTED_PRINTABLE_CHARSET = 84;
    /**
     * Median filter level
     */
    short ST_MEDIAN_FILTER_LEVEL = 85;
    /**
     * Controls the amount of variation tolerated by the QRCODE finder.
     */
    short ST_QRCODE_FINDER_TOLERANCE = 86;
    /**
     * Linear resync
     */
    short ST_LINEAR_RESYNC = 87;
    /**
     * BarCode type control for resync
     */
    short ST_RESYNC_CHARS = 88;
    /**
     * BarCode type control for resync rows
     */
    short ST_RESYNC_ROWS = 89;
    /**
     * BarCode type control for min resync
     */
    short ST_MIN_RESYNCS = 90;
    /**
     * Automatic UTF-8 decoding for QR codes
     */
    short ST_QRCODE_AUTO_UTF8 = 100;
    /**
     * Set this parameter to one to see how many barcodes were unread
     */
    short ST_REPORT_UNREAD_BARCODES = 101;
    /**
     * Set the timeout in milliseconds.
     */
    short ST_TIMEOUT = 102;
    /**
     * Set this parameter to non-zero to improve Datamatrix barcode detection for skewed barcodes.
     */
    short ST_SKEWED_DATAMATRIX = 103;
    /**
     * In case of timeout get TRUE if timeout occurs
     */
    short ST_DID_TIMEOUT = 104;
    /**
     * Maximum number of barcodes per page
     */
    short ST_MAX_BARCODES_PER_PAGE = 105;
    /**
     * Set this parameter to one to indicate that the barcodes usually occur at the top of the page.
     */
    short ST_BARCODES_AT_TOP_OF_PAGE = 106;
    /**
     * Use fast scan
     */
    short ST_USE_FAST_SCAN = 107;
    /**
     * Line jump used in fast scan mode.
     */
    short ST_FAST_SCAN_LINE_JUMP = 108;
    /**
     * Percentage of the timeout used for 2D barcodes
     */
    short ST_2D_TIMEOUT_PCNT = 109;
    /**
     * PDF417 channel mode
     */
    short ST_PDF417_CHANNEL_MODE = 110;
    /**
     * Minimum difference between the average of the
     * largest and smallest threshold calculation.
     */
    short ST_MIN_THRESHOLD_DIFF = 111;
    /**
     * Fixed length Code25 support check
     */
    short ST_FIXED_LENGTH_CODE25 = 112;
    /**
     * Median filter bias
     */
    short ST_MEDIAN_FILTER_BIAS = 113;
    /**
     * Set this parameter to remove the escape characters in the PDF417 for the backslash macro character.
     */
    short ST_PDF417_MACRO_ESCAPE_BACKSLASH = 114;
    /**
     * Control the use of median filter on black and white QR Code reading.
     */
    short ST_QRCODE_BW_AUTO_MEDIAN_FILTER = 115;
    /**
     * Maximum number of threads
     */
    short ST_MAX_THREADS = 116;
    /**
     * Lenient CODE128 detection
     */
    short ST_CODE128_LENIENT = 117;
    /**
     * Set the amount of memory to use for rendering the PDF page.
     */
    short ST_PDF_MAX_MEM = 118;
    /**
     * Automatic UTF-8 decoding for PDF417 barcodes
     */
    short ST_PDF417_AUTO_UTF8 = 119;
    /**
     * Automatic UTF-8 decoding for DataMatrix barcodes
     */
    short ST_DATAMATRIX_AUTO_UTF8 = 120;
    /**
     * Maximum ratio percentage for Code39 barcodes.
     */
    short ST_CODE39_MAX_RATIO_PCNT = 121;
    /**
     * Automatically rotates image by 45 degrees to try to find barcodes when original orientation doesn't have any barcode.
     */
    short ST_ROTATE_BY_45_IF_NO_BARCODE = 122;
    /**
     * Set this parameter to enable recognition of inverted QR code barcodes (white barcodes on black background).
     */
    short ST_QRCODE_READ_INVERTED = 123;
    /**
     * DataMatrix finder gap tolerance
     */
    short ST_DATAMATRIX_FINDER_GAP_TOLERANCE = 124;
    /**
     * Code128 debug mode
     */
    short ST_CODE128_DEBUG_MODE = 125;
    /**
     * The median filter can be automatically applied to QR code images.
     */
    short ST_QRCODE_AUTO_MEDIAN_FILTER = 126;
    /**
     * DataMatrix parameters
     */
    short ST_DATAMATRIX_PARAMS = 127;
    /**
     * PDF locking
     */
    short ST_PDF_LOCKING = 128;
    /**
     * Code128 search level
     */
    short ST_CODE128_SEARCH_LEVEL = 129;
    /**
     * The minimum 1D barcode height/barcode width as percent.
     */
    short ST_QUALITY_MIN_HEIGHT = 130;
    /**
     * Preferred occurrence quality percentage
     */
    short ST_QUALITY_PREF_OCCURRENCE_PERCENT = 131;
    /**
     * Reading password protected pdf files
     */
    short ST_PDF_PASSWORD = 132;
    /**
     * Code25 pitch variation
     */
    short ST_CODE25_PITCH_VARIATION = 133;
    /**
     * Code39 pitch variation
     */
    short ST_CODE39_PITCH_VARIATION = 134;
    /**
     * DataMatrix search level
     */
    short ST_DATAMATRIX_SEARCH_LEVEL = 135;
    /**
     * DataMatrix rectangle support
     */
    short ST_DATAMATRIX_RECTANGLE_SUPPORT = 136;
    /**
     * Read EAN13 supplementals.
     */
    short ST_READ_EAN13_SUPPLEMENTAL = 137;
    /**
     * Controls the de-skewing algorithm.
     */
    short ST_DESKEW_MODE = 138;
    /**
     * Run the de-skew algorithm after the normal scan.
     */
    short ST_DESKEW_AFTER_NORMAL_SCAN = 139;
    /**
     * Minimum height of unread 1D barcodes.
     */
    short ST_UNREAD_1D_MIN_HEIGHT = 140;
    /**
     * This works together with UNREAD_1D_MIN_HEIGHT.
     */
    short ST_UNREAD_1D_MIN_BARS = 141;
    /**
     * Maximum hit height ratio
     */
    short ST_MAX_HIT_HEIGHT_RATIO = 142;
    /**
     * Maximum bi-width ratio
     */
    short ST_BIWIDTH_MAX_RATIO = 143;
    /**
     * Show corner locations of 2D barcodes in the results.
     */
    short ST_SHOW_2D_CORNERS_IN_RESULTS = 144;
    /**
     * This parameter controls whether generic 1D barcodes should be searched or not.
     */
    short ST_USE_GENERIC_1D = 145;
    /**
     * QR code Kanji mode
     */
    short ST_QRCODE_KANJI_MODE = 146;

    /**
     * License key
     */
    short ST_LICENSE = 999;

    /**
     * Unable to open file (or not accessible).
     */
    short ST_ERROR_FILE_OPEN = -1;

    /**
     * TIFF file has multiple planes or is not a TIFF file.
     */
    short ST_ERROR_MULTI_PLANE = -2;

    /**
     * TIFF file has unsupported bits/sample
     */
    short ST_ERROR_BITS_PER_SAMPLE = -3;

    /**
     * Not enough memory.
     */
    short ST_ERROR_MALLOC = -4;

    /**
     * Color image TIFF file detected.
     */
    short ST_ERROR_COLOR_TIFF = -5;

    /**
     * Barcodes at 0 degrees
     */
    short ST_ORIENTATION_0 = 0x0001;

    /**
     * Barcodes at 90 degrees
     */
    short ST_ORIENTATION_90 = 0x0002;

    /**
     * Barcodes at 180 degrees
     */
    short ST_ORIENTATION_180 = 0x0004;

    /**
     * Barcodes at 270 degrees
     */
    short ST_ORIENTATION_270 = 0x0008;

    /**
     * Skewed barcodes at 0 degrees
     */
    short ST_ORIENTATION_0_SKEW = 0x0010;

    /**
     * Skewed barcodes at 90 degrees
     */
    short ST_ORIENTATION_90_SKEW = 0x0020;

    /**
     * Skewed barcodes at 180 degrees
     */
    short ST_ORIENTATION_180_SKEW = 0x0040;

    /**
     * Skewed barcodes at 270 degrees
     */
    short ST_ORIENTATION_270_SKEW = 0x0080;

    /**
     * Includes ST_ORIENTATION_0_SKEW and ST_ORIENTATION_180_SKEW
     */
    short ST_ORIENTATION_PORTRAIT_SKEW = 0x0050;

    /**
     * Includes ST_ORIENTATION_90_SKEW and ST_ORIENTATION_270_SKEW
     */
    short ST_ORIENTATION_LANDSCAPE_SKEW = 0x00A0;

    /**
     * Includes ST_ORIENTATION_0 and ST_ORIENTATION_180
     */
    short ST_ORIENTATION_PORTRAIT = 0x0005;

    /**
     * Includes ST_ORIENTATION_90 and ST_ORIENTATION_270
     */
    short ST_ORIENTATION_LANDSCAPE = 0x000A;

    /**
     * Return coordinates in pixels
     */
    short ST_MAPPING_MODE_PIXEL = 0;

    /**
     * Return coordinates in percentage of page width or height
     */
    short ST_MAPPING_MODE_PERCENT = 1;

    /**
     * Create a session rather than setting parameters each time and reading similar files.
     * @return Native pointer
     */
    Pointer STCreateBarCodeSession();

    /**
     * This routine frees a session created with STCreateBarCodeSession
     * @param sessionHandle A session handle previously created with STCreateBarCodeSession
     */
    void STFreeBarCodeSession(Pointer sessionHandle);

    /**
     * Read barcodes primary API function.
     * @param sessionHandle a session handle previously created with STCreateBarCodeSession
     * @param imageFileName the file name of the image to read
     * @param outFileBase if not NULL, the full path to file base name that is used to create a results file
     * @param zoneCodes receives the list of barcode values
     * @param fields Pointer reference to the barcode fields
     * @return number of barcodes found in the image, or a negative number on failure
     */
    int STReadBarCode(Pointer sessionHandle, String imageFileName, String outFileBase, PointerByReference zoneCodes, PointerByReference fields);

    /**
     * Get the barcode (x,y) location within the image.
     * The application must call STReadBarCode before
     * calling this function.
     * @param sessionHandle  should be identical to that used when calling  STReadBarCode
     * @param barCodeNo is the barcode number of those stored in the image buffer.
     * @param startX Barcode left position of x coordinate
     * @param startY Barcode top position of y coordinate
     * @param endX  Barcode right position of x coordinate
     * @param endY Barcode bottom position of y coordinate
     * @return status of the call
     */
    int STGetBarCodePos(Pointer sessionHandle, int barCodeNo, IntByReference startX, IntByReference startY, IntByReference endX, IntByReference endY);

    /**
     * Get the barcode confidence level
     * The application must call STReadBarCode before calling this function
     * @param sessionHandle should be identical to that used when calling  STReadBarCode
     * @param barCodeNo is the barcode number of those stored in the image buffer.
     * @return confidence level of the barcode
     */
    int STGetBarCodeConfidence(Pointer sessionHandle, int barCodeNo);

    /**
     * Get Barcode direction
     * The application must call STReadBarCode before calling this function
     * @param sessionHandle should be identical to that used when calling  STReadBarCode
     * @param barCodeNo is the barcode number of those stored in the image buffer
     * @return direction of the barcode
     */
    int STGetBarCodeDirection(Pointer sessionHandle, int barCodeNo);

    /**
     * Set parameter
     * This function modifies the behavior of the barcode library.
     * @param sessionHandle Session handle previously created with STCreateBarCodeSession.
     * @param key the integer attribute representing the function
     * @param value the new value to assign to the parameter
     */
    void STSetParameter(Pointer sessionHandle, short key, String value);

    /**
     * Set parameter
     * This function modifies the behavior of the barcode library.
     * @param sessionHandle Session handle previously created with STCreateBarCodeSession.
     * @param key the integer attribute representing the function
     * @param value the new value to assign to the parameter
     */
    void STSetParameter(Pointer sessionHandle, short key, Pointer value);

    /**
     * Set parameter
     * This function modifies the behavior of the barcode library.
     * @param sessionHandle Session handle previously created with STCreateBarCodeSession.
     * @param key the integer attribute representing the function
     * @param value the new value to assign to the parameter
     */
    void STSetParameter(Pointer sessionHandle, short key, IntByReference value);

    /**
     * Set parameter
     * This function modifies the behavior of the barcode library.
     * @param sessionHandle Session handle previously created with STCreateBarCodeSession.
     * @param key the integer attribute representing the function
     * @param value the new value to assign to the parameter
     */
    void STSetParameter(Pointer sessionHandle, short key, ShortByReference value);

    /**
     * Set parameter
     * This function modifies the behavior of the barcode library.
     * @param sessionHandle Session handle previously created with STCreateBarCodeSession.
     * @param key the integer attribute representing the function
     * @param value the new value to assign to the parameter
     */
    void STSetParameter(Pointer sessionHandle, short key, BARCODE_RECT value);

    /**
     * Get parameter
     * @param sessionHandle Session handle previously created with STCreateBarCodeSession.
     * @param key the integer attribute representing the value to get
     * @param value receives the value
     */
    void STGetParameter(Pointer sessionHandle, short key, Pointer value);

    /**
     * Read barcodes from a JPEG image file.
     *
     * @param sessionHandle Session handle previously created with STCreateBarCodeSession.
     * @param fileName Name of file to read.
     * @param barcodeList receives the list of barcode values.
     * @param list2 received second list.
     * @return negative value - error, positive value - number of barcodes
     */
    int STReadBarCodeFromJPEG(Pointer sessionHandle, String fileName, PointerByReference barcodeList, PointerByReference list2);

    /**
     * Read barcodes from a PNG image file.
     * @param sessionHandle Session handle previously created with STCreateBarCodeSession.
     * @param fileSpec Input file
     * @param barcodeList receives the list of barcode values.
     * @param list2 received second list.
     * @return negative value - error, positive value - number of barcodes
     */
    int STReadBarCodeFromPNG(Pointer sessionHandle, String fileSpec, PointerByReference barcodeList, PointerByReference list2);

    /**
     * Read barcodes from a GIF image file.
     *
     * @param sessionHandle Session handle previously created with STCreateBarCodeSession.
     * @param fileSpec Input file
     * @param barcodeList receives the list of barcode values.
     * @param list2 received second list.
     * @return negative value - error, positive value - number of barcodes
     *
     */
    int STReadBarCodeFromGIF(Pointer sessionHandle, String fileSpec, PointerByReference barcodeList, PointerByReference list2);

    /**
     * Read barcodes from Tiff image
     *
     * @param sessionHandle Session handle previously created with STCreateBarCodeSession.
     * @param fileSpec Input file
     * @param barcodeList receives the list of barcode values.
     * @param list2 received second list.
     * @return negative value - error, positive value - number of barcodes
     */
    int STReadBarCodeFromTiff(Pointer sessionHandle, String fileSpec, PointerByReference barcodeList, PointerByReference list2);

    /**
     * Convert extended Code39 data
     *
     * @param from from
     * @param to to
     * @param poolIndex pool index
     * @return status of the conversion
     */
    int STConvertCode39Extended(String from, String to, int poolIndex);

    /**
     * Save result
     *
     * @param sessionHandle Session handle previously created with STCreateBarCodeSession.
     * @param fileSpec Output file name
     * @return positive value - barcodes count, negative value - can't open file
     */
    int STSaveResults(Pointer sessionHandle, String fileSpec);

    /**
     * Exports the settings to the specified XML file.
     *
     * @param sessionHandle  Session handle previously created with STCreateBarCodeSession.
     * @param filePath The full path to the file where the XML settings will be written.
     */
    int STExportXMLSettings(Pointer sessionHandle, String filePath);

    /**
     * Loads settings from a specified XML file
     *
     * @param sessionHandle Session handle previously created with STCreateBarCodeSession.
     * @param filePath The full path to the file where the XML settings will be loaded.
     * @param clearExisting Pass 1 to clear all settings before loading, or pass 0 to keep the existing settings and only use the file to overwrite settings found in the file
     * @return positive value -  count of parameters loaded.  Negative value - can't open file.
     */
    int STLoadXMLSettings(Pointer sessionHandle, String filePath, int clearExisting);

    /**
     * Process XML
     *
     * @param sessionHandle Session handle previously created with STCreateBarCodeSession.
     * @param filePath The full path to the file.
     * @param imagePath Path to the image
     * @param setLineBreaks Pass 1 to set line breaks.
     * @return positive value - status of processing.  Negative value - can't open file.
     */
    int STProcessXML(Pointer sessionHandle, String filePath, String imagePath, int setLineBreaks);


    /**
     * Reads barcodes from bitmap.
     *
     * @param sessionHandle Session handle previously created with STCreateBarCodeSession.
     * @param pixels the bitmap structure to read
     * @param ratio  set the resolution  for the bitmaps to force the algorithm to compute the barcode absolute size.
     * @param list   receives the list of barcode values.
     * @param list2  received second list.
     * @param flag   Set the processing flag.
     */
    int STReadBarCodeFromBitmap(Pointer sessionHandle, BITMAP pixels, float ratio, PointerByReference list, PointerByReference list2, short flag);
}
