/*
 * Turns page image files into output files. saveImageFiles passes each page through prepareImage
 * (annotations burnt in, optional conversion to black and white); writePages then sends the pages
 * to a TIFF, PDF, Tesseract PDF or single-image writer. With several output files each page is
 * written as soon as it is prepared; with one output file all pages are held in memory and written
 * together at the end. prepareImageFiles_nuance shares prepareImage but writes temporary TIFFs for
 * an outside PDF engine. Resolution comes from PageInfoEx, with 200 dpi used when it is absent or
 * not positive.
 */
package daltetec.model.release;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.CCITTFactory;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import annotations.rendering.BufferedImageAnnotationRenderer;
import com.miriria.tc.model.object.OcrConfig;
import daltetec.ocr.TesseractEngineHelper;
import daltetec.pdf.pdfbox.PdfBoxUtils;
import scanclient.model.annotations.Annotation;
import scanclient.util.ImageUtils;

/**
 * The choices for writing page images: the file format, the compression and whether annotations
 * are burnt in.
 */
public class ImageOutputUtils {

    /**
     * Serves both TIFF and PDF output: tiffCompression maps each value to a TIFF writer
     * compression name, and writePdf picks a PDFBox image factory from it.
     */
    public enum TifCompression {
        NONE, LZW, FLATE_LOSSLESS, JPEG, JPEG2000, JPEG2000_LOSSLESS, CCITT_T_4, CCITT_T_6, NUANCE_TIF_G4, NUANCE_JPEG_GOOD,
        NUANCE_JPEG_MIN, NUANCE_JPEG_LOSSLESS, NUANCE_JPEG2000_MIN, NUANCE_JPEG2000_GOOD, NUANCE_JPEG2000_LOSSLESS;

        /**
         * JPEG2000 is not counted here and writePdf tests it separately; NUANCE_JPEG_LOSSLESS
         * counts here, so writePdf uses JPEGFactory for it, while tiffCompression maps it to LZW.
         */
        public boolean isJpeg() {
            return this == JPEG || this == NUANCE_JPEG_GOOD || this == NUANCE_JPEG_MIN || this == NUANCE_JPEG_LOSSLESS;
        }
    }

    /**
     * JPEG, JPEG2000, PNG, GIF, BMP, PNM and WBMP are written through ImageIO and carry only the
     * first page; every PDF variant takes the pdf extension.
     */
    public enum ImageFormat {
        TIFF, JPEG, JPEG2000, PDF, PDFA1b, PDFplusTEXT_TESSERACT, PDFplusTEXT_NUANCE, PDFplusTEXTPDFA_NUANCE, PNG, GIF, BMP, PNM, WBMP;

        /** The file extension of the format, without the dot ("" when the output name ends with it). */
        public String ext(String outputFilename) {
            String ext;
            switch (this) {
            case TIFF:
                ext = "tif";
                break;
            case JPEG:
                ext = "jpg";
                break;
            case JPEG2000:
                ext = "jp2";
                break;
            case PNG:
                ext = "png";
                break;
            case GIF:
                ext = "gif";
                break;
            case BMP:
                ext = "bmp";
                break;
            case PNM:
                ext = "pnm";
                break;
            case WBMP:
                ext = "wbmp";
                break;
            default:
                ext = "pdf";
            }
            // Example: PNG with "Scan.PNG" gives "" because the lowercased name ends with ".png";
            // with "scan" or null it gives "png".
            return outputFilename != null && outputFilename.toLowerCase().endsWith("." + ext) ? "" : ext;
        }

        /** The PDF/A part and level the format is written with ("1b"), null when not PDF/A. */
        public String getPDFAConformance() {
            return this == PDFA1b || this == PDFplusTEXTPDFA_NUANCE ? "1b" : null;
        }
    }

    /**
     * BURN draws the annotations into the pixels in prepareImage; NOBURN leaves the pixels as
     * read.
     */
    public enum AnnotationsOutput {
        BURN, NOBURN
    }

