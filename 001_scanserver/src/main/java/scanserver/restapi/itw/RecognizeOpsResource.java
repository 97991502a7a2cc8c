/*
 * Handles batch-scoped recognition requests: barcode and blank-page detection over blob pages, OCR
 * of rectangular page regions, and listing the OCR languages on offer. Both POST handlers check
 * that the batch is active for the session, parse a JSON body from the request stream, load or
 * create each referenced blob, convert the blobs to DTOs, then run GraphicsProcessor page by page.
 * Each handler hands its result list to the call context. Log and error message formats are read
 * by index from a string table filled once in the static initializer. Failures that are not
 * already ScanServerException are wrapped in one.
 */
package scanserver.restapi.itw;

import com.miriria.tc.model.object.PageOrientation;
import com.miriria.tc.model.object.PageSize;
import com.miriria.tc.model.object.RecognitionEngine;
import com.miriria.tc.model.object.RenditionInfo;
import com.owlike.genson.GenericType;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletInputStream;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import persistence.HbModelUtil;

import scanclient.model.BlobRes;
import scanclient.model.ExtractionData;
import scanclient.util.FileType;
import scanclient.util.ObjUtils;

import daltetec.ocr.TesseractEngineLoader;
import daltetec.util.SafeMethods;

import scanserver.ExceptionBuilder;
import scanserver.ItwRestCallContext;
import scanserver.ScanAppErrorCode;
import scanserver.delegates.BatchDelegate;
import scanserver.graphics.GraphicsProcessor;
import scanserver.graphics.RecognitionResult;
import scanserver.graphics.op.CancelableInProcOperationResult;
import scanserver.itw.model.BPage;
import scanserver.itw.model.WPageBlob;
import scanserver.itw.model.WRendBlob;
import scanserver.model.ScanServerException;
import scanserver.util.WBlobUtils;

public class RecognizeOpsResource extends WebClientResource {
    private static final Logger logger = LogManager.getLogger(scanserver.restapi.itw.RecognizeOpsResource.class);

    /**
     * Genson needs this anonymous subclass so that the generic type argument OcrOpReq survives
     * erasure when rubberBandOcr deserializes the request body.
     */
    public static GenericType OcrOpEntry_GENSON_TYPE = new GenericType<OcrOpReq>(){};

    /**
     * Filled only by the static initializer below; the handlers use indices 0 to 7 as log patterns
     * and String.format templates.
     */
    private static final String[] strings;

