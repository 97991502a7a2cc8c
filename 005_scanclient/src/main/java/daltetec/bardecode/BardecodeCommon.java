/*
 * Names the settings keys of a barcode decoder as string constants and gathers them into one
 * array. When the class is initialized, each array entry is copied into a synchronized map as a
 * key with a null value. The constants, the array and the map must be kept in step: a key declared
 * as a constant but left out of propNames never reaches the map. The map field's initializer runs
 * before the static block, so the map exists when the loop fills it, and both finish before any
 * other class can read either field.
 */
package daltetec.bardecode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so the class carries no instance state and is used only through its
 * constants, its array and its map.
 */
public class BardecodeCommon {
    /**
     * Each constant's value, not its Java name, is the key text stored in propNamesMap, so lookups
     * must match the exact spelling and case of the value.
     */
    public static final String ALLOW_DUPLICATE_VALUES = "AllowDuplicateValues";
    public static final String BARCODES_AT_TOP_OF_PAGE = "BarcodesAtTopOfPage";
    public static final String BITMAP_RESOLUTION = "BitmapResolution";
    public static final String CODABAR_MAX_VARIANCE = "CodabarMaxVariance";
    public static final String CODE128_DEBUG_MODE = "Code128DebugMode";
    public static final String CODE128_LENIENT = "Code128Lenient";
    public static final String CODE128_SEARCH_LEVEL = "Code128SearchLevel";
    public static final String CODE25_CHECKSUM = "Code25Checksum";
    /**
     * The key text spells "Occurrence" with a double r while the constant name has one; the same
     * holds for MIN_OCCURENCE, PATCH_CODE_MIN_OCCURENCE and PERF_OCCURENCE, and any code that
     * builds keys from text must follow the values.
     */
    public static final String CODE25_MIN_OCCURENCE_LENGTH = "Code25MinOccurrenceLength";
    public static final String CODE25_PITCH_VARIATION = "Code25PitchVariation";
    public static final String CODE39_CHECKSUM = "Code39Checksum";
    public static final String CODE39_MAX_RATIO_PCNT = "Code39MaxRatioPcnt";
    public static final String CODE39_NEED_START_STOP = "Code39NeedStartStop";
    public static final String COLOR_CHUNKS = "ColorChunks";
    public static final String COLOR_PROCESSING_LEVEL = "ColorProcessingLevel";
    public static final String COLOR_THRESHOLD = "ColorThreshold";
    public static final String CONVERT_UPCE_TO_EAN13 = "ConvertUPCEToEAN13";
    public static final String DATA_MATRIX_AUTO_UTF8                    = "DataMatrixAutoUTF8";    
    /**
     * The stored key says "Gap" although the constant name says GAR.
     */
    public static final String DATA_MATRIX_FINDER_GAR_TOLERANCE = "DataMatrixFinderGapTolerance";
    public static final String DATA_MATRIX_RECTANGLE_SUPPORT = "DataMatrixRectangleSupport";
    public static final String DATA_MATRIX_SEARCH_LEVEL = "DataMatrixSearchLevel";
    public static final String DESKEW_MODE = "DeskewMode";
    public static final String DESKEW_AFTER_NORMAL_SCAN = "DeskewAfterNormalScan";
    public static final String DESPECKLE = "Despeckle";
    public static final String ENCODING = "Encoding";
    public static final String ERROR_CORRECTION = "ErrorCorrection";
    public static final String EXTENDED_CODE39 = "ExtendedCode39";
    public static final String FAST_SCAN_LINE_JUMP = "FastScanLineJump";
    public static final String FIXED_LENGTH_CODE25 = "FixedLengthCode25";
    public static final String GAMMA_CORRECTION = "GammaCorrection";
    public static final String LINE_JUMP = "LineJump";
    public static final String MAX_BARCODES_PER_PAGE = "MaxBarcodesPerPage";
    public static final String MAX_LENGTH = "MaxLength";
    public static final String MAX_THREADS = "MaxThreads";
    public static final String MEDIAN_FILTER = "MedianFilter";
    public static final String MEDIAN_FILTER_LEVEL = "MedianFilterLevel";
    public static final String MEDIAN_FILTER_BIAS = "MedianFilterBias";
    public static final String MIN_SEPARATION = "MinSeparation";
    public static final String MIN_LENGTH = "MinLength"; 
    public static final String MIN_OCCURENCE = "MinOccurrence";
    public static final String MIN_RESYNCS = "MinResyncs";
    public static final String MIN_SPACE_BAR_WIDTH = "MinSpaceBarWidth";
    public static final String MIN_THRESHOLD_DIFF = "MinThresholdDiff";
    public static final String MULTIPLE_READ = "MultipleRead";
    public static final String NOISE_REDUCTION = "NoiseReduction";
    public static final String PAGE_NO = "PageNo";
    public static final String PATCH_CODE_MIN_OCCURENCE = "PatchCodeMinOccurrence";
    public static final String PATTERN = "Pattern";
    public static final String PDF417_AUTO_UTF8                         = "Pdf417AutoUTF8";            
    public static final String PDF417_DEBUG = "Pdf417Debug";
    public static final String PDF417_CHANNEL_MODE = "Pdf417ChannelMode";    
    /**
     * This key begins with upper-case "PDF417" while the neighbouring keys use "Pdf417"; HashMap
     * keys are case-sensitive, so only the exact spelling finds the entry.
     */
    public static final String PDF417_MACRO_ESCAPE_BACKSLASH            = "PDF417MacroEscapeBackslash";
    public static final String PDF_BPP = "PdfBpp";
    public static final String PDF_DPI = "PdfDpi";    
    public static final String PDF_LOCKING = "PdfLocking";
    /**
     * The key text is "PdfImageExtractOptions", shorter than the constant name suggests.
     */
    public static final String PDF_IMAGE_EXTRACTION_OPTIONS = "PdfImageExtractOptions";
    public static final String PDF_IMAGE_ONLY = "PdfImageOnly";
    public static final String PDF_IMAGE_RASTER_OPTIONS = "PdfImageRasterOptions";
    public static final String PDF_MAX_MEM = "PdfMaxMem";
    public static final String PHOTOMETRIC = "Photometric";
    /**
     * The key text starts with "Pref" while the constant name starts with "PERF".
     */
    public static final String PERF_OCCURENCE = "PrefOccurrence";
    public static final String QRCODE_AUTO_UTF8                        = "QRCodeAutoUTF8";
    public static final String QRCODE_AUTO_MEDIAN_FILTER               = "QRCodeAutoMedianFilter";
    public static final String QRCODE_BW_AUTO_MEDIAN_FILTER            = "QRCodeBWAutoMedianFilter";
    public static final String QRCODE_FINDER_TOLERANCE = "QRCodeFinderTolerance";
    public static final String QUIET_ZONE_SIZE = "QuietZoneSize";
    public static final String QUOTED_PRINTABLE_CHAR_SET = "QuotedPrintableCharSet";
    public static final String QRCODE_READ_INVERTED = "QRCodeReadInverted";
    public static final String READ_CODABAR = "ReadCodabar";
    public static final String READ_CODE128 = "ReadCode128";
    public static final String READ_CODE25NI = "ReadCode25ni";
    public static final String READ_CODE25 = "ReadCode25";
    public static final String READ_CODE39 = "ReadCode39";
    public static final String READ_CODE93 = "ReadCode93";    
    public static final String READ_DATABAR = "ReadDatabar";
    public static final String READ_DATA_MATRIX = "ReadDataMatrix";
    public static final String READ_EAN8 = "ReadEAN8";
    public static final String READ_EAN13 = "ReadEAN13";
    public static final String READ_EAN13_SUPPLEMENTAL = "ReadEAN13Supplemental";
    public static final String READ_MICRO_PDF417 = "ReadMicroPDF417";
    public static final String READ_NUMERIC = "ReadNumeric";
    public static final String READ_PATCHCODES = "ReadPatchCodes";
    public static final String READ_PDF417 = "ReadPDF417";
    public static final String READ_QRCODE = "ReadQRCode";
    public static final String READ_SHORT_CODE128 = "ReadShortCode128";
    public static final String READ_UPCA = "ReadUPCA";
    public static final String READ_UPCE = "ReadUPCE";
    public static final String REPORT_UNREAD_BARCODES = "ReportUnreadBarcodes";
    public static final String ROTATE_IF_NO_BARCODE = "RotateIfNoBarcode";
    /**
     * SKEWED_LINEAR sits out of alphabetical order here and in propNames alike; the array follows
     * declaration order, so a new constant placed at the same position in both lists keeps them
     * easy to compare.
     */
    public static final String SKEWED_LINEAR = "SkewedLinear";
    public static final String RESYNC_CHARS = "ResyncChars";
    public static final String RESYNC_ROWS = "ResyncRows";
    public static final String SCAN_DIRECTION = "ScanDirection";
    public static final String SHORT_CODE128_MIN_LENGTH = "ShortCode128MinLength";
    public static final String SKEW_LINE_JUMP = "SkewLineJump";
    public static final String SKEW_TOLERANCE = "SkewTolerance";
    public static final String SHOW_CHECK_DIGIT = "ShowCheckDigit";
    public static final String SHOW_CODABAR_START_STOP = "ShowCodabarStartStop";
    public static final String SKEW_SPEED = "SkewSpeed";
    public static final String TIF_SPLIT_MODE = "TifSplitMode";
    public static final String TIF_SPLIT_PATH = "TifSplitPath";
    public static final String TIME_OUT = "TimeOut";
    public static final String TWO_D_TIME_OUT_PCNT = "TwoDTimeOutPcnt";
    public static final String USE_FAST_SCAN = "UseFastScan";
    public static final String USE_OLD_CODE128_ALGORITHM = "UseOldCode128Algorithm";
    public static final String USE_RUN_CACHE = "UseRunCache";
    public static final String USE_SCALED_FAX_COORDS = "UseScaledFaxCoords";
    public static final String USE_OVER_SAMPLING = "UseOverSampling";
    public static final String WEIGHT_LONGER_BARCODES = "WeightLongerBarcodes";  
    
    

