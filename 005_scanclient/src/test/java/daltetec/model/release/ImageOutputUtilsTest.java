/*
 * Uses ImageOutputUtils.saveImageFiles to write two generated pages into one multi-page TIFF and
 * into one PDF/A file, checking each result. It also checks PdfBoxUtils.mergeConsecutivePdfFiles
 * on a list in which a text file breaks the run of PDFs. Pages are built by a helper that draws a
 * black block on white and saves a PNG in a temporary folder. Page metadata comes from a fixed
 * stub.
 */
package daltetec.model.release;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import daltetec.model.release.ImageOutputUtils.AnnotationsOutput;
import daltetec.model.release.ImageOutputUtils.ImageFormat;
import daltetec.model.release.ImageOutputUtils.PageInfoEx;
import daltetec.model.release.ImageOutputUtils.TifCompression;
import daltetec.pdf.pdfbox.PdfBoxUtils;
import scanclient.model.annotations.Annotation;

class ImageOutputUtilsTest {

    @TempDir
    Path dir;

    /**
     * Each page is 200x100 pixels with a 50x30 black block at (20,20). The type parameter lets one
     * page be bilevel and the other colour.
     */
    private File page(String name, int type) throws Exception {
        BufferedImage img = new BufferedImage(200, 100, type);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 200, 100);
        g.setColor(Color.BLACK);
        g.fillRect(20, 20, 50, 30);
        g.dispose();
        File f = dir.resolve(name).toFile();
        ImageIO.write(img, "png", f);
        return f;
    }

    /**
     * Both resolutions are 100 dpi, the page is not an e-document and it has no annotations.
     */
    private static PageInfoEx info() {
        return new PageInfoEx() {
            public double getDpiX() { return 100; }
            public double getDpiY() { return 100; }
            public String getTitle() { return "page"; }
            public boolean isEDoc() { return false; }
            public List<Annotation> getAnnotations() { return Collections.emptyList(); }
        };
    }

    @Test
    void pagesGoIntoOneMultiPageTiffOrPdf() throws Exception {
        File[] in = { page("a.png", BufferedImage.TYPE_BYTE_BINARY), page("b.png", BufferedImage.TYPE_INT_RGB) };
        PageInfoEx[] infos = { info(), info() };
        File tif = dir.resolve("out.tif").toFile();
        ImageOutputUtils.saveImageFiles(in, new File[] { tif }, infos, ImageFormat.TIFF, TifCompression.CCITT_T_6, TifCompression.JPEG,
                AnnotationsOutput.NOBURN, 0.8f, false, false, false, null, null, null, "test");
        try (ImageInputStream iis = ImageIO.createImageInputStream(tif)) {
            ImageReader r = ImageIO.getImageReaders(iis).next();
            r.setInput(iis);
            // getNumImages(true) scans the whole file, so it counts the pages actually written.
            // The second page, at index 1, must keep its 200-pixel width.
            assertEquals(2, r.getNumImages(true));
            assertEquals(200, r.getWidth(1));
        }

        File pdf = dir.resolve("out.pdf").toFile();
        ImageOutputUtils.saveImageFiles(in, new File[] { pdf }, infos, ImageFormat.PDFA1b, TifCompression.CCITT_T_6, TifCompression.JPEG,
                AnnotationsOutput.NOBURN, 0.8f, true, false, false, null, null, null, "test");
        try (PDDocument doc = PDDocument.load(pdf)) {
            assertEquals(2, doc.getNumberOfPages());
            // 200 pixels at 100 dpi is 2 inches, and 2 × 72 = 144 points.
            assertEquals(144f, doc.getPage(0).getMediaBox().getWidth(), 0.01f);
            // The last argument of saveImageFiles ends up as the PDF producer entry.
            assertEquals("test", doc.getDocumentInformation().getProducer());
        }
    }

    @Test
    void onlyConsecutivePdfFilesAreMerged() throws Exception {
        File[] in = { page("a.png", BufferedImage.TYPE_BYTE_BINARY) };
        File[] pdfs = new File[3];
        // Writes three one-page PDFs from the same image, passing null page info.
        for (int i = 0; i < 3; i++) {
            pdfs[i] = dir.resolve(i + ".pdf").toFile();
            ImageOutputUtils.saveImageFiles(in, new File[] { pdfs[i] }, null, ImageFormat.PDF, null, null, AnnotationsOutput.NOBURN, 1f,
                    false, false, false, null, null, null, "test");
        }
        File txt = dir.resolve("x.txt").toFile();
        Files.writeString(txt.toPath(), "x");
        // The text file splits the list into runs. pdfs[0] and pdfs[1] are consecutive, so they
        // merge into pdfs[0], and pdfs[1] leaves the returned list and is deleted from disk.
        // pdfs[2] stands alone and is kept as it is.
        List<File> left = PdfBoxUtils.mergeConsecutivePdfFiles(Arrays.asList(pdfs[0], pdfs[1], txt, pdfs[2]), null, "test");
        assertEquals(Arrays.asList(pdfs[0], txt, pdfs[2]), left);
        try (PDDocument doc = PDDocument.load(pdfs[0])) {
            assertEquals(2, doc.getNumberOfPages());
        }
        assertEquals(false, pdfs[1].exists());
    }
}
