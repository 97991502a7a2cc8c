/*
 * Runs graphics work on files and renditions (thumbnails, OCR and text extraction, barcode
 * recognition, conversion, composing, PDF flattening, deskew and deborder detection, blob
 * materialization) by wrapping each request in an Operation and sending it either to a Dispatcher
 * or, in a local mode, to a GraphicsWorkerHandler on a daemon thread pool. initialize must run
 * first, because it sets the mode flag and creates the dispatcher or the local handler that every
 * later call uses. Most public helpers build an operation config, tag it with the session id from
 * ItwRestCallContext and block in executeOperation until the OperationResult yields output.
 * Cancellation goes through the same mode switch, using node ids attached to each result.
 */
package scanserver.graphics;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.ImageImportOptions;
import com.miriria.tc.model.object.OcrConfig;
import com.miriria.tc.model.object.PageOrientation;
import com.miriria.tc.model.object.PageSize;
import com.miriria.tc.model.object.RenditionInfo;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.EmailImportOptions;
import scanclient.model.ExtractionData;
import scanclient.model.index.RecognitionProfile;
import scanclient.util.FileType;
import scanclient.util.Pair;

import daltetec.util.OutlookMsgInfo;
import daltetec.util.OutlookMsgUtils;

import scanserver.AppScope;
import scanserver.ExceptionBuilder;
import scanserver.ItwRestCallContext;
import scanserver.dispatcher.BroadcastOperation;
import scanserver.dispatcher.Dispatcher;
import scanserver.dispatcher.DispatcherException;
import scanserver.dispatcher.Operation;
import scanserver.dispatcher.OperationCanceledException;
import scanserver.dispatcher.OperationPriority;
import scanserver.dispatcher.OperationResult;
import scanserver.dispatcher.WorkerInitException;
import scanserver.graphics.op.AnalyzeOutlookMsgOperation;
import scanserver.graphics.op.BrightnessContrastOperation;
import scanserver.graphics.op.ComposeFileOperation;
import scanserver.graphics.op.ConvertImageOperation;
import scanserver.graphics.op.CreateThumbnailOperation;
import scanserver.graphics.op.FindDeborderRectangleOperation;
import scanserver.graphics.op.FindSkewOperation;
import scanserver.graphics.op.FlattenPdfOperation;
import scanserver.graphics.op.GetPageSizesOperation;
import scanserver.graphics.op.MaterializeBlobOperation;
import scanserver.graphics.op.MaterializeRenditionOperation;
import scanserver.graphics.op.NuanceOcrOperation;
import scanserver.graphics.op.PdfBoxTextExtractionOperation;
import scanserver.graphics.op.PrepareRasterFileForUploadOperation;
import scanserver.graphics.op.RecognizeBarcodesOperation;
import scanserver.graphics.op.TesseractOcrOperation;
import scanserver.itw.model.BPage;
import scanserver.itw.model.OCRData;
import scanserver.itw.model.WPageBlob;
import scanserver.itw.model.WRendBlob;
import scanserver.itw.model.WRendBlobPage;
import scanserver.restapi.itw.CancelableOperationsResource;

public class GraphicsProcessor {
	final static Logger	logger			= LogManager.getLogger(GraphicsProcessor.class);

	/**
	 * Chooses the execution path for every call below. It is set by initialize and is true only
	 * when the app properties do not ask for the dispatcher and AppScope.isDevEnv is true.
	 */
	private static boolean NO_DISPATCHER;
	/**
	 * While false, getOutlookMsgInfo splits messages in the calling thread through OutlookMsgUtils
	 * instead of queuing an AnalyzeOutlookMsgOperation.
	 */
	private static boolean USE_DISPATCHER_FOR_OUTLOOK_MESSAGES = false;

	private static Dispatcher					dispatcher;
	private static GraphicsWorkerHandler		localHandler;
	private static ExecutorService				debugExec;
	/**
	 * Every OperationResult created in local mode is added here so that cancelAllForNode can find
	 * results by node id; the dispatcher path keeps its own bookkeeping.
	 */
	private static Set<OperationResult>			noDispatcherOps	= new HashSet<OperationResult>();

	/**
	 * Holds the log and exception texts that are read by index in initialize and composeFile.
	 */
	private static final String[]				messages;