    /**
     * Runs barcode recognition, plus optional black and white pixel counting, on either one page
     * or every page of each requested blob, and returns one RecOpEntry per page processed.
     */
    @Path("recop")
    @POST
    public void recognizeOp(ItwRestCallContext ctx)
            throws ScanServerException {
        // batchId is optional and used only for logging; batchUuid is required and selects the
        // batch folder.
        long batchid = WebApi.Params.batchId.readLong(ctx, 0L);
        String batchuuid = WebApi.Params.batchUuid.readNotNull(ctx);
        // The token read here becomes the operation id, so progress and cancellation can be
        // tracked against it.
        String opId = WebApi.Params.token.read(ctx);
        File batchfolder = BatchDelegate.get().getActiveBatchDirOrThrow(ctx.getSession(), batchuuid);
        CancelableInProcOperationResult result = new CancelableInProcOperationResult(opId);
        ServletInputStream ins = null;
        try {
            ins = ctx.getRequest().getInputStream();
            // The whole body is parsed before any blob is touched, so malformed JSON fails the
            // request before any page work starts.
            List<RecognizeOpRequest.RecOpEntry> entries = ObjUtils.<RecognizeOpRequest> objFromJson(ins).entries;
            logger.debug(strings[5], entries.size());
            List<RecognizeOpRequest.RecOpEntry> results = new ArrayList<>();
            Map<BlobRes, WRendBlob> blobMap = new HashMap<>();
            // First pass: load every blob and count the total work. An entry with a page number
            // adds one step; an entry with a negative page number adds its blob's page count. For
            // example, one entry for page 2 plus one for a whole 5-page blob gives totalSteps = 6.
            float totalSteps = 0;
            float currentStep = 0;
            for (RecognizeOpRequest.RecOpEntry entry : entries) {
                BlobRes res = entry.blobRes;
                WRendBlob dto = WBlobUtils.loadOrCreateAndFetchIfRequired(res, batchfolder, batchuuid, ctx, HbModelUtil.DTOOp.NONE);
                blobMap.put(res, dto);
                if (res.resPgNum >= 0) {
                    totalSteps++;
                } else {
                    totalSteps += dto.getPageCount();
                }
            }
            // Converts the entire map to full DTOs in one call; the second loop then reads blobs
            // only from this converted map.
            blobMap = HbModelUtil.toDTO(blobMap, HbModelUtil.DTOOp.FULL);

            for (int i = 0; i < entries.size(); i++) {
                RecognizeOpRequest.RecOpEntry entry = entries.get(i);
                BlobRes res = entry.blobRes;
                logger.debug(strings[3],
                        i + 1, entries.size(), res.resId, res.resPgNum, batchid, batchuuid,
                        (entry.profiles != null ? entry.profiles.size() : 0),
                        entry.detectBlankPage);
                WRendBlob blob = blobMap.get(res);
                // Builds a DTO that includes the pages and all parent objects, which
                // materializeBlobIfRequired uses to make the blob's file available on disk.
                WRendBlob blobDto = HbModelUtil.toDTOWRendBlobPagesAndAllParents(blob);
                GraphicsProcessor.materializeBlobIfRequired(blobDto);
                // Each continueOrThrow is a cancellation checkpoint. Calling it after the slow
                // materialize and recognition steps lets a cancelled operation stop between pages
                // instead of finishing the request.
                result.continueOrThrow();
                File blobfile = blob.getBlobFile();
                int pageNum = res.resPgNum;
                String password = blob.getPassword();
                FileType fileType = blob.getFileType();
                PageSize overridenPageSize = blob.getRasterizationSize();
                PageOrientation overridenPageOrientation = blob.getRasterizationOrientation();
                // A null detectBlankPage counts as false.
                boolean  detectWhiteBlack = entry.detectBlankPage != null && entry.detectBlankPage;
                // if we have specific page, then do just it
                if (pageNum >= 0) {
                    // The page's own rendition DPI is passed so recognition works at that page's
                    // resolution.
                    RenditionInfo info = blob.getPage(pageNum).getRenditionInfo();
                    RecognitionResult recognitionResult = GraphicsProcessor.recognizeBarcodes(blobfile, fileType,
                            password, pageNum, detectWhiteBlack, overridenPageSize, overridenPageOrientation,
                            entry.profiles, info.getDpiX(), info.getDpiY());
                    result.continueOrThrow();
                    RecognizeOpRequest.RecOpEntry fit = new RecognizeOpRequest.RecOpEntry();
                    fit.blobRes = new BlobRes(null, res.resId, pageNum);
                    // In this branch the pixel counts are copied only when blank-page detection
                    // was requested.
                    if (detectWhiteBlack) {
                        fit.blackPixelCount = recognitionResult.getBlackPixelCount();
                        fit.whitePixelCount = recognitionResult.getWhitePixelCount();
                    }
                    fit.barcodeData = recognitionResult.getBarcodeData();
                    results.add(fit);
                } else {
                    // all pages to be handled
                    for (int pg = 0; pg < blob.getPageCount(); pg++) {
                        // A negative resPgNum means every page in the blob is processed; each page
                        // produces its own result entry tagged with its page index.
                        pageNum = pg;
                        GraphicsProcessor.materializeBlobIfRequired(blobDto);
                        result.continueOrThrow();
                        RenditionInfo info = blob.getPage(pageNum).getRenditionInfo();
                        RecognitionResult recognitionResult = GraphicsProcessor.recognizeBarcodes(blobfile, fileType,
                                password, pageNum, detectWhiteBlack, overridenPageSize, overridenPageOrientation,
                                entry.profiles, info.getDpiX(), info.getDpiY());
                        result.continueOrThrow();
                        RecognizeOpRequest.RecOpEntry fit = new RecognizeOpRequest.RecOpEntry();
                        fit.blobRes = new BlobRes(null, res.resId, pageNum);
                        fit.blackPixelCount = recognitionResult.getBlackPixelCount();
                        fit.whitePixelCount = recognitionResult.getWhitePixelCount();
                        fit.barcodeData = recognitionResult.getBarcodeData();
                        results.add(fit);
                    }
                }
                currentStep++;
                // Progress is the fraction currentStep / totalSteps. With zero entries the loop
                // body never runs, so no division by zero occurs.
                result.progress = currentStep / totalSteps;
            }
            ctx.setReturnObject(results);
        } catch (Exception e) {
            // Checked and unchecked failures alike reach the caller as ScanServerException; one
            // that is already of that type is rethrown unchanged.
            throw (e instanceof ScanServerException) ? (ScanServerException) e : new ScanServerException(e);
        } finally {
            // complete runs whether the work succeeded, failed or was cancelled, so the operation
            // is always marked finished. The stream is closed only if it was opened.
            SafeMethods.invoke(result::complete);
            if (ins != null) {
                SafeMethods.invoke(ins::close);
            }
        }
    }

