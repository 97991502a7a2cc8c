package daltetec.ocr;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.List;

import scanclient.model.ExtractionData;

import daltetec.model.ocr.OcrPage;

/**
 * Common contract for OCR engines. It can recognise a whole page of an image file, or extract data
 * from a zone at a given resolution, either once with a threshold or as a list with a maxLoop
 * count. Options, and the list variant's zone, are typed Object, so this contract fixes no type
 * for them.
 */
public abstract class OcrEngine {

    protected boolean lineRemoval;

    public abstract OcrPage getPage(File imageFile, int page, Object ocrOptions) throws OcrException;

    public abstract ExtractionData getExtractionData(File imageFile, int page, int resolution,
            Rectangle2D.Double zone, int threshold, Object ocrOptions) throws OcrException;

    public abstract List<ExtractionData> getExtractionDataList(File imageFile, int page, int resolution, int maxLoop,
            Object zone, Object ocrOptions) throws OcrException;

    public boolean isLineRemoval() {
        return lineRemoval;
    }

    public void setLineRemoval(boolean lineRemoval) {
        this.lineRemoval = lineRemoval;
    }
}