    /**
     * What is written about a page besides its image.
     */
    public interface PageInfoEx {
        /**
         * Zero or negative means unknown, and dpiX then falls back to DEFAULT_DPI.
         */
        double getDpiX();

        double getDpiY();

        String getTitle();

        boolean isEDoc();

        /**
         * Must not be null when BURN is asked for and the page info is given, since both prepare
         * paths call isEmpty on it.
         */
        List<Annotation> getAnnotations();
    }

    /**
     * Example: a 1700-pixel-wide page with no resolution becomes 1700 * 72 / 200 = 612 points wide
     * in writePdf.
     */
    private static final double DEFAULT_DPI = 200;

    /**
     * Writes the page images in the format: one output file for all pages (multi-page TIFF or PDF,
     * else the first page only), or one output file a page. Bitonal pages take the black-and-white
     * compression, the others the colour one; annotations are burnt in with BURN; binaryOnly makes
     * every page black and white (dithered or thresholded). PDFplusTEXT_TESSERACT adds the text that
     * Tesseract reads. pageDone (may be null) hears of each page done; when cancelled (may be null)
     * says so, the writing stops.
     */
    public static void saveImageFiles(File[] inputFiles, File[] outputFiles, PageInfoEx[] pageInfos, ImageFormat format,
            TifCompression bwCompr, TifCompression clrCompr, AnnotationsOutput annotationsOutput, float jpegQuality,
            boolean binaryOnly, boolean binaryDithering, boolean append, OcrConfig ocrConfig, IntConsumer pageDone,
            BooleanSupplier cancelled, String producer) throws IOException {
        // With several outputs this list holds at most one page at a time; with one output a
        // cancel returns before anything is written.
        List<BufferedImage> pages = new ArrayList<>();
        for (int i = 0; i < inputFiles.length; i++) {
            if (cancelled != null && cancelled.getAsBoolean()) {
                return;
            }
            // pageInfos, when given, must be at least as long as inputFiles, and so must
            // outputFiles when it has more than one entry.
            pages.add(prepareImage(inputFiles[i], pageInfos == null ? null : pageInfos[i], annotationsOutput, binaryOnly, binaryDithering));
            if (outputFiles.length > 1) {
                writePages(pages, outputFiles[i], new PageInfoEx[] { pageInfos == null ? null : pageInfos[i] }, format, bwCompr,
                        clrCompr, jpegQuality, producer);
                pages.clear();
            }
            if (pageDone != null) {
                // The index is zero-based; with per-page output it comes after the page is
                // written.
                pageDone.accept(i);
            }
        }
        // For formats other than TIFF and the PDFs, only the first gathered page reaches the file.
        if (outputFiles.length == 1) {
            writePages(pages, outputFiles[0], pageInfos, format, bwCompr, clrCompr, jpegQuality, producer);
        }
    }