    /**
     * Lists the constants by reference, so the array carries their values as declared above. Its
     * order is kept in the array but lost once the entries go into the hash map. A duplicate entry
     * would collapse into a single map key rather than fail.
     */
    public static final String[] propNames = { ALLOW_DUPLICATE_VALUES,
            BARCODES_AT_TOP_OF_PAGE, BITMAP_RESOLUTION, CODABAR_MAX_VARIANCE,
            CODE128_DEBUG_MODE, CODE128_LENIENT, CODE128_SEARCH_LEVEL,
            CODE25_CHECKSUM, CODE25_MIN_OCCURENCE_LENGTH,
            CODE25_PITCH_VARIATION, CODE39_CHECKSUM, CODE39_MAX_RATIO_PCNT,
            CODE39_NEED_START_STOP, COLOR_CHUNKS, COLOR_PROCESSING_LEVEL,
            COLOR_THRESHOLD, CONVERT_UPCE_TO_EAN13, DATA_MATRIX_AUTO_UTF8, DATA_MATRIX_FINDER_GAR_TOLERANCE, DATA_MATRIX_RECTANGLE_SUPPORT, DATA_MATRIX_SEARCH_LEVEL, DESKEW_MODE,
            DESKEW_AFTER_NORMAL_SCAN, DESPECKLE, ENCODING,
            ERROR_CORRECTION, EXTENDED_CODE39, FAST_SCAN_LINE_JUMP,
            FIXED_LENGTH_CODE25, GAMMA_CORRECTION, LINE_JUMP,
            MAX_BARCODES_PER_PAGE, MAX_LENGTH, MAX_THREADS, MEDIAN_FILTER,
            MEDIAN_FILTER_LEVEL, MEDIAN_FILTER_BIAS, MIN_SEPARATION, MIN_LENGTH, MIN_OCCURENCE,
            MIN_RESYNCS, MIN_SPACE_BAR_WIDTH, MIN_THRESHOLD_DIFF,
            MULTIPLE_READ, NOISE_REDUCTION, PAGE_NO, PATCH_CODE_MIN_OCCURENCE, PATTERN,
            PDF417_AUTO_UTF8, PDF417_DEBUG, PDF417_CHANNEL_MODE, PDF417_MACRO_ESCAPE_BACKSLASH, PDF_BPP, PDF_DPI,
            PDF_LOCKING, PDF_IMAGE_EXTRACTION_OPTIONS,
            PDF_IMAGE_ONLY, PDF_IMAGE_RASTER_OPTIONS, PDF_MAX_MEM, PHOTOMETRIC,
            PERF_OCCURENCE, QRCODE_AUTO_UTF8, QRCODE_AUTO_MEDIAN_FILTER, QRCODE_BW_AUTO_MEDIAN_FILTER, QRCODE_FINDER_TOLERANCE,
            QUIET_ZONE_SIZE, QUOTED_PRINTABLE_CHAR_SET, QRCODE_READ_INVERTED, READ_CODABAR,
            READ_CODE128, READ_CODE25NI, READ_CODE25, READ_CODE39, READ_CODE93,
            READ_DATABAR, READ_DATA_MATRIX, READ_EAN8, READ_EAN13,
            READ_EAN13_SUPPLEMENTAL, READ_MICRO_PDF417, READ_NUMERIC,
            READ_PATCHCODES, READ_PDF417, READ_QRCODE, READ_SHORT_CODE128,
            READ_UPCA, READ_UPCE, REPORT_UNREAD_BARCODES, ROTATE_IF_NO_BARCODE,
            SKEWED_LINEAR, RESYNC_CHARS, RESYNC_ROWS, SCAN_DIRECTION,
            SHORT_CODE128_MIN_LENGTH, SKEW_LINE_JUMP, SKEW_TOLERANCE,
            SHOW_CHECK_DIGIT, SHOW_CODABAR_START_STOP, SKEW_SPEED,
            TIF_SPLIT_MODE, TIF_SPLIT_PATH, TIME_OUT, TWO_D_TIME_OUT_PCNT,
            USE_FAST_SCAN, USE_OLD_CODE128_ALGORITHM, USE_RUN_CACHE,
            USE_SCALED_FAX_COORDS, USE_OVER_SAMPLING, WEIGHT_LONGER_BARCODES };


    
    /**
     * Kept outside propNames, so this key has no entry in propNamesMap and a containsKey check on
     * it returns false.
     */
    public final static String PARAM_BARDECODE_XML_CONF = "XMLConfiguration";
    
    /**
     * Every key maps to null, so get returns null both for a listed key and for an unknown one;
     * membership has to be tested with containsKey. The synchronized wrapper serialises single
     * calls such as get, put and containsKey. Iterating over keySet or entrySet still needs a
     * synchronized block on the map itself, or a concurrent put can break the iteration.
     */
    public static Map<String,Object> propNamesMap = Collections.synchronizedMap(new HashMap<String,Object>());
    static {
        // Runs once during class initialization, in array order.
        for (String p: propNames ) {
            // HashMap accepts null values, so each put only records the key; putting a key that is
            // already present just overwrites null with null.
            propNamesMap.put(p, null);
        }
    }
    
}
