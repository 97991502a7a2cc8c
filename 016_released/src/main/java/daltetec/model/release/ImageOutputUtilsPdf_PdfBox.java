/*
 * Writes a list of image files into a PDF with PDFBox, one page per image, either to a new
 * document or appended to an existing output file. For each image it picks a page size from the
 * image's pixel count and resolution, turns the image into a PDF image object with the compression
 * chosen for its kind, and draws it over the full page. toPdImage maps the requested compression
 * to a PDFBox image factory. The whole document is kept in memory and saved over the output file
 * once all pages are added.
 */
package daltetec.model.release;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.CCITTFactory;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * Image PDF (without text) through PDFBox: one page an image file, sized by the image's resolution.
 */
public class ImageOutputUtilsPdf_PdfBox {

    /**
     * Used for an axis whose page info is missing or gives zero or a negative resolution.
     */
    private static final double DEFAULT_DPI = 200;

    /**
     * Writes the images as the pages of the output file; bitonal images take the black-and-white
     * compression, the others the colour one (JPEG at the given quality, or lossless).
     */
    public static void imagesToPdf_pdfbox(File[] inputFiles, File outputFile, ImageOutputUtils.PageInfoEx[] pageInfos,
            ImageOutputUtils.TifCompression bwCompr, ImageOutputUtils.TifCompression clrCompr,
            ImageOutputUtils.AnnotationsOutput annotationsOutput, float jpegQuality, boolean append, boolean textLayer,
            String producer, String pdfaConformance) throws IOException {
        // When appending, the existing file is read fully into memory first, so saving back to the
        // same file later does not overwrite the source while it is being read.
        try (PDDocument doc = append && outputFile.exists()
                ? PDDocument.load(Files.readAllBytes(outputFile.toPath())) : new PDDocument()) {
            for (int i = 0; i < inputFiles.length; i++) {
                BufferedImage image = ImageIO.read(inputFiles[i]);
                // ImageIO.read returns null when no installed reader understands the file, so that
                // case is turned into an error naming the file.
                if (image == null) {
                    throw new IOException("Cannot read image " + inputFiles[i]);
                }
                // Each axis falls back separately, so one valid and one missing resolution still
                // give a page.
                double dpiX = pageInfos != null && pageInfos[i] != null && pageInfos[i].getDpiX() > 0 ? pageInfos[i].getDpiX() : DEFAULT_DPI;
                double dpiY = pageInfos != null && pageInfos[i] != null && pageInfos[i].getDpiY() > 0 ? pageInfos[i].getDpiY() : DEFAULT_DPI;
                // Only TYPE_BYTE_BINARY images count as bitonal; everything else, grey included,
                // takes the colour compression.
                PDImageXObject pdImage = toPdImage(doc, image,
                        image.getType() == BufferedImage.TYPE_BYTE_BINARY ? bwCompr : clrCompr, jpegQuality);
                // Page size in points is pixels times 72 divided by the resolution; 1700 pixels at
                // 200 dpi give 1700 × 72 / 200 = 612 points.
                float w = (float) (image.getWidth() * 72 / dpiX);
                float h = (float) (image.getHeight() * 72 / dpiY);
                // Each page has exactly the image's size, so pages of one document can differ in
                // size.
                PDPage page = new PDPage(new PDRectangle(w, h));
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    // Drawn from the lower-left corner at full page size, so the image fills the
                    // page with no margin.
                    content.drawImage(pdImage, 0, 0, w, h);
                }
            }
            doc.getDocumentInformation().setProducer(producer);
            // Saved even when appending, replacing the old file with old pages followed by new
            // ones.
            doc.save(outputFile);
        }
    }

    private static PDImageXObject toPdImage(PDDocument doc, BufferedImage image, ImageOutputUtils.TifCompression compr,
            float jpegQuality) throws IOException {
        // No compression requested means lossless.
        if (compr == null) {
            return LosslessFactory.createFromImage(doc, image);
        }
        // The table turns the compression's ordinal into a case number; case 3 uses JPEG at
        // jpegQuality, cases 1, 2, 4 and 5 use lossless, and any other case goes to the bitonal
        // check below.
        switch (TifCompressionSwitchMap.CASE_BY_ORDINAL[compr.ordinal()]) {
        case 3:
            return JPEGFactory.createFromImage(doc, image, jpegQuality);
        case 1:
        case 2:
        case 4:
        case 5:
            return LosslessFactory.createFromImage(doc, image);
        default:
            // TYPE_BYTE_BINARY also covers 2 and 4 bits per pixel, so CCITT is used only when the
            // pixel size is 1; other images fall back to lossless.
            return image.getType() == BufferedImage.TYPE_BYTE_BINARY && image.getColorModel().getPixelSize() == 1
                    ? CCITTFactory.createFromImage(doc, image) : LosslessFactory.createFromImage(doc, image);
        }
    }
}
