/*
 * Runs searchable PDF creation through a shared, statically held Dispatcher whose workers run in
 * separate JVMs. initialize must run first: it copies the "dispatcher." properties, forces the
 * worker helper and one thread per worker, starts a loopback log server, derives the soft and hard
 * OCR timeouts and then starts the dispatcher; stop tears both down. createPdfNuance first submits
 * every page as one operation. On a retryable failure it redoes the pages one by one, turning
 * pages that fail OCR into non-searchable pdfbox pages within an error budget, and merges the
 * per-page files into the output. The nested helper reads dispProps, which initialize sets, to
 * build the classpath, native library directories and JVM options for the workers.
 */
package scanserver.released;

import com.miriria.tc.model.object.NuanceOcrConfig;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.comm.ConfigConst;
import scanclient.util.FileUtils;
import scanclient.util.OsUtils;

import daltetec.branding.Brand;
import daltetec.model.release.ImageOutputUtils;
import daltetec.model.release.ImageOutputUtilsPdf_PdfBox;
import daltetec.nuancelib.NuanceException;
import daltetec.nuancelib.ReturnStatus;
import daltetec.pdf.pdfbox.PdfBoxUtils;
import daltetec.util.Log4j2Server;

import scanserver.dispatcher.Dispatcher;
import scanserver.dispatcher.DispatcherException;
import scanserver.dispatcher.OperationException;
import scanserver.dispatcher.OperationHardTimeoutException;
import scanserver.dispatcher.OperationPriority;
import scanserver.dispatcher.OperationSoftTimeoutException;
import scanserver.dispatcher.WorkerHelper;
import scanserver.released.operation.NuancePdfOperation;
import scanserver.released.rdpi.ReleaseException;

public class ReleaseDispatcher {

    private static Logger logger = LogManager.getLogger(ReleaseDispatcher.class.getName());

    /**
     * Default of 10 minutes. initialize raises it to at least the soft timeout. It is the timeout
     * for each page in the page-by-page retry and the base term of the whole-document timeout.
     */
    private static int NUANCE_HARD_TIMEOUT_MS = 10 * 60 * 1000;
    /**
     * Default of 10 seconds per page, replaced by "nuance.searchable.pdf.soft.timeout.sec"
     * multiplied by 1000. In the whole-document attempt it is multiplied by the page count.
     */
    private static int NUANCE_SOFT_TIMEOUT_MS = 10 * 1000;
    /**
     * Stays null when the server could not be started; stop checks for this.
     */
    private static Log4j2Server logServer = null;
    /**
     * Assigned only after start() returns. It stays null if initialize fails and is reset to null
     * by a successful stop, and in both cases getInstance throws.
     */
    private static Dispatcher dispatcher = null;
    /**
     * The ReleaseWorkerHelper constructor reads this, so it must be built by initialize before any
     * helper is constructed.
     */
    private static Properties dispProps = null;
    /**
     * Built lazily by getPdfProducer and then reused for every fallback page and merge.
     */
    private static String pdfProducer;

    /**
     * Throws instead of returning null, so callers fail fast when initialize failed or stop has
     * run.
     */
    public static Dispatcher getInstance() {
        if (dispatcher == null) {
            throw new RuntimeException("Dispatcher has not been initialized");
        }
        return dispatcher;
    }

