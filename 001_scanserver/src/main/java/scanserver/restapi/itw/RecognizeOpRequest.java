/*
 * Data for a recognition request: a list of entries, each pairing a blob resource with recognition
 * profiles, barcode data and nullable blank-page detection values.
 */
package scanserver.restapi.itw;

import java.util.List;

import scanclient.model.BarcodeData;
import scanclient.model.BlobRes;
import scanclient.model.index.RecognitionProfile;

public class RecognizeOpRequest
{
    public List<RecOpEntry> entries;

    public static class RecOpEntry
    {
        public BlobRes                 blobRes;
        public List<RecognitionProfile> profiles;
        public List<BarcodeData>       barcodeData;
        /**
         * These three are boxed, so each can be null, and are package-private, unlike the public
         * fields above.
         */
        Boolean                        detectBlankPage;
        Integer                        blackPixelCount;
        Integer                        whitePixelCount;

        public RecOpEntry()
        {
        }

        /**
         * Leaves profiles and the three blank-page fields null.
         */
        public RecOpEntry(BlobRes blobRes, List<BarcodeData> barcodeData)
        {
            this.blobRes = blobRes;
            this.barcodeData = barcodeData;
        }
    }
}