    /**
     * Only the Tesseract engine is supported. Any other engine value is rejected with
     * INVALID_PAYLOAD and no stack trace is logged.
     */
    @Path("ocrLanguages")
    @GET
    public void getAvailableLanguages(ItwRestCallContext ctx)
            throws ScanServerException {
        RecognitionEngine ocrEngine = WebApi.Params.ocrEngine.readEnumNotNull(ctx, RecognitionEngine.class);
        if (ocrEngine == RecognitionEngine.OCR_TESSERACT) {
            ctx.setReturnObject(TesseractEngineLoader.getAvailableLanguages());
        } else {
            throw new ExceptionBuilder()
                    .message(String.format(strings[6], ocrEngine))
                    .logStackTrace(false)
                    .errorCode(ScanAppErrorCode.INVALID_PAYLOAD)
                    .buildChecked();
        }
    }

    /**
     * Runs OCR on one rectangle of one page for each request entry and returns a list of
     * ExtractionData in the same order as the entries.
     */
    @Path("ocrOp")
    @POST
    public void rubberBandOcr(ItwRestCallContext ctx)
            throws ScanServerException {
        long batchid = WebApi.Params.batchId.readLong(ctx, 0L);
        String batchuuid = WebApi.Params.batchUuid.readNotNull(ctx);
        RecognitionEngine ocrEngine = WebApi.Params.ocrEngine.readEnumNotNull(ctx, RecognitionEngine.class);
        File batchfolder = BatchDelegate.get().getActiveBatchDirOrThrow(ctx.getSession(), batchuuid);
        ServletInputStream ins = null;

        try {
            ins = ctx.getRequest().getInputStream();
            // The body holds the entries plus one language and one Properties set, which apply to
            // every entry.
            OcrOpReq req = (OcrOpReq)ctx.getGenson().deserialize(ins, RecognizeOpsResource.OcrOpEntry_GENSON_TYPE);
            String lang = req.lang;
            Properties props = req.props;
            logger.debug(strings[4], req.entries.size(), batchid, batchuuid, ocrEngine, lang, (props != null ? props.size() : 0));
            // First pass loads every blob and fails the whole request if any blob is not
            // renderable, before any OCR is attempted.
            List<WRendBlob> blobs = new ArrayList<>(req.entries.size());
            for (int i = 0; i < req.entries.size(); i++) {
                OcrOpEntry rubberEntry = req.entries.get(i);
                WRendBlob bl = WBlobUtils.loadOrCreateAndFetchIfRequired(rubberEntry.resId, batchfolder, batchuuid, rubberEntry.coreFileName, false,
                        rubberEntry.fileType, rubberEntry.originalFileName, ctx, HbModelUtil.DTOOp.NONE);
                if (!bl.isRenderable()) {
                    throw new ScanServerException(strings[2]);
                }
                blobs.add(bl);
            }
            // A WPageBlob is converted without its BPages; any other blob is converted in full.
            for (int i = 0; i < blobs.size(); i++) {
                WRendBlob dto = blobs.get(i);
                if (dto instanceof WPageBlob) {
                    blobs.set(i, HbModelUtil.toDTO(dto, HbModelUtil.DTOOp.NOBPAGES));
                } else {
                    blobs.set(i, HbModelUtil.toDTO(dto, HbModelUtil.DTOOp.FULL));
                }
            }

            List<ExtractionData> results = new ArrayList<>(req.entries.size());
            for (int i = 0; i < req.entries.size(); i++) {
                OcrOpEntry entry = req.entries.get(i);
                ExtractionData result = null;
                // Errors are caught per entry, including an unsupported engine, so one failed
                // region does not abort the rest.
                try {
                    String resId = entry.resId;
                    int pageNum = entry.pgNum;
                    Rectangle2D.Double rect = entry.rect;
                    logger.debug(strings[7],
                            i + 1, req.entries.size(), resId, pageNum, batchid, batchuuid, ocrEngine, lang, rect,
                            (props != null ? props.size() : 0));
                    // blobs was filled at the same index as req.entries, so index i pairs each
                    // entry with its own blob.
                    WRendBlob blob = blobs.get(i);
                    GraphicsProcessor.materializeBlobIfRequired(blob);
                    // Only the requested page, with its parents, is converted to a DTO for the OCR
                    // call.
                    BPage requestedPageDto = HbModelUtil.toDTOWRendBlobPagesAndAllParents(blob.getPage(pageNum));

                    if (ocrEngine == RecognitionEngine.OCR_TESSERACT) {
                        result = GraphicsProcessor.recognizeTesseract(requestedPageDto, rect, lang, props);
                    } else {
                        throw new ExceptionBuilder().message(String.format(strings[0], ocrEngine))
                                .logStackTrace(false)
                                .errorCode(ScanAppErrorCode.INVALID_PAYLOAD)
                                .buildChecked();
                    }
                } catch (Exception e) {
                    logger.error(strings[1], e);
                }
                // A failed entry adds null, which keeps results aligned index-for-index with the
                // request entries.
                results.add(result);
            }
            ctx.setReturnObject(results);
        } catch (Exception e) {
            throw (e instanceof ScanServerException) ? (ScanServerException) e : new ScanServerException(e);
        } finally {
            if (ins != null) {
                SafeMethods.invoke(ins::close);
            }
        }
    }