	static {
		// decodes the message table from two encoded sources
		String[] decoded = new String[5];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char segmentLength = '#';
		int pos = -1;
		int key = 106;
		boolean secondSource = false;
		while (true) {
			pos++;
			char[] chars = source.substring(pos, pos + segmentLength).toCharArray();
			for (int i = 0 ; i < chars.length ; ++i) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 119;
						break;
					case 1:
						mask = 30;
						break;
					case 2:
						mask = 70;
						break;
					case 3:
						mask = 30;
						break;
					case 4:
						mask = 111;
						break;
					case 5:
						mask = 125;
						break;
					default:
						mask = 46;
						break;
				}
				chars[i] = (char)(chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();

			pos += segmentLength;
			if (pos < sourceLength) {
				segmentLength = source.charAt(pos);
				continue;
			}

			if (secondSource)
				break;

			source = "";
			sourceLength = "".length();
			segmentLength = '#';
			pos = -1;
			key = 92;
			secondSource = true;
		}
		// The table is assigned only after both sources have been read.
		messages = decoded;
	}


	/**
	 * In local mode the props argument is not used. A WorkerInitException from the local handler,
	 * or a RemoteException from starting the dispatcher, is rethrown unchecked, so startup fails
	 * instead of leaving a half-initialized processor.
	 */
	public static void initialize(Properties props) throws IOException {
		// For example, isUseDispatcher false with isDevEnv true gives local mode; isUseDispatcher
		// true always gives the dispatcher, whatever the environment.
		NO_DISPATCHER = AppScope.getAppProperties().isUseDispatcher() ? false : AppScope.isDevEnv;

		if (NO_DISPATCHER) {
			logger.info(messages[2]);
			localHandler = new GraphicsWorkerHandler();

			try {
				localHandler.initialize();
			}
			catch (WorkerInitException e) {
				throw new RuntimeException(e);
			}

			// Daemon threads let the JVM exit even while local operations are still running.
			debugExec = Executors.newCachedThreadPool(new ThreadFactoryBuilder().setDaemon(true).build());
		}
		else {
			dispatcher = new Dispatcher(props);

			try {
				dispatcher.start();
			}
			catch (RemoteException e) {
				logger.error(messages[0], e);
				throw new RuntimeException(messages[3], e);
			}
		}
	}

	/**
	 * Does nothing in local mode, or when initialize never created a dispatcher.
	 */
	public static void shutdown() {
		if (NO_DISPATCHER || dispatcher == null)
			return;

		dispatcher.stop();
	}

	private static<In,Out,Conf> OperationResult<Out> executeOperationAsync(final Operation<In,Out,Conf> op, final String sessionId, final OperationPriority priority)
	throws DispatcherException {
		// A null node id means the result matches no non-null node, so cancelAllForNode will not
		// reach it.
		return executeOperationAsync(op, sessionId, priority, null);
	}

	/**
	 * In local mode this builds the OperationResult itself and links its cancel to op.cancel(). It
	 * then queues a task that runs the operation only if willExecute() is still true when the task
	 * starts, and stores either the output or a DispatcherException in the result.
	 */
	@SuppressWarnings("unchecked")
	private static<In,Out,Conf> OperationResult<Out> executeOperationAsync(final Operation<In,Out,Conf> op, final String sessionId, final OperationPriority priority, final String nodeId)
	throws DispatcherException {
		OperationResult opRes;

		if (NO_DISPATCHER) {
			opRes = new OperationResult(op);
			noDispatcherOps.add(opRes);
			opRes.onCancel(() -> {
				op.cancel();
			});
			debugExec.submit(() -> {
				if (opRes.willExecute()) {
					try {
						Object res = localHandler.executeOperation(op);
						opRes.setResult(res, null);
					}
					catch (Exception e) {
						// Wraps non-dispatcher failures so that executeOperation can later unwrap
						// a RuntimeException cause.
						DispatcherException de = e instanceof DispatcherException ? (DispatcherException)e : new DispatcherException(e);
						opRes.setResult(null, de);
					}
				}
			});
		}
		else
			opRes = dispatcher.executeOperationAsync(op, sessionId, priority);

		// Tags the result with its node id for cancelAllForNode and cancelAllMatching. The
		// predicate is k.equals(nodeId), so with a null nodeId any non-null key fails to match.
		opRes.matching(k -> k.equals(nodeId));
		return opRes;
	}