    /**
     * Every exception is caught and only logged, so a failed start is invisible to the caller
     * until getInstance throws.
     */
    public static void initialize(Properties props) {
        try {
            logger.debug("Initializing Dispatcher");

            dispProps = new Properties();
            if (props != null) {
                // Initialize dispatcher properties from all properties that start with "dispatcher."
                for (Object p : props.keySet()) {
                    String propName = (String) p;
                    // The length check skips a key that is exactly "dispatcher." (11 characters)
                    // and has no suffix.
                    if (propName.length() > 11 && propName.startsWith("dispatcher.")) {
                        dispProps.put(propName, props.get(propName));
                    }
                }
            }

            // These entries are written after the copy loop, so configured values for the helper
            // and the thread count are always overridden.
            dispProps.put("dispatcher.worker.helper", ReleaseWorkerHelper.class.getName());

            // We want only a single worker thread per worker process
            dispProps.put("dispatcher.max.threads.per.worker", "1");

            // Create a Log4j2Server before dispatcher to get a listen port.
            // If failed to create a server, let's just continue without logging
            dispProps.remove("dispatcher.log.server.port");
            try {
                // Port 0 lets the OS choose a free port, and the socket is bound to loopback only.
                // The chosen port is then handed to the dispatcher.
                logServer = Log4j2Server.createCustomSocketServer(0, 50, InetAddress.getByName("127.0.0.1"));
                logger.debug("Log4j2 server started and listening to port " + logServer.getListenPort());
                // The port entry was removed above, so a configured value never reaches the
                // dispatcher; the key is present only when this server actually started.
                dispProps.put("dispatcher.log.server.port", Integer.toString(logServer.getListenPort()));
            } catch (Exception ex) {
                logger.warn("Failed to start log server", ex);
            }

            // Set nuance timeout in ms
            if (props != null) {
                String s = props.getProperty("nuance.searchable.pdf.soft.timeout.sec");
                if (s != null && !s.isEmpty()) {
                    try {
                        // A non-numeric or non-positive value is logged and ignored, keeping the
                        // current value. For example, "30" gives 30000 ms.
                        int timeoutSec = Integer.parseInt(s);
                        if (timeoutSec <= 0) {
                            throw new IllegalArgumentException("Timeout must be positive");
                        }
                        NUANCE_SOFT_TIMEOUT_MS = timeoutSec * 1000;
                    } catch (Exception ex) {
                        logger.warn("Ignoring illegal value {} for property {}: {}", s, "nuance.searchable.pdf.soft.timeout.sec", ex);
                    }
                }
            }
            logger.info("Will use soft timeout for nuance searchable PDFs: {} ms", NUANCE_SOFT_TIMEOUT_MS);

            // Keeps hard >= soft; a soft timeout of 900 s gives 900000 ms, which raises the hard
            // timeout from 600000 to 900000. Because the fields are static, a later initialize
            // never lowers it.
            NUANCE_HARD_TIMEOUT_MS = Math.max(NUANCE_HARD_TIMEOUT_MS, NUANCE_SOFT_TIMEOUT_MS);
            logger.debug("Will use hard timeout for nuance searchable PDFs: {} ms", NUANCE_HARD_TIMEOUT_MS);

            Dispatcher disp = new Dispatcher(dispProps);
            disp.start();
            dispatcher = disp;

            logger.info("Dispatcher started");
        } catch (Exception ex) {
            logger.warn("Failed to start dispatcher", ex);
        }
    }

    /**
     * Each shutdown step has its own try, so the log server is stopped even when the dispatcher
     * fails to stop. In that case the dispatcher field keeps its value.
     */
    public static void stop() {
        try {
            if (dispatcher != null) {
                logger.info("Stopping Dispatcher");
                dispatcher.stop();
                dispatcher = null;
                logger.info("Dispatcher stopped");
            }
        } catch (Exception ex) {
            logger.warn("Error stopping Dispatcher", ex);
        }

        try {
            if (logServer != null) {
                logServer.stop();
            }
        } catch (Exception ex) {
            // Don't log here
        }
    }

