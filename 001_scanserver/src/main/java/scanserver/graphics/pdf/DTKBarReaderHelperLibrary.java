package scanserver.graphics.pdf;

import com.sun.jna.Library;
import com.sun.jna.Pointer;

/**
 * The native barcode helper library (JNA) that {@link DTKBarReaderHelper} loads: it reads barcodes
 * from a bitmap's bits with the barcode engine of the library at dtkDllPath.
 */
public interface DTKBarReaderHelperLibrary extends Library {

    /**
     * The barcodes found in the rectangle (left, top, right, bottom) of the bits, as a JSON list;
     * null when none. Free the result with {@link #FreePChar}.
     */
    Pointer DTKITW_ReadFromBuffer(String dtkDllPath, Pointer bits, int width, int height, int pitch, int bitsPerPixel,
            int barcodeTypes, int directions, int minimalQuietZone, int scanInterval, int thresholdMode, int thresholdValue,
            int left, int top, int right, int bottom);

    void FreePChar(Pointer p);
}
