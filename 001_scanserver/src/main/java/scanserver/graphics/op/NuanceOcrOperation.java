/*
 * Data for one Nuance OCR run: the file as input, and a Config with page, language, OCR settings
 * and the OCRData to fill. A blob ID is kept beside them.
 */
package scanserver.graphics.op;

import com.miriria.tc.model.object.OcrConfig;

import java.io.File;

import scanserver.dispatcher.Operation;
import scanserver.itw.model.OCRData;

/** Nuance OCR of a page of a blob's file into the OCR data. */
public class NuanceOcrOperation extends Operation<File, Void, NuanceOcrOperation.Config> {

    public static final String OP_ID = NuanceOcrOperation.class.getSimpleName();

    public static class Config {
        public final String sourceLang;
        public final int pageIndex;
        public final boolean handleSource;
        /**
         * The caller's OCRData instance is referenced, not copied, so the run writes into that
         * same object.
         */
        public final OCRData ocrData;
        public final OcrConfig ocrConfig;

        public Config(String sourceLang, int pageIndex, boolean handleSource, OCRData ocrData, OcrConfig ocrConfig) {
            this.sourceLang = sourceLang;
            this.pageIndex = pageIndex;
            this.handleSource = handleSource;
            this.ocrData = ocrData;
            this.ocrConfig = ocrConfig;
        }
    }

    /**
     * Kept outside Config and not passed to Operation; only getBlobId exposes it.
     */
    private final String blobId;

    public NuanceOcrOperation(String blobId, File file, Config config) {
        super(OP_ID, file, config);
        this.blobId = blobId;
    }

    public String getBlobId() {
        return blobId;
    }
}
