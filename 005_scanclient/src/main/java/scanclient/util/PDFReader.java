/*
 * Prepares a PDF for page rendering: the constructor looks for XFA pages and, when there are none
 * and the document is an AcroForm, writes a flattened temporary copy. Rendering, DPI and the save
 * file all come from the shared Pdf2Tiff instance, which open points at the flattened copy if
 * there is one and otherwise at the original path. close releases that instance and deletes the
 * temporary copy.
 */
package scanclient.util;

import com.miriria.tc.model.object.RasterizationImportOptions;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

import scanclient.model.pdf.Pdf2Tiff;

import daltetec.pdf.PdfExplorer;
import daltetec.pdf.PdfPageInfo;
import daltetec.pdf.pdfbox.PdfBoxUtils;

public class PDFReader extends Reader {

    private static Logger logger = Logger.getLogger(PDFReader.class);

    private final String path;
    private File flattened = null;
    private boolean isXFA = false;

    public PDFReader(String path, RasterizationImportOptions pdfImportOptions) throws IOException {
        this.path = path;
        try (PdfExplorer explorer = new PdfExplorer(path, "")) {
            // The loop stops at the first XFA page, so isXFA ends true if any page is XFA and
            // false when there are no pages.
            for (int i = 0, len = explorer.getPageCount(); i < len; i++){
                PdfPageInfo pdfPageInfo = explorer.getPdfPageInfo(i);
                isXFA = pdfPageInfo.isXfaForm();
                if (isXFA){
                    break;
                }
            }

            // AcroForms are flattened into a temporary copy before rendering
            if (!isXFA) {
                if (explorer.isAcroForm()) {
                    flattened = File.createTempFile("flat_", ".pdf");
                    try {
                        PdfBoxUtils.flatten(new File(path), "", flattened);
                    } catch (Throwable t) {
                        flattened.delete();
                        flattened = null;
                        throw t;
                    }
                }
            }
        }
        // The options are set on the shared singleton, so they apply to later renders through it,
        // not only to this reader.
        Pdf2Tiff.getInstance().setPdfImportOptions(pdfImportOptions);
    }

    @Override
    public BufferedImage getImage(int index, File docFile, boolean scan) throws IOException {
        return Pdf2Tiff.getInstance().get(index, docFile, scan);
    }


    @Override
    public boolean isFile() {
        return isXFA;
    }

    @Override
    public boolean isSingleImage() {
        return false;
    }

    @Override
    public boolean isCombo() {
        return false;
    }

    @Override
    public void open() throws IOException {
        if (flattened != null) {
            Pdf2Tiff.getInstance().open(flattened.getAbsolutePath());
        } else {
            Pdf2Tiff.getInstance().open(path);
        }
    }

    @Override
    public void close() {
        Pdf2Tiff.getInstance().close();
        if (flattened != null) {
            flattened.delete();
        }
    }

    @Override
    public double getDpiX() {
        return Pdf2Tiff.getInstance().getDpiX();
    }

    @Override
    public double getDpiY() {
        return Pdf2Tiff.getInstance().getDpiY();
    }

    @Override
    public File getSaveFile() {
        return Pdf2Tiff.getInstance().getSaveFile();
    }

    @Override
    public boolean applyImageImportOptions() {
        return false;
    }
}