    /**
     * Readies the page images for an outside PDF writer: each, with annotations burnt in (BURN) or
     * made black and white, is written to a temporary TIFF file put in useFiles; the others are used
     * as they are. The temporary files, for the caller to delete.
     */
    public static File[] prepareImageFiles_nuance(File[] inputFiles, File[] useFiles, PageInfoEx[] pageInfos,
            AnnotationsOutput annotationsOutput, boolean binaryOnly, boolean binaryDithering, IntConsumer pageDone,
            BooleanSupplier cancelled, String producer) throws IOException {
        // Holds only the files this method creates, at the index of their page; pages used as they
        // are leave null here.
        File[] tmpFiles = new File[inputFiles.length];
        try {
        for (int i = 0; i < inputFiles.length; i++) {
            if (cancelled != null && cancelled.getAsBoolean()) {
                // A cancel leaves the remaining useFiles entries untouched and returns the
                // temporary files made so far.
                break;
            }
            PageInfoEx info = pageInfos == null ? null : pageInfos[i];
            // Uses the same test as prepareImage; pages needing neither burning nor conversion are
            // passed on without being decoded.
            boolean burn = annotationsOutput == AnnotationsOutput.BURN && info != null && !info.getAnnotations().isEmpty();
            if (burn || binaryOnly) {
                // The file is recorded before it is filled, so a failure while reading or saving
                // still deletes it below.
                tmpFiles[i] = File.createTempFile("page", ".tif");
                BufferedImage image = prepareImage(inputFiles[i], info, annotationsOutput, binaryOnly, binaryDithering);
                ImageUtils.saveTiff(tmpFiles[i], image, null, 1f, ImageUtils.setDpiToImageMetadata(image, null, dpiX(info), dpiY(info)));
                useFiles[i] = tmpFiles[i];
            } else {
                useFiles[i] = inputFiles[i];
            }
            if (pageDone != null) {
                pageDone.accept(i);
            }
        }
        } catch (IOException | RuntimeException e) {
            // On failure every temporary file made so far is deleted before rethrowing, so the
            // caller owns temporary files only after a normal return.
            for (File f : tmpFiles) {
                if (f != null) {
                    f.delete();
                }
            }
            throw e;
        }
        return tmpFiles;
    }

    private static double dpiX(PageInfoEx info) {
        return info != null && info.getDpiX() > 0 ? info.getDpiX() : DEFAULT_DPI;
    }

    private static double dpiY(PageInfoEx info) {
        return info != null && info.getDpiY() > 0 ? info.getDpiY() : DEFAULT_DPI;
    }

    private static BufferedImage prepareImage(File file, PageInfoEx info, AnnotationsOutput annotationsOutput, boolean binaryOnly,
            boolean binaryDithering) throws IOException {
        // ImageIO.read gives null when no installed reader recognises the file, which is turned
        // into an IOException.
        BufferedImage image = ImageIO.read(file);
        if (image == null) {
            throw new IOException("Cannot read image " + file);
        }
        if (annotationsOutput == AnnotationsOutput.BURN && info != null && !info.getAnnotations().isEmpty()) {
            // Binary images and images with alpha are redrawn into an opaque RGB copy before the
            // annotations are rendered onto it.
            if (ImageUtils.isImageBinary(image) || image.getColorModel().hasAlpha()) {
                BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
                rgb.createGraphics().drawImage(image, 0, 0, null);
                image = rgb;
            }
            // The scale passed is 72 divided by the dpi, e.g. 0.36 at 200 dpi and 0.24 at 300 dpi.
            BufferedImageAnnotationRenderer renderer = new BufferedImageAnnotationRenderer(image, (float) (72 / dpiX(info)), null);
            for (Annotation a : info.getAnnotations()) {
                renderer.render(a);
            }
            renderer.dispose();
        }
        // Runs after burning, so burnt annotations are thresholded or dithered too; an image that
        // is already binary is kept as is.
        if (binaryOnly && !ImageUtils.isImageBinary(image)) {
            image = binaryDithering ? ImageUtils.convertToBinaryDithering(image) : ImageUtils.convertToBinary(image);
        }
        return image;
    }

    private static void writePages(List<BufferedImage> pages, File output, PageInfoEx[] infos, ImageFormat format,
            TifCompression bwCompr, TifCompression clrCompr, float jpegQuality, String producer) throws IOException {
        switch (format) {
        case TIFF:
            writeTiff(pages, output, infos, bwCompr, clrCompr, jpegQuality);
            break;
        case PDF:
        case PDFA1b:
            writePdf(pages, output, infos, bwCompr, clrCompr, jpegQuality, producer, format.getPDFAConformance());
            break;
        case PDFplusTEXT_TESSERACT:
            writeTesseractPdf(pages, output, infos, producer);
            break;
        case PDFplusTEXT_NUANCE:
        case PDFplusTEXTPDFA_NUANCE:
            // These formats throw here; prepareImageFiles_nuance readies their pages for the
            // outside engine instead.
            throw new IOException("The format " + format + " is written by the release's own PDF engine");
        default:
            BufferedImage image = pages.get(0);
            if (format == ImageFormat.JPEG && image.getType() == BufferedImage.TYPE_BYTE_BINARY) {
                image = ImageUtils.convertColorModeIfRequired(image, com.miriria.tc.model.object.ImageColorMode.GRAY, false);
            }
            // JPEG2000 is looked up as "jpeg2000" rather than by its "jp2" extension; null keeps
            // ext from returning "".
            String name = format == ImageFormat.JPEG2000 ? "jpeg2000" : format.ext(null);
            if (!ImageIO.write(image, name, output)) {
                throw new IOException("No writer for the format " + format);
            }
        }
    }

