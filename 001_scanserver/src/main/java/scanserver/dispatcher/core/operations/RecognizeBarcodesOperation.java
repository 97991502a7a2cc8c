package scanserver.dispatcher.core.operations;

import java.io.File;
import java.util.List;

import scanclient.model.BarcodeData;

import scanserver.dispatcher.Operation;

/** Reads the barcodes in a region of an image file, by the profile of the configuration. */
public class RecognizeBarcodesOperation extends Operation<File, List<BarcodeData>, ExtractionConfiguration> {
    public static final String OP_ID = "RecognizeBarcodes";

    public RecognizeBarcodesOperation(File file, ExtractionConfiguration extractionConfiguration) {
        super(OP_ID, file, extractionConfiguration);
    }
}