    /**
     * Throws ReleaseException when the whole-document attempt fails and no fallback is permitted,
     * or when the page-by-page fallback exceeds its budget or hits an error that cannot be
     * retried. A maxErrorPerc outside 1..100 permits no fallback at all.
     */
    public static void createPdfNuance(File[] inputFiles, File outputFile, ImageOutputUtils.PageInfoEx[] pageInfos,
            ImageOutputUtils.TifCompression bwCompr, ImageOutputUtils.TifCompression clrCompr, boolean pdfa, NuanceOcrConfig nuanceConfig,
            int maxErrorPerc, String clientId, String codeBase) throws Exception {

        long start = System.currentTimeMillis();
        int maxErrorCount = 0;
        // Integer division rounds down. 7 pages at 30% gives 210/100 = 2 allowed failures, while 3
        // pages at 30% gives 90/100 = 0, so no fallback is allowed.
        if (maxErrorPerc > 0 && maxErrorPerc <= 100) {
            // Calculate how many errors we can allow relative to the number of pages among which these errors will occur
            maxErrorCount = inputFiles.length * maxErrorPerc / 100;
        }

        // One Conf is shared by every attempt. The page loop changes its outputFile to each page's
        // temp file.
        NuancePdfOperation.Conf conf = new NuancePdfOperation.Conf(outputFile, pageInfos, bwCompr, clrCompr, pdfa, nuanceConfig);

        // First attempt to create whole PDF in one shot using nuance.
        // If this fails, we'll examine the failure case and possibly retry PDF creation pages one-by one,
        // therefore requiring to merge them at the end
        try {
            // Set the timeout proportional to the number of pages.
            // Otherwise we can fail to create big PDFs simply because timeout is triggered.
            int opTimeoutMs = inputFiles.length * NUANCE_SOFT_TIMEOUT_MS + NUANCE_HARD_TIMEOUT_MS;

            if (logger.isDebugEnabled()) {
                logger.debug(String.format("Asking dispatcher to save %d images to searchable PDF (Nuance) file %s, hard timeout=%d ms, maxErrorPerc=%d, maxErrorCount=%d",
                        inputFiles.length, outputFile.getAbsolutePath(), opTimeoutMs, maxErrorPerc, maxErrorCount));
            }

            // With the default timeouts, 20 pages give 20*10000 + 600000 = 800000 ms. The soft
            // timeout is also passed separately for the operation's own use.
            NuancePdfOperation nuanceOp = new NuancePdfOperation(inputFiles, conf, opTimeoutMs, NUANCE_SOFT_TIMEOUT_MS, codeBase);
            // Any exception from the dispatch, timeouts included, is sent to the fallback decision
            // below.
            getInstance().executeOperation(nuanceOp, clientId, OperationPriority.Normal);

            if (logger.isDebugEnabled()) {
                logger.debug(String.format("Nuance created searchable PDF in %d ms", System.currentTimeMillis() - start));
            }
            return;
        } catch (Exception ex) {
            logger.warn("Failed in first attempt to create PDF with nuance: " + ex);
            // A retry needs both conditions: a non-zero error budget and an exception that
            // canContinueAfterNuanceError accepts.
            boolean keepTrying = false;

            // Check if we can continue trying. If errors are allowed, maxErrorCount will be a non-zero value
            if (maxErrorCount > 0) {
                // Errors are allowed, examine the exception to see if we can try creating PDFs one by one
                // and skipping those pages that failed to OCR or cause errors
                keepTrying = canContinueAfterNuanceError(ex);
            } else {
                logger.warn(String.format("We cannot add pages without text in this PDF because maxErrorCount=%d ",
                        maxErrorCount));
            }

            // The original exception is kept as the cause, so the Nuance return status can still
            // be inspected.
            if (!keepTrying) {
                // not an error we can retry and/or the config does not allow for skip-ing pages that do not OCR.
                throw new ReleaseException("Failed to create PDF with nuance", ex);
            }

            if (logger.isDebugEnabled()) {
                logger.debug(String.format("Will attempt to create single page searchable PDFs and merge them. "
                        + "maxErrorPerc=%d, maxErrorCount=%d", maxErrorPerc, maxErrorCount));
            }

            start = System.currentTimeMillis();

            // Holds one PDF per input page. The finally block deletes it whether the merge
            // succeeds or throws.
            File tmpDir = FileUtils.createTempDir("itpdf");
            try {
                // Try generating a PDF for each image passed and then merging them
                ImageOutputUtils.TifCompression bwCompr_itext = ImageOutputUtils.TifCompression.CCITT_T_6;

                ImageOutputUtils.TifCompression clrCompr_itext = ImageOutputUtils.TifCompression.JPEG;

                // for JPEG2000 quality is (0,1] where values closer to 0 is smaller and lossier image.
                // for JPEG quality is [0,1] with values closer to 0 is smaller and lossier image (1 = lossless)

                float jpegQuality_itext = 0.9f;
                // Maps the Nuance colour compression settings to pdfbox equivalents for the
                // fallback pages. Any other value keeps JPEG at quality 0.9, and bitonal pages
                // always use CCITT T.6.
                switch (clrCompr) {
                    case NUANCE_JPEG2000_MIN:
                        clrCompr_itext = ImageOutputUtils.TifCompression.JPEG2000;
                        jpegQuality_itext = 0.5f;
                        break;
                    case NUANCE_JPEG2000_GOOD:
                        clrCompr_itext = ImageOutputUtils.TifCompression.JPEG2000;
                        jpegQuality_itext = 0.8f;
                        break;
                    case NUANCE_JPEG2000_LOSSLESS:
                        clrCompr_itext = ImageOutputUtils.TifCompression.JPEG2000_LOSSLESS;
                        break;
                    case NUANCE_JPEG_MIN:
                        clrCompr_itext = ImageOutputUtils.TifCompression.JPEG;
                        jpegQuality_itext = 0.5f;
                        break;
                    case NUANCE_JPEG_GOOD:
                        clrCompr_itext = ImageOutputUtils.TifCompression.JPEG;
                        jpegQuality_itext = 0.8f;
                        break;
                    case NUANCE_JPEG_LOSSLESS:
                        clrCompr_itext = ImageOutputUtils.TifCompression.JPEG;
                        jpegQuality_itext = 1.0f;
                        break;
                }

                // Again: OCR first. Failed pages fall back to non-searchable PDF
                List<File> tmpFiles = new ArrayList<>(inputFiles.length + 1);
                // Counts pages written without OCR text. It is compared against maxErrorCount only
                // when a Nuance page fails.
                int errorCount = 0;
                for (int i = 0; i < inputFiles.length; ++i) {
                    long pageStart = System.currentTimeMillis();

                    File pageFile = inputFiles[i];

                    // uniqueFilename keeps two inputs with the same name from overwriting each
                    // other. tmpFiles follows input order, so index i matches page i and the merge
                    // keeps the page order.
                    File tmpFile = FileUtils.uniqueFilename(new File(tmpDir, pageFile.getName() + ".pdf"));
                    tmpFiles.add(tmpFile);

                    try {
                        // With a single input the whole-document attempt was already this exact
                        // page, so Nuance is not called again and the page goes straight to the
                        // pdfbox fallback. This case needs maxErrorCount >= 1, which for one page
                        // means maxErrorPerc = 100 (1*100/100).
                        if (inputFiles.length > 1) {
                            if (logger.isDebugEnabled()) {
                                logger.debug(String.format("Asking dispatcher to create single page searchable PDF (Nuance) for image %d/%d %s, timeout=%d ms",
                                        i + 1, inputFiles.length, pageFile.getAbsolutePath(), NUANCE_HARD_TIMEOUT_MS));
                            }

                            conf.outputFile = tmpFile;
                            // Since this is pagebypage, we can set default timeouts
                            NuancePdfOperation nuanceOp = new NuancePdfOperation(new File[]{inputFiles[i]}, conf, NUANCE_HARD_TIMEOUT_MS, NUANCE_SOFT_TIMEOUT_MS, codeBase);
                            getInstance().executeOperation(nuanceOp, clientId, OperationPriority.Normal);

                            if (logger.isDebugEnabled()) {
                                logger.debug(String.format("Nuance created single page searchable PDF %s in %d ms", tmpFile.getAbsolutePath(), System.currentTimeMillis() - pageStart));
                            }
                            // A successful OCR page skips the pdfbox fallback and is not counted
                            // as an error.
                            continue;
                        }
                    } catch (Exception pageEx) {
                        logger.warn(String.format("Failed to create single page searchable PDF from file %s, errorCount=%d, maxErrorCount=%d: %s",
                                inputFiles[i].getAbsolutePath(), errorCount, maxErrorCount, pageEx));

                        boolean keepTryingPage = false;

                        // Ok, this failed. But can we rasterize it by using pdfBox?
                        if (errorCount >= maxErrorCount) {
                            // The check runs before the increment. With maxErrorCount = 2, the
                            // third failing page arrives with errorCount 2 and throws, and the
                            // message reports 3.
                            logger.debug("MaxErrorCount {} reached, we cannot add any more pages without text", maxErrorCount);
                            ReleaseException re = new ReleaseException(String.format("Error count %d exceeds max error limit of %d%% or %d pages", errorCount + 1, maxErrorPerc, maxErrorCount), pageEx);
                            throw re;
                        }

                        // Then at least check if these are the kinds of errors that permit retry
                        keepTryingPage = canContinueAfterNuanceError(pageEx);
                        // Even within the budget, only the error kinds accepted by
                        // canContinueAfterNuanceError may be degraded to an image-only page;
                        // anything else aborts the whole PDF.
                        if (!keepTryingPage) {
                            throw new ReleaseException("Failed to create PDF with nuance", pageEx);
                        }
                    }

                    logger.debug("Creating non-searchable PDF using pdfBox");
                    // Writes the page as images only, in plain PDF conformance. PDF/A conformance,
                    // if requested, is applied once at the merge.
                    ImageOutputUtilsPdf_PdfBox.imagesToPdf_pdfbox(
                            new File[]{inputFiles[i]},
                            tmpFile,
                            null,
                            bwCompr_itext,
                            clrCompr_itext,
                            ImageOutputUtils.AnnotationsOutput.NOBURN,
                            jpegQuality_itext,
                            false,
                            false,
                            getPdfProducer(),
                            ImageOutputUtils.ImageFormat.PDF.getPDFAConformance());
                    // Reached for every page without OCR, including the single-input case that
                    // never called Nuance in this loop.
                    errorCount++;
                    if (logger.isDebugEnabled()) {
                        logger.debug(String.format("Created single page NON-searchable PDF %s in %d ms, errorCount=%d",
                                tmpFiles.get(i).getAbsolutePath(), System.currentTimeMillis() - pageStart, errorCount));
                    }
                }

                if (logger.isDebugEnabled()) {
                    logger.debug(String.format("%d searchable PDFs created in %d ms", inputFiles.length, System.currentTimeMillis() - start));
                }

                long mergeStart = System.currentTimeMillis();

                // The pdfa flag takes effect here for the merged output: PDF/A-1b when it is set,
                // plain PDF otherwise.
                ImageOutputUtils.ImageFormat pdf = pdfa ? ImageOutputUtils.ImageFormat.PDFA1b : ImageOutputUtils.ImageFormat.PDF;
                PdfBoxUtils.mergePdfFiles(tmpFiles, outputFile, pdf.getPDFAConformance(), getPdfProducer());

                if (logger.isDebugEnabled()) {
                    logger.debug(String.format("Merged into single PDF file in %d ms", System.currentTimeMillis() - mergeStart));
                }

                if (logger.isDebugEnabled()) {
                    logger.debug(String.format("%d page searchable PDF created, total time %d ms", inputFiles.length, System.currentTimeMillis() - start));
                }

                // A partly searchable result still counts as success; it is only reported with the
                // number of pages that have no text.
                if (errorCount > 0) {
                    logger.warn(String.format("searchable PDF %s has total %d pages and %d have no text",
                            outputFile.getAbsolutePath(), inputFiles.length, errorCount));
                }
            } finally {
                FileUtils.deleteTempDir(tmpDir);
            }
        }
    }