    /**
     * Gives a Java TIFF writer compression name, or null so that the caller picks a default. For
     * binary pages the JPEG choices become CCITT T.6; for colour pages the CCITT choices become
     * LZW. For example, CCITT_T_4 gives CCITT T.4 on a binary page and LZW on a colour page. LZW,
     * NUANCE_JPEG_LOSSLESS and the NUANCE_JPEG2000 values fall to LZW.
     */
    private static String tiffCompression(TifCompression c, boolean binary) {
        if (c == null) {
            return null;
        }
        switch (c) {
        case NONE:
            return "NONE";
        case FLATE_LOSSLESS:
        case JPEG2000_LOSSLESS:
            return "Deflate";
        case JPEG:
        case JPEG2000:
        case NUANCE_JPEG_GOOD:
        case NUANCE_JPEG_MIN:
            return binary ? "CCITT T.6" : "JPEG";
        case CCITT_T_4:
            return binary ? "CCITT T.4" : "LZW";
        case CCITT_T_6:
        case NUANCE_TIF_G4:
            return binary ? "CCITT T.6" : "LZW";
        default:
            return "LZW";
        }
    }

    private static void writeTiff(List<BufferedImage> pages, File output, PageInfoEx[] infos, TifCompression bwCompr,
            TifCompression clrCompr, float jpegQuality) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        // Deleting first means that no bytes of a longer earlier file remain after the new
        // sequence.
        Files.deleteIfExists(output.toPath());
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(output)) {
            writer.setOutput(ios);
            // The ImageWriter sequence calls must come in this order: prepareWriteSequence, one
            // writeToSequence per page, then endWriteSequence.
            writer.prepareWriteSequence(null);
            for (int i = 0; i < pages.size(); i++) {
                BufferedImage image = pages.get(i);
                boolean binary = ImageUtils.isImageBinary(image);
                // Each page picks its compression from its own bitonality, so a TIFF can mix CCITT
                // and JPEG pages.
                String c = tiffCompression(binary ? bwCompr : clrCompr, binary);
                ImageWriteParam param = writer.getDefaultWriteParam();
                if (c == null) {
                    c = ImageUtils.getDefaultImageCompression(image);
                }
                // NONE keeps the default param; setCompressionType requires MODE_EXPLICIT to be
                // set first, and quality applies only to JPEG.
                if (!"NONE".equals(c)) {
                    param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                    param.setCompressionType(c);
                    if ("JPEG".equals(c)) {
                        param.setCompressionQuality(jpegQuality);
                    }
                }
                PageInfoEx info = infos == null ? null : infos[i];
                // Each page carries its own resolution in its TIFF metadata.
                writer.writeToSequence(new IIOImage(image, null, ImageUtils.setDpiToImageMetadata(image, null, dpiX(info), dpiY(info))), param);
            }
            writer.endWriteSequence();
        } finally {
            writer.dispose();
        }
    }

    private static void writePdf(List<BufferedImage> pages, File output, PageInfoEx[] infos, TifCompression bwCompr,
            TifCompression clrCompr, float jpegQuality, String producer, String pdfaConformance) throws IOException {
        // Pages go into a temporary PDF, which mergePdfFiles then writes to the output with the
        // PDF/A conformance and producer; the temporary file is deleted on both the failing and
        // the normal path.
        File tmp = File.createTempFile("images", ".pdf");
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pages.size(); i++) {
                BufferedImage image = pages.get(i);
                PageInfoEx info = infos == null ? null : infos[i];
                boolean binary = ImageUtils.isImageBinary(image);
                TifCompression c = binary ? bwCompr : clrCompr;
                PDImageXObject pdImage;
                // CCITT is used only for TYPE_BYTE_BINARY pages whose compression is not one of
                // the three lossless choices; a null compression also qualifies.
                if (binary && image.getType() == BufferedImage.TYPE_BYTE_BINARY && c != TifCompression.NONE && c != TifCompression.LZW
                        && c != TifCompression.FLATE_LOSSLESS) {
                    pdImage = CCITTFactory.createFromImage(doc, image);
                } else if (c != null && c.isJpeg() || c == TifCompression.JPEG2000) {
                    pdImage = JPEGFactory.createFromImage(doc, image, jpegQuality);
                } else {
                    pdImage = LosslessFactory.createFromImage(doc, image);
                }
                // Example: 2480 x 3508 pixels at 300 dpi gives a page of 595.2 x about 841.9
                // points.
                float w = (float) (image.getWidth() * 72 / dpiX(info));
                float h = (float) (image.getHeight() * 72 / dpiY(info));
                PDPage page = new PDPage(new PDRectangle(w, h));
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    // The image is stretched to fill the whole page.
                    content.drawImage(pdImage, 0, 0, w, h);
                }
            }
            doc.save(tmp);
        } catch (IOException | RuntimeException e) {
            Files.deleteIfExists(tmp.toPath());
            throw e;
        }
        try {
            List<File> one = new ArrayList<>();
            one.add(tmp);
            PdfBoxUtils.mergePdfFiles(one, output, pdfaConformance, producer);
        } finally {
            Files.deleteIfExists(tmp.toPath());
        }
    }

    /** A PDF with the text of the pages under their images, each page read by the tesseract program. */
    private static void writeTesseractPdf(List<BufferedImage> pages, File output, PageInfoEx[] infos, String producer) throws IOException {
        File dir = Files.createTempDirectory("ocrpdf").toFile();
        List<File> pdfs = new ArrayList<>();
        try {
            for (int i = 0; i < pages.size(); i++) {
                PageInfoEx info = infos == null ? null : infos[i];
                // Tesseract takes the base path i and the pdf configuration and writes i.pdf next
                // to the PNG; that is the name collected below.
                File png = new File(dir, i + ".png");
                BufferedImage image = pages.get(i);
                ImageIO.write(image, "png", png);
                File base = new File(dir, Integer.toString(i));
                // Only the horizontal resolution is passed, rounded, e.g. 199.6 becomes 200; the
                // output and error streams are merged and discarded.
                Process p = new ProcessBuilder("tesseract", png.getPath(), base.getPath(), "-l", TesseractEngineHelper.DEFAULT_LANGUAGE,
                        "--dpi", Integer.toString((int) Math.round(dpiX(info))), "pdf")
                        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                try {
                    // A non-zero exit fails the whole document, naming the page by its one-based
                    // number.
                    if (p.waitFor() != 0) {
                        throw new IOException("tesseract failed on page " + (i + 1));
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag before turning the interruption into an
                    // IOException.
                    Thread.currentThread().interrupt();
                    throw new IOException(e);
                }
                pdfs.add(new File(dir, i + ".pdf"));
            }
            // The merged PDF gets no PDF/A conformance.
            PdfBoxUtils.mergePdfFiles(pdfs, output, null, producer);
        } finally {
            // Deletes the PNGs and per-page PDFs on every path, and then removes the emptied
            // folder.
            for (File f : dir.listFiles()) {
                f.delete();
            }
            dir.delete();
        }
    }
}
