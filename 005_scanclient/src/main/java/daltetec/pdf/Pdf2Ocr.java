/*
 * Extracts OCR-style page data from a text PDF, using an engine fixed at construction; PDFBox is
 * the only engine and the default. Both getData forms dispatch on the engine, load the file with
 * the owner password, mark all security for removal, and pass the document to the thread-local
 * PdfConverter for all pages or for the listed ones. IO failures become OcrException, and the
 * finally blocks close the document and the converter whether conversion succeeded or not.
 */
package daltetec.pdf;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;

import daltetec.model.ocr.OcrPage;
import daltetec.ocr.OcrException;
import daltetec.util.SafeMethods;

public class Pdf2Ocr {

    public enum PdfToOcrEngine {
        PDFBOX,
    }

    private final PdfToOcrEngine _eng;

    public Pdf2Ocr(PdfToOcrEngine eng) {
        _eng = eng;
    }

    public Pdf2Ocr() {
        this(PdfToOcrEngine.PDFBOX);
    }

    public List<OcrPage> getData(File pdfFile, String ownerPwd)
    throws OcrException {

        switch(_eng) {

        case PDFBOX:
            return getFromPdfBox(pdfFile, ownerPwd);

        // An engine without a case falls through to the exception below.
        default:
            break;
        }

        throw new OcrException(
            String.format(
                "Unsupported conversion engine: %s",
                _eng));
    }

    public List<OcrPage> getData(File pdfFile, String ownerPwd, int... pages)
    throws OcrException {

        switch(_eng) {

        case PDFBOX:
            return getFromPdfBox(pdfFile, ownerPwd, pages);

        default:
            break;
        }

        throw new OcrException(
            String.format(
                "Unsupported conversion engine: %s",
                _eng));
    }

    private List<OcrPage> getFromPdfBox(File pdfFile, String ownerPwd)
    throws OcrException {

        PDDocument pdfDoc = null;
        PdfConverter instance = null;

        try {

            pdfDoc = PDDocument.load(pdfFile, ownerPwd);

            // Marks encryption to be dropped if this document is saved.
            pdfDoc.setAllSecurityToBeRemoved(true);

            instance = PdfConverter.getThreadLocalInstance();

            // Passes first index 0 and last index count-1, so a three-page file gives 0 and 2.
            return instance.convert(
                pdfDoc,
                0,
                pdfDoc.getNumberOfPages() - 1);

        } catch (IOException e) {
            throw new OcrException(
                "failed to ocr text pdf file",
                e);
        }
        finally {

            // A failed load leaves both variables null, so neither close runs.
            if (pdfDoc != null)
                SafeMethods.close(pdfDoc);
            if (instance != null)
                SafeMethods.close(instance);
        }
    }

    private List<OcrPage> getFromPdfBox(File pdfFile, String ownerPwd, int... pages)
    throws OcrException {

        PDDocument pdfDoc = null;
        PdfConverter instance = null;

        try {

            pdfDoc = PDDocument.load(pdfFile, ownerPwd);

            pdfDoc.setAllSecurityToBeRemoved(true);

            instance = PdfConverter.getThreadLocalInstance();

            return instance.convert(pdfDoc, pages);

        } catch (IOException e) {
            throw new OcrException(
                "failed to ocr text pdf file",
                e);
        }
        finally {

            if (pdfDoc != null)
                SafeMethods.close(pdfDoc);
            if (instance != null)
                SafeMethods.close(instance);
        }
    }
}
