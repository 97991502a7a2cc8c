/*
 * Finds barcodes in an in-memory image through a native engine loaded with JNA. detectBarcodes
 * loads the engine once and opens a session. It switches on the read flag of each profile type
 * found in READ_FLAGS, sets the page number and zone, and hands over the image as a bitmap. Each
 * hit becomes a BarcodeData with its type, its text, a rectangle in fractions of the image size
 * and an orientation. The session is freed in a finally block, so a failing read still releases
 * it.
 */
package daltetec.bardecode;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import com.miriria.tc.model.object.BarcodeOrientation;
import com.miriria.tc.model.object.BarcodeType;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import daltetec.graphics.NImage;
import scanclient.model.BarcodeData;
import scanclient.model.index.BarcodeRecognitionProfile;
import scanclient.util.NativeUtils;

/**
 * Reads barcodes with the Bardecode engine (the native library "bardecode" through JNA): one
 * session per image, the types of the profile switched on, its zone set, the results with their
 * rectangles relative to the image.
 */
public class BardecodeHelper {
    private static final Logger logger = Logger.getLogger(BardecodeHelper.class);

    public static final String LIBRARY = "bardecode";

    /**
     * Several types share one engine flag, such as Code 128 and UCC 128, or the three RSS types,
     * so asking for one also reads the others.
     */
    private static final Map<BarcodeType, Short> READ_FLAGS = new EnumMap<BarcodeType, Short>(BarcodeType.class);
    static {
        READ_FLAGS.put(BarcodeType.Code_39, BardecodeLibrary.ST_READ_CODE39);
        READ_FLAGS.put(BarcodeType.Code_39_Extended, BardecodeLibrary.ST_READ_CODE39);
        READ_FLAGS.put(BarcodeType.Code_93, BardecodeLibrary.ST_READ_CODE93);
        READ_FLAGS.put(BarcodeType.Code_128, BardecodeLibrary.ST_READ_CODE128);
        READ_FLAGS.put(BarcodeType.UCC_128, BardecodeLibrary.ST_READ_CODE128);
        READ_FLAGS.put(BarcodeType.Interleaved_2of5, BardecodeLibrary.ST_READ_CODE25);
        READ_FLAGS.put(BarcodeType.Codabar, BardecodeLibrary.ST_READ_CODABAR);
        READ_FLAGS.put(BarcodeType.EAN_8, BardecodeLibrary.ST_READ_EAN8);
        READ_FLAGS.put(BarcodeType.EAN_13, BardecodeLibrary.ST_READ_EAN13);
        READ_FLAGS.put(BarcodeType.UPC_A, BardecodeLibrary.ST_READ_UPCA);
        READ_FLAGS.put(BarcodeType.UPC_E, BardecodeLibrary.ST_READ_UPCE);
        READ_FLAGS.put(BarcodeType.PDF_417, BardecodeLibrary.ST_READ_PDF417);
        READ_FLAGS.put(BarcodeType.DataMatrix, BardecodeLibrary.ST_READ_DATAMATRIX);
        READ_FLAGS.put(BarcodeType.QR, BardecodeLibrary.ST_READ_QRCODE);
        READ_FLAGS.put(BarcodeType.RSS_14, BardecodeLibrary.ST_READ_DATABAR);
        READ_FLAGS.put(BarcodeType.RSS_Limited, BardecodeLibrary.ST_READ_DATABAR);
        READ_FLAGS.put(BarcodeType.RSS_Expanded, BardecodeLibrary.ST_READ_DATABAR);
        // Every type marked as a patch type shares the single patch-code flag.
        for (BarcodeType t : BarcodeType.values()) {
            if (t.isPatch()) {
                READ_FLAGS.put(t, BardecodeLibrary.ST_READ_PATCHCODES);
            }
        }
    }

    /**
     * Shared by all callers; each detectBarcodes call passes through the synchronized initialize
     * first, so the library is loaded once and the call sees the loaded handle.
     */
    private static BardecodeLibrary lib;

    /** Loads the engine; throws when its native library is not there. */
    public static synchronized void initialize() {
        if (lib == null) {
            lib = NativeUtils.loadLibrary(LIBRARY, BardecodeLibrary.class);
        }
    }

    /**
     * The engine takes parameter values by reference, so the int is wrapped in an IntByReference.
     */
    private static void setFlag(Pointer session, short key, int value) {
        lib.STSetParameter(session, key, new IntByReference(value));
    }