	private static<I,O,C> O executeOperation(Operation<I,O,C> op, String sessionId, OperationPriority priority) {
		return executeOperation(op, sessionId, priority, null);
	}

	/**
	 * Blocks until output is ready. DispatcherException is unchecked, because callers such as the
	 * overload above don't declare it.
	 */
	private static<I,O,C> O executeOperation(Operation<I,O,C> op, String sessionId, OperationPriority priority, String nodeId)
	throws DispatcherException {
		try {
			return executeOperationAsync(op, sessionId, priority, nodeId).getOutput();
		}
		catch (InterruptedException e) {
			// An interrupt while waiting surfaces as an unchecked exception.
			throw new RuntimeException(e);
		}
		catch (DispatcherException e) {
			if (e instanceof OperationCanceledException) {
				// A canceled operation becomes a non-retryable runtime exception whose stack trace
				// is not logged.
				throw new ExceptionBuilder()
					.logStackTrace(false)
					.cause(e)
					.message(e.getMessage())
					.canRetry(false)
					.buildRuntime();
			}

			// Unwraps a runtime failure from the worker so that callers see the original exception
			// type.
			if (e.getCause() instanceof RuntimeException)
				throw (RuntimeException)e.getCause();

			throw e;
		}
	}

	/**
	 * Runs synchronously on the calling thread in local mode, not on the daemon pool.
	 */
	public static<I,C> void executeBroadcastOperation(BroadcastOperation<I,C> op) throws DispatcherException {
		if (NO_DISPATCHER)
			localHandler.executeOperation(op);
		else
			dispatcher.executeBroadcastOperation(op);
	}

	/**
	 * Local mode cancels the result directly, which fires the onCancel hook and so op.cancel();
	 * the dispatcher cancels by the operation itself.
	 */
	public static boolean cancelOperation(OperationResult opRes) {
		if (NO_DISPATCHER)
			return opRes.cancel();
		else
			return dispatcher.cancelOperation(opRes.getOperation());
	}

	/**
	 * In local mode, matching results that have not started are canceled. Those already executing
	 * are not canceled; the call waits for them to finish, so it returns only after running work
	 * for the node has ended.
	 */
	public static void cancelAllForNode(String nodeId) {
		if (NO_DISPATCHER) {
			Set<OperationResult> set = new HashSet<>();
			noDispatcherOps.forEach(k -> {
				if (k.matches(nodeId)) {
					if (k.isExecuting()) {
						set.add(k);
					}
					else
						k.cancel();
				}
			});
			// Waiting happens after the scan, so that no wait blocks the pass over
			// noDispatcherOps.
			for (OperationResult k : set) {
				try {
					k.getOutput();
				}
				catch (InterruptedException e) {
					// An interrupted wait moves on to the next result instead of aborting the
					// loop.
					continue;
				}
			}
		}
		else
			dispatcher.cancelAllMatching(nodeId);
	}

	/**
	 * The output is discarded; the flattened file goes to dstDir as set in the config.
	 */
	public static void flattenPdf(File srcFile, String pdfPassword, File dstDir) {
		FlattenPdfOperation op = new FlattenPdfOperation(srcFile, new FlattenPdfOperation.Config(pdfPassword, dstDir));
		executeOperation(op, ItwRestCallContext.getSessionId(), OperationPriority.Normal);
	}

	public static boolean thumbnail(File file, File dstFile, FileType fileType, int dpi, int pageIdx, PageSize pageSize, PageOrientation pageOrient, OperationPriority priority, String id) {
		CreateThumbnailOperation op = new CreateThumbnailOperation(file, new CreateThumbnailOperation.Config(null, dstFile, fileType, dpi, pageIdx, pageSize, pageOrient));
		// id becomes the node id, so cancelAllForNode(id) can stop this thumbnail.
		return executeOperation(op, ItwRestCallContext.getSessionId(), priority, id);
	}

	public static List<? extends RenditionInfo> getRenditionInfos(File file, FileType fileType, String uploadProfileName, PageSize pageSize, PageOrientation pageOrient) {
		GetPageSizesOperation op = new GetPageSizesOperation(file, new GetPageSizesOperation.Config(fileType, uploadProfileName, pageSize, pageOrient));

		// Runs at High priority, ahead of Normal work.
		return executeOperation(op, ItwRestCallContext.getSessionId(), OperationPriority.High);
	}

