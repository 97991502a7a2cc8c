package scanserver.graphics.ocr;

import com.miriria.tc.model.object.OcrConfig;

import scanserver.dispatcher.OperationPriority;
import scanserver.graphics.GraphicsProcessor;
import scanserver.itw.model.BPage;
import scanserver.itw.model.OCRData;
import scanserver.itw.model.WRendBlobPage;

/** OCR of the pages of an output document. */
public final class OcrUtil {

    private OcrUtil() {
    }

    /**
     * Runs OCR on the page with the OCR settings of its processing options, under the given licence line, unless the
     * page holds the OCR data of those settings already; the new data is added to the page.
     */
    public static void ocrPageIfRequired(WRendBlobPage page, String licenseLine, OperationPriority priority) {
        OcrConfig config = page.getProcessingOptions().getOcrConfig();
        BPage bPage = page.getBPage();
        if (config == null || bPage.getOcrData().containsKey(config.toString())) {
            return;
        }
        OCRData ocrData = new OCRData(bPage, config.toString());
        GraphicsProcessor.ocr(licenseLine, bPage.getRendBlob().getBlobFile(), bPage.getRendBlob().getPassword(),
                bPage.getIndex(), false, ocrData, priority, config);
        bPage.addOcrData(ocrData);
    }
}
