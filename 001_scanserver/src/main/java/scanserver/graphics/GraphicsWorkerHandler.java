/*
 * Sends each graphics operation, by its runtime type, to the code that runs it: Outlook message
 * split, brightness and contrast, PDF flattening, page sizes, thumbnails, image conversion, or
 * closing an open PDF. The first instanceof branch that matches returns the result. An operation
 * of no listed type ends in an OperationException. Other exceptions are wrapped in an
 * OperationException. Initialize and shutdown only log, so the handler keeps no state of its own;
 * the PdfRenderer_PDFium singleton is started on first need and then shared.
 */
package scanserver.graphics;

import com.sun.jna.Pointer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import scanclient.model.pdf.PdfRenderer_PDFium;
import scanclient.util.FileType;
import scanclient.util.ImageUtils;

import daltetec.msoffice.PaginationOptions;
import daltetec.util.PdfUtils;

import daltetec.freeimage.FreeImageHelper;
import daltetec.util.OutlookMsgUtils;

import scanserver.dispatcher.Operation;
import scanserver.dispatcher.OperationException;
import scanserver.dispatcher.WorkerHandler;
import scanserver.dispatcher.WorkerInitException;
import scanserver.graphics.op.AnalyzeOutlookMsgOperation;
import scanserver.graphics.op.BrightnessContrastOperation;
import scanserver.graphics.op.CloseOpenFilesOperation;
import scanserver.graphics.op.ConvertImageOperation;
import scanserver.graphics.op.CreateThumbnailOperation;
import scanserver.graphics.op.FlattenPdfOperation;
import scanserver.graphics.op.GetPageSizesOperation;

/**
 * Runs the graphics operations of {@link GraphicsProcessor}, in the dispatcher's worker JVM or, without a
 * dispatcher, in the server itself.
 */
public class GraphicsWorkerHandler implements WorkerHandler {
    private static final Logger logger = LogManager.getLogger(GraphicsWorkerHandler.class);

    /** resolution assumed for a page image that names none */
    public static final double DEFAULT_DPIX = 200;
    /**
     * readPage uses only DEFAULT_DPIX, as the single render resolution it passes.
     */
    public static final double DEFAULT_DPIY = 200;
    /** resolution at which PDF pages are rendered for output */
    public static final int DEF_PDF_RENDER_DPI_FOR_OUTPUT = 200;

    @Override
    public void initialize() throws WorkerInitException {
        logger.debug("Graphics worker handler initialized");
    }

    @Override
    public void shutdown() {
        logger.debug("Graphics worker handler shut down");
    }

