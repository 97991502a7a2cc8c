package scanclient.model;

import java.awt.image.BufferedImage;
import java.util.List;

/**
 * Interface representing a barcode reader. Multiple implementations can be provided
 * 
 */
public interface IBarcodeReader {

    /**
     * 
     * Attempt to read barcodes from a page image
     * @param filename Filename of the image
     * @param image Image to read from
     * @param dpi DPI of page image
     * @param pageNumberWithinDocument Page number within the document.
     * @param minimumConfidence Minimum acceptable confidence of a barcode to use.
     * @param barcodeReaderConfig Settings to provide to a barcode reading engine
     * @return A list of discovered barcodes
     */
    public List<BarcodeData> readBarcodes(String filename, BufferedImage image, int dpi, int pageNumberWithinDocument, int minimumConfidence,
                                          BarcodeReaderConfiguration barcodeReaderConfig);

}