    /**
     * The barcodes of the profile's types on the image (in the profile's zone, when it has one).
     */
    public static List<BarcodeData> detectBarcodes(NImage image, short pageNo, BarcodeRecognitionProfile profile) {
        initialize();
        List<BarcodeData> result = new ArrayList<BarcodeData>();
        Pointer session = lib.STCreateBarCodeSession();
        try {
            for (BarcodeType t : profile.getTypes()) {
                Short flag = READ_FLAGS.get(t);
                if (flag != null) {
                    setFlag(session, flag, 1);
                } else {
                    logger.debug("Bardecode does not read " + t);
                }
            }
            // No page number is set when pageNo is 0 or negative.
            if (pageNo > 0) {
                setFlag(session, BardecodeLibrary.ST_PAGE_NO, pageNo);
            }
            Rectangle2D.Double zone = profile.getRectangle();
            if (zone != null) {
                // The profile's zone is converted together with the image width and height before
                // it goes to the engine.
                lib.STSetParameter(session, BardecodeLibrary.ST_BARCODE_ZONE,
                        BardecodeLibrary.BARCODE_RECT.fromRectangle(zone, image.width, image.height));
            }
            BardecodeLibrary.BITMAP bmp = new BardecodeLibrary.BITMAP();
            bmp.bmType = 0;
            bmp.bmWidth = image.width;
            bmp.bmHeight = image.height;
            bmp.bmWidthBytes = image.stride;
            bmp.bmPlanes = 1;
            bmp.bmBitsPixel = (byte) image.bpp;
            bmp.bmBits = image.getBuffer(true);
            PointerByReference codes = new PointerByReference();
            PointerByReference types = new PointerByReference();
            // Returns the hit count and fills codes and types with pointers to arrays of C
            // strings, one entry per hit in the same order; a count of zero or less adds nothing.
            int count = lib.STReadBarCodeFromBitmap(session, bmp, 1.0f, codes, types, (short) 0);
            for (int i = 0; i < count; i++) {
                BarcodeData data = new BarcodeData(typeOf(types.getValue(), i));
                // Entry i sits i pointer widths into the array; casting to long before the
                // multiplication keeps the offset from overflowing an int.
                data.setValue(codes.getValue().getPointer((long) i * Native.POINTER_SIZE).getString(0));
                IntByReference x1 = new IntByReference(), y1 = new IntByReference(), x2 = new IntByReference(),
                        y2 = new IntByReference();
                lib.STGetBarCodePos(session, i, x1, y1, x2, y2);
                // The two corners can come in either order, so each pair gives its smaller value
                // as the left or top and their absolute difference as the size. For example,
                // corners (300,40) and (100,90) on a 1000 by 500 image give x 0.1, y 0.08, width
                // 0.2 and height 0.1.
                int left = Math.min(x1.getValue(), x2.getValue()), top = Math.min(y1.getValue(), y2.getValue());
                data.setRect(new Rectangle2D.Double((double) left / image.width, (double) top / image.height,
                        (double) Math.abs(x2.getValue() - x1.getValue()) / image.width,
                        (double) Math.abs(y2.getValue() - y1.getValue()) / image.height));
                data.setOrientation(orientationOf(lib.STGetBarCodeDirection(session, i)));
                result.add(data);
            }
        } finally {
            lib.STFreeBarCodeSession(session);
        }
        return result;
    }

    /** The type named in the engine's type list, null when it names none we know. */
    private static BarcodeType typeOf(Pointer typeList, int i) {
        if (typeList == null) {
            return null;
        }
        // Spaces become underscores to match the enum names, and toString is compared with the
        // underscores turned back into spaces; for example, "Code 39" matches Code_39 by name.
        String name = typeList.getPointer((long) i * Native.POINTER_SIZE).getString(0).replace(' ', '_');
        for (BarcodeType t : BarcodeType.values()) {
            if (t.name().equalsIgnoreCase(name) || t.toString().equalsIgnoreCase(name.replace('_', ' '))) {
                return t;
            }
        }
        return null;
    }

    /** The engine's direction bits: 1 left to right, 2 top to bottom, 4 right to left, 8 bottom to top. */
    private static BarcodeOrientation orientationOf(int direction) {
        // Any other value, including a combination of bits, maps to Unknown.
        switch (direction) {
            case 1: return BarcodeOrientation.LeftToRight;
            case 2: return BarcodeOrientation.TopToBottom;
            case 4: return BarcodeOrientation.RightToLeft;
            case 8: return BarcodeOrientation.BottomToTop;
            default: return BarcodeOrientation.Unknown;
        }
    }
}
