package scanserver.graphics.op;

import java.io.File;

import scanserver.itw.model.OCRData;

import scanserver.dispatcher.Operation;

/** The text layer of a PDF page into the OCR data; true where the page had one. */
public class PdfBoxTextExtractionOperation extends Operation<File, Boolean, PdfBoxTextExtractionOperation.Config> {

    public static final String OP_ID = PdfBoxTextExtractionOperation.class.getSimpleName();

    public static class Config {
        public final String sourceLang;
        public final int pageIndex;
        public final OCRData ocrData;

        public Config(String sourceLang, int pageIndex, OCRData ocrData) {
            this.sourceLang = sourceLang;
            this.pageIndex = pageIndex;
            this.ocrData = ocrData;
        }
    }

    public PdfBoxTextExtractionOperation(File input, Config config) {
        super(OP_ID, input, config);
    }
}
