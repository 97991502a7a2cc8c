package scanserver.graphics;

import com.sun.jna.Pointer;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.pdf.PdfRenderer_PDFium;

import daltetec.freeimage.FreeImageHelper;
import daltetec.util.OutlookMsgUtils;

import scanserver.dispatcher.Operation;
import scanserver.dispatcher.OperationException;
import scanserver.dispatcher.WorkerHandler;
import scanserver.dispatcher.WorkerInitException;
import scanserver.graphics.op.AnalyzeOutlookMsgOperation;
import scanserver.graphics.op.BrightnessContrastOperation;
import scanserver.graphics.op.CloseOpenFilesOperation;

/**
 * Runs the graphics operations of {@link GraphicsProcessor}, in the dispatcher's worker JVM or, without a
 * dispatcher, in the server itself.
 */
public class GraphicsWorkerHandler implements WorkerHandler {
    private static final Logger logger = LogManager.getLogger(GraphicsWorkerHandler.class);

    /** resolution assumed for a page image that names none */
    public static final double DEFAULT_DPIX = 200;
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
                return OutlookMsgUtils.splitOutlookMsg((File) operation.getInput(), conf.outDir, conf.emailOptions);
            }
            if (operation instanceof BrightnessContrastOperation) {
                BrightnessContrastOperation op = (BrightnessContrastOperation) operation;
                return brightnessContrast(op.getInput(), op.getConfiguration());
            }
            if (operation instanceof CloseOpenFilesOperation) {
                if (PdfRenderer_PDFium.isUsingSingleton()) {
                    PdfRenderer_PDFium.getInstance().closePdfFile((File) operation.getInput());
                }
                return null;
            }
        } catch (OperationException e) {
            throw e;
        } catch (Exception e) {
            throw new OperationException(e, false);
        }
        throw new OperationException("No graphics handler for the operation " + operation.getClass().getName(), false);
    }

    private static File brightnessContrast(File src, BrightnessContrastOperation.Config conf) throws OperationException {
        Pointer dib = FreeImageHelper.fiLib.FreeImage_Load(FreeImageHelper.GetFileType(src), src.getAbsolutePath(), 0);
        if (dib == null) {
            throw new OperationException("Cannot load " + src.getAbsolutePath(), false);
        }
        try {
            if (!FreeImageHelper.brightnessContrast(dib, conf.brightness, conf.contrast)
                    || !FreeImageHelper.fiLib.FreeImage_Save(FreeImageHelper.fiLib.FreeImage_GetFIFFromFilename(conf.out.getName()), dib, conf.out.getAbsolutePath(), 0)) {
                throw new OperationException("Cannot adjust " + src.getAbsolutePath() + " into " + conf.out.getAbsolutePath(), false);
            }
            return conf.out;
        } finally {
            FreeImageHelper.free(dib);
        }
    }
}
