package daltetec.model.release;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import daltetec.nuancelib.NuanceException;
import daltetec.nuancelib.ReturnStatus;

/**
 * Searchable PDF through the Nuance OCR engine. The engine is a commercial native library that this
 * build does not hold: initializing finds none, and each conversion fails with a Nuance error.
 */
public class ImageOutputUtilsPdf {

    private static final Logger LOG = LogManager.getLogger(ImageOutputUtilsPdf.class);

    /** Where the engine is initialized: in the server process or in a dispatcher worker. */
    public enum NuanceEnvironment {
        Server, ExportDispatcher
    }

    /** Told of each page as the engine takes it. */
    public interface ProgressCallback {
        void doFile(int idx, int total, File file);
    }

    private static NuanceEnvironment environment;

    public static synchronized void initializeNuance(NuanceEnvironment env, File nuanceBinDir) {
        environment = env;
        LOG.info("Nuance OCR engine is not available in this installation ({})", env);
    }

    public static void imagesToPdfNuance(File[] inputFiles, File outputFile, ImageOutputUtils.PageInfoEx[] pageInfos,
            ImageOutputUtils.TifCompression bwCompr, ImageOutputUtils.TifCompression clrCompr, boolean langAutoDetect,
            int[] csdkIds, boolean pdfa, boolean useAccurateEngine, ProgressCallback progCb) throws NuanceException {
        throw new NuanceException("Nuance OCR engine not available in environment " + environment,
                new ReturnStatus(ReturnStatus.ReturnCode.RC_ENGINE_NOT_AVAILABLE, "API_INIT_ERR"));
    }
}