    /**
     * Request body for ocrOp: the regions to read, plus a language and engine properties shared by
     * all of them.
     */
    static class OcrOpReq {
        public List<OcrOpEntry> entries;
        public String lang;
        public Properties props;
    }

    /**
     * Describes one region: which resource and page it is on, the file details needed to load or
     * create the blob, and the rectangle to read.
     */
    public static class OcrOpEntry {
        public String resId;
        public int pgNum;
        public String coreFileName;
        public FileType fileType;
        public String originalFileName;
        public Rectangle2D.Double rect;

        public OcrOpEntry() {
        }
    }

    // decodes the message table: two data parts of length-prefixed chunks, each XOR-masked with its own key
    static {
        // The array has room for exactly eight entries, the number of indices the handlers use.
        String[] decoded = new String[8];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Each part starts with a fixed first chunk length. After that, the character just past
        // each chunk gives the length of the next chunk.
        char chunkLength = '\u0015';
        int pos = -1;
        // The key is 93 for the first part and 123 for the second.
        int key = 93;
        boolean secondPart = false;
        while (true) {
            pos++;
            // pos is incremented first, which skips the length character that was just read, or
            // moves from -1 to 0 at the start of a part.
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                // The mask cycles through seven values based on the character's index within the
                // chunk. It is combined with the part key, and that result is XORed into the
                // character.
                switch (i % 7) {
                    case 0:
                        mask = 27;
                        break;
                    case 1:
                        mask = 10;
                        break;
                    case 2:
                        mask = 71;
                        break;
                    case 3:
                        mask = 100;
                        break;
                    case 4:
                        mask = 15;
                        break;
                    case 5:
                        mask = 75;
                        break;
                    default:
                        mask = 44;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            // Decoded chunks are stored in order, so index n is the n-th chunk across both parts.
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // The loop continues while length characters remain. When a part runs out, the loop
            // stops if this was the second part; otherwise it resets its state for the second
            // part.
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0015';
            pos = -1;
            key = 123;
            secondPart = true;
        }
        // Assigning the array only once at the end satisfies the final-field rule and publishes
        // the table complete.
        strings = decoded;
    }
}
