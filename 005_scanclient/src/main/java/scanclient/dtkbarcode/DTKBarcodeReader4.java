/*
 * Stand-in for the reader on the DTK barcode engine, a Windows-only native library that is not
 * available here: it never becomes available, so callers take their other barcode engine. The
 * settings mapping keeps the engine's interface: one bit a barcode type or orientation.
 */
package scanclient.dtkbarcode;

import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.miriria.tc.model.object.BarcodeOrientation;
import com.miriria.tc.model.object.BarcodeThresholdMode;
import com.miriria.tc.model.object.BarcodeType;

import daltetec.graphics.NImage;
import dtkbarcode.ThresholdModeEnum;
import scanclient.model.BarcodeData;
import scanclient.model.BarcodeReaderConfiguration;
import scanclient.model.IBarcodeReader;

public class DTKBarcodeReader4 implements IBarcodeReader {

    public static final String loggerName = "scanclient.dtkbarcode";

    private static final Logger logger = LogManager.getLogger(loggerName);

    private static DTKBarcodeReader4 instance;

    /** Looks for the engine; it is not present in this build, which the log says. */
    public static synchronized void init() {
        logger.info("DTK barcode engine not available");
    }

    public static boolean isAvailable() {
        return instance != null;
    }

    public static DTKBarcodeReader4 getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DTK barcode engine not available");
        }
        return instance;
    }

    public List<BarcodeData> readBarcodes(NImage image, BarcodeReaderConfiguration config) {
        throw new IllegalStateException("DTK barcode engine not available");
    }

    @Override
    public List<BarcodeData> readBarcodes(String filename, BufferedImage image, int dpi, int pageNumberWithinDocument,
            int minimumConfidence, BarcodeReaderConfiguration barcodeReaderConfig) {
        throw new IllegalStateException("DTK barcode engine not available");
    }

    public static long modelToNative_bctypes(Collection<BarcodeType> types) {
        long bits = 0;
        for (BarcodeType t : types) {
            bits |= 1L << t.ordinal();
        }
        return bits;
    }

    /** The type of the engine's bit (the value is what was read). */
    public static BarcodeType nativeToModel_bctypes(Integer type, String value) {
        int i = type == null ? -1 : Long.numberOfTrailingZeros(type);
        return i >= 0 && i < BarcodeType.values().length ? BarcodeType.values()[i] : null;
    }

    public static long modelToNative_orientations(Collection<BarcodeOrientation> orientations) {
        long bits = 0;
        if (orientations != null) {
            for (BarcodeOrientation o : orientations) {
                bits |= 1L << o.ordinal();
            }
        }
        return bits;
    }

    public static BarcodeOrientation nativeToModel_orientation(Integer orientation) {
        int i = orientation == null ? -1 : Long.numberOfTrailingZeros(orientation);
        return i >= 0 && i < BarcodeOrientation.values().length ? BarcodeOrientation.values()[i] : BarcodeOrientation.Unknown;
    }

    /** The quiet zone setting when it is a number, else 0 (the engine's default). */
    public static long getQuietZoneValueFromConfiguration(BarcodeReaderConfiguration config) {
        String q = config.getQuietZone();
        return q != null && q.trim().matches("\\d+") ? Long.parseLong(q.trim()) : 0;
    }

    public static long getScanIntervalFromConfiguration(BarcodeReaderConfiguration config) {
        return config.getScanInterval();
    }

    public static ThresholdModeEnum getThresholdModeFromConfiguration(BarcodeReaderConfiguration config) {
        return config.getThresholdMode() == BarcodeThresholdMode.Fixed ? ThresholdModeEnum.TM_Fixed : ThresholdModeEnum.TM_Automatic;
    }

    public static long getThresholdLevelFromConfiguration(BarcodeReaderConfiguration config) {
        return config.getThresholdLevel();
    }
}