    @Override
    public Object executeOperation(Operation operation) throws OperationException {
        try {
            if (operation instanceof AnalyzeOutlookMsgOperation) {
                AnalyzeOutlookMsgOperation.Conf conf = ((AnalyzeOutlookMsgOperation) operation).getConfiguration();
                // Splits the message file into conf.outDir using the mail options, and the split's
                // return value becomes the operation's result.
                return OutlookMsgUtils.splitOutlookMsg((File) operation.getInput(), conf.outDir, conf.emailOptions);
            }
            if (operation instanceof BrightnessContrastOperation) {
                BrightnessContrastOperation op = (BrightnessContrastOperation) operation;
                return brightnessContrast(op.getInput(), op.getConfiguration());
            }
            if (operation instanceof FlattenPdfOperation) {
                FlattenPdfOperation.Config conf = ((FlattenPdfOperation) operation).getConfiguration();
                File src = (File) operation.getInput();
                // The flattened copy keeps the source's file name inside conf.dstDir; the result
                // is null because the output is on disk.
                PdfUtils.flatten(src, conf.pdfPassword, new File(conf.dstDir, src.getName()));
                return null;
            }
            if (operation instanceof GetPageSizesOperation) {
                GetPageSizesOperation.Config conf = ((GetPageSizesOperation) operation).getConfiguration();
                File file = (File) operation.getInput();
                // PDFs are measured by the PDFium renderer, supported Office documents by
                // paginating them with the configured page size and orientation, and any other
                // file as an image.
                if (conf.fileType == FileType.PDF) {
                    return pdfRenderer().getPageSizes(file, conf.password, null);
                }
                if (FileType.isSupportedMSODocument(conf.fileType)) {
                    return MSOHelper.getRenditionInfos(file, conf.fileType, conf.password,
                            new PaginationOptions(conf.pageSize, conf.pageOrient));
                }
                return ImageUtils.getRenditionSizes(file);
            }
            if (operation instanceof CreateThumbnailOperation) {
                CreateThumbnailOperation.Config conf = ((CreateThumbnailOperation) operation).getConfiguration();
                BufferedImage page = readPage((File) operation.getInput(), conf);
                BufferedImage thumb = ImageUtils.createThumbnail(page, conf.thumbDim);
                // Drawing onto a white TYPE_INT_RGB canvas fills transparent pixels with white, so
                // the JPEG writer gets an image without alpha.
                BufferedImage rgb = new BufferedImage(thumb.getWidth(), thumb.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = rgb.createGraphics();
                g.drawImage(thumb, 0, 0, java.awt.Color.WHITE, null);
                g.dispose();
                // ImageIO.write answers false when no writer handles the format, so the result is
                // that boolean and not the file.
                return ImageIO.write(rgb, "jpg", conf.dstFile);
            }
            if (operation instanceof ConvertImageOperation) {
                return ConvertImageOperationImpl.execute((File) operation.getInput(), ((ConvertImageOperation) operation).getConfiguration());
            }
            if (operation instanceof CloseOpenFilesOperation) {
                // Without the singleton in use no call is made, so closing a file never starts the
                // renderer.
                if (PdfRenderer_PDFium.isUsingSingleton()) {
                    PdfRenderer_PDFium.getInstance().closePdfFile((File) operation.getInput());
                }
                return null;
            }
        } catch (OperationException e) {
            // OperationException passes through unchanged so it is not wrapped a second time.
            throw e;
        } catch (Exception e) {
            throw new OperationException(e, false);
        }
        // Reached only when no branch matched, since every branch returns.
        throw new OperationException("No graphics handler for the operation " + operation.getClass().getName(), false);
    }

    /** The page of the file, rendered at the default resolution where it is a document. */
    private static BufferedImage readPage(File file, CreateThumbnailOperation.Config conf) throws Exception {
        // PDF pages are rendered with PDFBox at DEFAULT_DPIX; a null password is loaded as an
        // empty one.
        if (conf.fileType == FileType.PDF) {
            try (PDDocument doc = PDDocument.load(file, conf.password == null ? "" : conf.password)) {
                return new PDFRenderer(doc).renderImageWithDPI(conf.pageIdx, (float) DEFAULT_DPIX);
            }
        }
        if (FileType.isSupportedMSODocument(conf.fileType)) {
            return MSOHelper.getThumbnailRendition(file, conf.fileType, conf.password, conf.pageIdx, conf.thumbDim,
                    new PaginationOptions(conf.pageSize, conf.pageOrient)).getImg();
        }
        try (ImageInputStream iis = ImageIO.createImageInputStream(file)) {
            // next() throws NoSuchElementException when no reader knows the format, and the catch
            // in executeOperation wraps that.
            ImageReader reader = ImageIO.getImageReaders(iis).next();
            try {
                reader.setInput(iis);
                // conf.pageIdx picks the frame of a multi-page image such as a TIFF; dispose in
                // finally releases the reader even when the read fails.
                return reader.read(conf.pageIdx);
            } finally {
                reader.dispose();
            }
        }
    }

    private static PdfRenderer_PDFium pdfRenderer() {
        // Starts the PDFium singleton on first use; later calls reuse it.
        if (!PdfRenderer_PDFium.isUsingSingleton()) {
            PdfRenderer_PDFium.initSingleton(null, true);
        }
        return PdfRenderer_PDFium.getInstance();
    }

    private static File brightnessContrast(File src, BrightnessContrastOperation.Config conf) throws OperationException {
        Pointer dib = FreeImageHelper.fiLib.FreeImage_Load(FreeImageHelper.GetFileType(src), src.getAbsolutePath(), 0);
        // A null bitmap means FreeImage could not load the file.
        if (dib == null) {
            throw new OperationException("Cannot load " + src.getAbsolutePath(), false);
        }
        try {
            // A failed adjustment and a failed save raise the same exception. The output format
            // follows the extension of conf.out, so a name ending in .png is saved as PNG.
            if (!FreeImageHelper.brightnessContrast(dib, conf.brightness, conf.contrast)
                    || !FreeImageHelper.fiLib.FreeImage_Save(FreeImageHelper.fiLib.FreeImage_GetFIFFromFilename(conf.out.getName()), dib, conf.out.getAbsolutePath(), 0)) {
                throw new OperationException("Cannot adjust " + src.getAbsolutePath() + " into " + conf.out.getAbsolutePath(), false);
            }
            return conf.out;
        } finally {
            // The loaded bitmap is freed whether the save succeeds or throws.
            FreeImageHelper.free(dib);
        }
    }
}