    /**
     * Produces the branded product name followed by " v" and the client version. It is cached in
     * pdfProducer after the first call.
     */
    private static String getPdfProducer() {
        if (pdfProducer == null) {
            pdfProducer = String.format("%s v%s", Brand.getInstance().getString(Brand.PRODUCT_NAME),
                    ConfigConst.VERSION);
        }
        return pdfProducer;
    }

    // Examine the exception to see if it's a nuance error that we want to retry page-by-page
    private static boolean canContinueAfterNuanceError(Exception ex) {
        // Timeouts are tested first, so they allow a retry whatever their cause.
        // DispatcherException also allows a retry. Any other exception type returns false.
        if (ex instanceof OperationSoftTimeoutException || ex instanceof OperationHardTimeoutException) {
            // timeout, nuance didn't finish within timeframe; continue with page-by-page
            return true;
        } else if (ex instanceof OperationException) {
            // get the cause of this
            Throwable cause = ((OperationException) ex).getCause();
            // An OperationException whose cause is not a NuanceException falls through and returns
            // false.
            if (cause instanceof NuanceException) {
                // A retry is allowed for two RecAPI codes whatever the return code, and otherwise
                // only for the four listed pairs of return code and RecAPI code.
                ReturnStatus rs = ((NuanceException) cause).getReturnStatus();
                // Permit retry only for a known set of return code / RecAPI error combinations
                return rs.getRecApiErrCode().equals("API_GPFAULT_ERR") || rs.getRecApiErrCode().equals("API_PARAMETER_ERR")
                        || (rs.getReturnCode() == ReturnStatus.ReturnCode.RC_IMG_RECOGNIZE_ERROR && rs.getRecApiErrCode().equals("API_ERROR_ERR"))
                        || (rs.getReturnCode() == ReturnStatus.ReturnCode.RC_PDF_GENERATION_ERROR && rs.getRecApiErrCode().equals("FILE_WRITE_ERR"))
                        || (rs.getReturnCode() == ReturnStatus.ReturnCode.RC_IMG_RECOGNIZE_ERROR && rs.getRecApiErrCode().equals("IMG_ACCESS_ERR"))
                        || (rs.getReturnCode() == ReturnStatus.ReturnCode.RC_LOAD_IMAGE_ERROR && rs.getRecApiErrCode().equals("IMG_SIZE_ERR"));
            }
        } else if (ex instanceof DispatcherException) {
            // Something went wrong in the dispatcher itself; allow retry
            return true;
        }
        return false;
    }