	/**
	 * Returns null for an empty list. When the requested file is simply an existing stored file,
	 * that original blob file is returned without composing; otherwise a ComposeFileOperation
	 * runs.
	 */
	public static ComposeFileOperation.Out composeFile(List<WRendBlobPage> pages, FileType dstFileType, File dstFile, boolean bakeWatermark, String asyncCallId) throws InterruptedException {
		if (pages.isEmpty())
			return null;

    	// Sets the watermark flag on every input page, which changes the callers' page objects.
    	pages.forEach(p -> p.setWatermark(bakeWatermark));

		// Only TIF counts as a raster destination for the transform checks.
		boolean isDstFileRaster = dstFileType == FileType.TIF;

		if (pages.size() == 1) {
			final WRendBlobPage pg = pages.get(0);
			final WRendBlob wrBlob = pg.getWrBlob();
			final boolean requiresProcessing = pg.getProcessingOptions().requiresTransform(wrBlob.isRaster(), isDstFileRaster);

			// Reuse requires a one-page blob whose only page is taken untransformed and without
			// watermark. For example, page 0 of a one-page TIF, composed to TIF, returns the
			// stored file.
			if (!requiresProcessing && !bakeWatermark && wrBlob.getPageCount() == 1 && pg.getPgIdx() == 0) {
				if (wrBlob.getFileType() == dstFileType) {
					logger.debug(messages[4]);
					return ComposeFileOperation.Out.from(wrBlob.getBlobFileOrig());
				}
			}
		}
		else if (pages.size() > 1) {
			if (!bakeWatermark) {
				boolean sameFileImportAsSplit = true;
				final WRendBlobPage pgLast = pages.get(pages.size() - 1);
				final boolean pgLastRaster = pgLast.getWrBlob().isRaster();
				// The last page is checked before the loop because the loop only tests the
				// transform of pg0, up to the second-to-last page.
				boolean requiresProcessing = pgLast.getProcessingOptions().requiresTransform(pgLastRaster, isDstFileRaster);
				if (!requiresProcessing) {
					for (int i = 0 ; i < pages.size() - 1 ; ++i) {
						WRendBlobPage pg0 = pages.get(i + 0);
						WRendBlobPage pg1 = pages.get(i + 1);
						final boolean pg0Raster = pg0.getWrBlob().isRaster();
						final FileType wr0StoredFileType = pg0.getWrBlob().getFileType();
						final FileType wr1StoredFileType = pg1.getWrBlob().getFileType();

						requiresProcessing = requiresProcessing || pg0.getProcessingOptions().requiresTransform(pg0Raster, isDstFileRaster);
						if (requiresProcessing)
							break;

						// This holds while consecutive pages share one blob, appear in order
						// 0,1,2,… and keep the stored type. Only the first page is compared with
						// dstFileType; the chain of equal types carries that to the rest.
						sameFileImportAsSplit = sameFileImportAsSplit
							&& pg0.getWrBlob().equals(pg1.getWrBlob())
							&& (wr0StoredFileType == dstFileType)
							&& (wr0StoredFileType == wr1StoredFileType)
							&& (pg0.getPgIdx() == i + 0)
							&& (pg1.getPgIdx() == i + 1);
						if (!sameFileImportAsSplit)
							break;
					}
				}
				if (!requiresProcessing && sameFileImportAsSplit) {
					// The page count must also match, so that a prefix is not mistaken for the
					// whole file. Pages 0,1,2 of a three-page PDF blob composed to PDF return the
					// stored file; the same pages from a four-page blob go to the compose
					// operation.
					if ((pages.get(0).getWrBlob().getPageCount() == pages.size())) {
						logger.debug(messages[1]);
						return ComposeFileOperation.Out.from(pages.get(0).getWrBlob().getBlobFileOrig());
					}
				}
			}
		}

		ComposeFileOperation op = new ComposeFileOperation(pages, new ComposeFileOperation.Config(dstFile, dstFileType));
		// This path reads getOutput directly, so the cancellation and cause unwrapping of
		// executeOperation do not apply here.
		OperationResult opRes = executeOperationAsync(op, ItwRestCallContext.getSessionId(), OperationPriority.Normal);

		// Registering by asyncCallId lets the compose be canceled through
		// CancelableOperationsResource while this thread waits.
		if (asyncCallId != null)
			CancelableOperationsResource.getInstance().addCancelableOperation(opRes, asyncCallId);

		return (ComposeFileOperation.Out)opRes.getOutput();
	}

