/*
 * Data for one Tesseract OCR run on a page model: a Conf with an optional crop rectangle, a job
 * name and Tesseract properties. These are handed to Operation with a fixed ID.
 */
package scanserver.graphics.op;

import java.awt.geom.Rectangle2D;
import java.util.Properties;

import scanclient.model.ExtractionData;

import scanserver.itw.model.BPage;

import scanserver.dispatcher.Operation;

/** Tesseract OCR of a page, or of a rectangle of it, for a job. */
public class TesseractOcrOperation extends Operation<BPage, ExtractionData, TesseractOcrOperation.Conf> {

    public static final String OP_ID = TesseractOcrOperation.class.getSimpleName();

    public static class Conf {
        public final Rectangle2D.Double cropping;
        public final String job;
        /**
         * Properties is mutable and stored by reference, so changes made after construction reach
         * the operation.
         */
        public final Properties tesseractConf;

        public Conf(Rectangle2D.Double cropping, String job, Properties tesseractConf) {
            this.cropping = cropping;
            this.job = job;
            this.tesseractConf = tesseractConf;
        }
    }

    public TesseractOcrOperation(BPage input, Conf config) {
        super(OP_ID, input, config);
    }
}