    /**
     * Supplies the worker JVM launch settings: the classpath, the native library directories, the
     * JVM options and the handler class that runs inside the worker.
     */
    public static class ReleaseWorkerHelper implements WorkerHelper {

        /**
         * These are sets, so duplicate entries collapse. The getters return these same sets rather
         * than copies.
         */
        private final Set<String> classpath = new HashSet<>();
        private final Set<String> jnaDirs = new HashSet<>();
        private final Set<String> jvmOptions = new HashSet<>();

        public ReleaseWorkerHelper() throws IOException {
            logger.debug("Creating instance of ReleaseWorkerHelper");

            // Construct classpath for worker jvm
            String homeDirname = System.getProperty("released.home");
            // Without "released.home", paths are resolved against the current working directory.
            if (homeDirname == null) {
                homeDirname = ".";
            }

            File homeDir = homeDirname != null ? new File(homeDirname) : new File(".");

            // Only the exact value "true" selects the development layout under build/; any other
            // value or no value selects the installed layout.
            String devFlag = System.getProperty("netbeans");
            boolean isDevEnv = devFlag != null && devFlag.equals("true");

            if (isDevEnv) {
                // In development, add our classes and libs from source tree
                // Note: using netbeans build dir
                File classes = new File(homeDir, "build" + File.separator + "classes");
                classpath.add(classes.getAbsolutePath());

                File lib = new File(homeDir, "build" + File.separator + "released" + File.separator + "lib");
                // A directory entry ending in "*" makes the JVM add every jar in that directory to
                // the classpath.
                classpath.add(lib.getAbsolutePath() + File.separator + "*");
            } else {
                // In production, add our jar & lib to classpath
                File released = new File(homeDir, "released.jar");
                classpath.add(released.getAbsolutePath());

                File lib = new File(homeDir, "lib");
                classpath.add(lib.getAbsolutePath() + File.separator + "*");
            }

            logger.info(String.format("Classpath for release workers is: %s", classpath));

            final String JNA_LIB_PATH = "jna.library.path";
            // An explicit jna.library.path is used as given and is never combined with
            // java.library.path.
            String jnaPathStr = System.getProperty(JNA_LIB_PATH);
            if (jnaPathStr == null) {
                File jnaPath = null;
                // This development path is relative to the working directory, not to homeDir.
                if (isDevEnv && OsUtils.isPlatform(OsUtils.OperatingSystemType.WINDOWS)) {
                    // In development, set jna path to our copy of nuance dlls
                    jnaPath = new File("../nuance-lib-windows/dist/Debug/win32-x86-64");
                } else {
                    // In production it's always relative to the home directory
                    jnaPath = new File(homeDir, "nativelib");
                }

                if (jnaPath.exists()) {
                    // The located directory is put ahead of the JVM's own java.library.path, so it
                    // is searched first.
                    jnaPathStr = jnaPath.getCanonicalPath() + File.pathSeparator + System.getProperty("java.library.path");
                    logger.info("Constructed JNA Library Path as: " + jnaPathStr);
                } else {
                    // jnaPathStr stays null here, so the worker gets no native library
                    // directories.
                    logger.warn("nativelib directory does not seem to exist: " + jnaPath.getAbsolutePath());
                }
            } else {
                logger.info("Using provided JNA Library Path: " + jnaPathStr);
            }

            if (jnaPathStr != null) {
                // Splits on the platform separator (";" on Windows, ":" elsewhere), giving one set
                // entry per directory.
                String[] dirs = jnaPathStr.split(File.pathSeparator);
                jnaDirs.addAll(Arrays.asList(dirs));
            }

            logger.info(String.format("JnaLibraryPath for release workers is: %s", jnaDirs));

            // The whole option string is stored as a single entry and is not split into separate
            // options.
            String jvmOptStr = dispProps.getProperty("dispatcher.worker.jvm.options");
            if (jvmOptStr != null) {
                jvmOptions.add(jvmOptStr);
            }
            logger.info(String.format("Jvm options for release workers are: %s", jvmOptions));
        }

        public Set<String> getJnaLibraryPath() {
            return jnaDirs;
        }

        public Set<String> getClasspath() {
            return classpath;
        }

        @Override
        public Set<String> getJvmOptions() {
            return jvmOptions;
        }

        /**
         * Names the class that handles operations inside each worker, given as a class name rather
         * than an instance.
         */
        public String getHandlerClassName() {
            return ReleaseWorkerHandler.class.getName();
        }
    }
}