	/**
	 * When handleSource is set, PDFBox text extraction is tried first, and Nuance OCR runs only if
	 * extraction reports the page unhandled. Without handleSource, Nuance always runs.
	 */
	public static void ocr(final String blobId, final File file, String sourceLang, int pageIndex, final boolean handleSource, OCRData ocrData, OperationPriority execPriority, OcrConfig ocrConfig) {
        boolean handled = false;
        if (handleSource)
        	handled = pdfboxTextExtract(file, sourceLang, pageIndex, ocrData, execPriority);

        if (!handled)
        	nuanceOcr(blobId, file, sourceLang, pageIndex, handleSource, ocrData, execPriority, ocrConfig);
	}

	private static void nuanceOcr(final String blobId, final File file, String sourceLang, int pageIndex, final boolean handleSource, OCRData ocrData, OperationPriority execPriority, OcrConfig ocrConfig) {
		NuanceOcrOperation.Config cnf = new NuanceOcrOperation.Config(sourceLang, pageIndex, handleSource, ocrData, ocrConfig);
		NuanceOcrOperation op = new NuanceOcrOperation(blobId, file, cnf);
		// hard timeout covers both configured timeouts plus a margin
		op.setHardTimeoutMs(ocrConfig.getSoftTimeout() + ocrConfig.getHardTimeout() + 2000);
		executeOperation(op, ItwRestCallContext.getSessionId(), execPriority);
	}

	private static boolean pdfboxTextExtract(File file, String sourceLang, int pageIndex, OCRData ocrData, OperationPriority execPriority) {
        PdfBoxTextExtractionOperation.Config cnf = new PdfBoxTextExtractionOperation.Config(sourceLang, pageIndex, ocrData);
        PdfBoxTextExtractionOperation op = new PdfBoxTextExtractionOperation(file, cnf);
        // A false result sends ocr on to Nuance OCR.
        boolean handled = executeOperation(op, ItwRestCallContext.getSessionId(), execPriority);
		return handled;
	}

	public static RecognitionResult recognizeBarcodes(File file, FileType fileType, String sourceLang, int pageIndex, boolean useFallback, PageSize pageSize, PageOrientation pageOrient, List<RecognitionProfile> profiles, double rotateAngle, double rotateDpi)
	{
    	RecognizeBarcodesOperation.Config conf = new RecognizeBarcodesOperation.Config(sourceLang, fileType, pageIndex, useFallback, pageSize, pageOrient, profiles, rotateAngle, rotateDpi);
    	RecognizeBarcodesOperation op = new RecognizeBarcodesOperation(file, conf);
    	// Runs at Normal priority; the rotation angle and dpi are forwarded unchanged in the
    	// config.
    	RecognitionResult rec = executeOperation(op, ItwRestCallContext.getSessionId(), OperationPriority.Normal);
    	return rec;
    }

	public static List<Pair<Integer,RenditionInfo>> convertImage(File srcFile, int maxPageCount, List<RenditionInfo> renProfiles, File dstDir, ImageImportOptions options) {
		// Returns the operation's page and rendition pairs as produced by the worker.
		ConvertImageOperation op = new ConvertImageOperation(srcFile, new ConvertImageOperation.Config(dstDir, maxPageCount, 18, renProfiles, options));
		return executeOperation(op, ItwRestCallContext.getSessionId(), OperationPriority.Normal);
	}

	public static double findSkew(WRendBlob rend, int pgIdx, boolean forceCPU, WPageBlob wrBlobSideEffect) {
		FindSkewOperation op = new FindSkewOperation(rend, new FindSkewOperation.Config(pgIdx, forceCPU, wrBlobSideEffect));
		// High priority, since callers wait on the skew angle that this returns.
		return executeOperation(op, ItwRestCallContext.getSessionId(), OperationPriority.High);
	}

	public static Optional<Rectangle> findDeborderCropRect(WRendBlob rend, int pgIdx, boolean forceCPU) {
		FindDeborderRectangleOperation op = new FindDeborderRectangleOperation(rend, new FindDeborderRectangleOperation.Config(pgIdx));
		// An empty Optional comes straight from the operation; forceCPU is not passed to the
		// config.
		return executeOperation(op, ItwRestCallContext.getSessionId(), OperationPriority.High);
	}

	public static void adjustBrightnessContrast(File srcFile, File dstFile, int brightness, double contrast, double sharpness, OperationPriority priority) {
		BrightnessContrastOperation op = new BrightnessContrastOperation(srcFile, new BrightnessContrastOperation.Config(brightness, contrast, sharpness, dstFile));
		executeOperation(op, ItwRestCallContext.getSessionId(), priority);
	}

	/**
	 * Only a WPageBlob can need materializing, and only while it has no blob file; any other
	 * WRendBlob gives false.
	 */
	public static boolean blobNeedsMaterialize(WRendBlob wrBlob) {
		if (!(wrBlob instanceof WPageBlob))
			return false;

		WPageBlob wrPgBlob = (WPageBlob)wrBlob;
		return (!wrPgBlob.hasBlobFile());
	}

	public static void materializeBlobIfRequired(WRendBlob wrBlob) {
		if (blobNeedsMaterialize(wrBlob))
			materializeBlob((WPageBlob)wrBlob);
	}

	/**
	 * Returns at once if the file already exists, so repeated calls queue at most one operation
	 * per missing file.
	 */
	public static void materializeBlob(WPageBlob wrPgBlob) {
		if (wrPgBlob.hasBlobFile())
			return;

		MaterializeBlobOperation op = new MaterializeBlobOperation(wrPgBlob);
		executeOperation(op, ItwRestCallContext.getSessionId(), OperationPriority.Normal);
	}

	/**
	 * Skips work when the rendition file for this page and rendition index already exists, and
	 * treats a null priority as High.
	 */
	public static void materializeRendition(WRendBlob wrBlob, int pgIdx, int rendIdx, OperationPriority priority) {
		if (wrBlob.hasRendFile(pgIdx, rendIdx))
			return;

		if (priority == null)
			priority = OperationPriority.High;

		MaterializeRenditionOperation op = new MaterializeRenditionOperation(wrBlob, new MaterializeRenditionOperation.Config(pgIdx, rendIdx));
		executeOperation(op, ItwRestCallContext.getSessionId(), priority);
	}

	/**
	 * Takes the in-process branch while the flag above is false, so IOException can come from
	 * OutlookMsgUtils directly.
	 */
	public static OutlookMsgInfo getOutlookMsgInfo(File file, EmailImportOptions impOpt, File dstDir) throws IOException {
		if (USE_DISPATCHER_FOR_OUTLOOK_MESSAGES)
			return executeOperation(new AnalyzeOutlookMsgOperation(file, new AnalyzeOutlookMsgOperation.Conf(impOpt, dstDir)), ItwRestCallContext.getSessionId(), OperationPriority.High);
		else
			return OutlookMsgUtils.splitOutlookMsg(file, dstDir, impOpt);
	}

	public static ExtractionData recognizeTesseract(BPage page, Rectangle2D.Double cropping, String job, Properties tesseractConf) throws Exception {
		// A non-null but empty crop area yields an empty ExtractionData without queuing any work;
		// a null crop is passed through to the operation.
		if ((cropping != null) && cropping.isEmpty()) {
			return new ExtractionData();
		}
		return executeOperation(new TesseractOcrOperation(page, new TesseractOcrOperation.Conf(cropping, job, tesseractConf)), ItwRestCallContext.getSessionId(), OperationPriority.High);
	}

	public static void prepareRasterFileForUpload(File srcFile, int pgIdx, ImageColorMode colorMode, float deborderTol, File tmpDir, File dstFile, boolean forceMergeDst, boolean forceConvert)
	{
		// Runs at Normal priority and blocks until the destination file has been prepared.
		PrepareRasterFileForUploadOperation op = new PrepareRasterFileForUploadOperation(srcFile, new PrepareRasterFileForUploadOperation.Conf(pgIdx, colorMode, deborderTol, tmpDir, dstFile, forceMergeDst, forceConvert));
		executeOperation(op, ItwRestCallContext.getSessionId(), OperationPriority.Normal);
	}
}
