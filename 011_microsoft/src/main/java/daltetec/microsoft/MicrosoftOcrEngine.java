/*
 * Sends document images to a remote OCR web service over HTTP and turns its JSON replies into
 * either one ExtractionData for the whole image or a list of positioned OcrWord values. The HTTP
 * client, connection pool and JSON mapper are static, so initialize must run before authenticate,
 * doOCR or doMultiOCR, and shutdown releases them for every instance at once. doOCR and doMultiOCR
 * encode the image as PNG through prepareImage, then pick a path by recognition mode: printed text
 * goes to the asynchronous v3.0 read endpoint, any other mode to the v2.1 batch endpoint. Both
 * asynchronous paths share makeAsyncRecognitionRequest, which submits the image and polls the
 * returned operation URL until a result, a failure or the retry limit. Errors reach callers as
 * OcrException.
 */
package daltetec.microsoft;

import com.miriria.tc.model.object.MicrosoftOcrConfig;
import com.owlike.genson.Genson;
import com.owlike.genson.GensonBuilder;
import com.owlike.genson.reflect.VisibilityFilter;
import com.sun.jna.Pointer;

import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.ExtractionData;
import scanclient.util.StringUtils;

import daltetec.freeimage.FreeImageHelper;
import daltetec.graphics.Freeable;
import daltetec.graphics.NImage;
import daltetec.microsoft.dto.MicrosoftBatchReadLine;
import daltetec.microsoft.dto.MicrosoftBatchReadRecognition;
import daltetec.microsoft.dto.MicrosoftBatchReadResult;
import daltetec.microsoft.dto.MicrosoftBatchReadWord;
import daltetec.microsoft.dto.MicrosoftOcrLine;
import daltetec.microsoft.dto.MicrosoftOcrRegion;
import daltetec.microsoft.dto.MicrosoftOcrResult;
import daltetec.microsoft.dto.MicrosoftOcrWord;
import daltetec.microsoft.dto.v3.MicrosoftOcrLineV3;
import daltetec.microsoft.dto.v3.MicrosoftOcrReadResult;
import daltetec.microsoft.dto.v3.MicrosoftOcrResponse;
import daltetec.microsoft.dto.v3.MicrosoftOcrWordV3;
import daltetec.model.ocr.OcrWord;
import daltetec.ocr.OcrException;
import daltetec.util.ByteBufferBackedInputStream;
import daltetec.util.SafeMethods;
import daltetec.util.SensitiveLogger;

/**
 * All state lives in static fields, so every instance is a handle onto the same client and mapper;
 * initializing or shutting down through one instance affects all of them.
 */
public class MicrosoftOcrEngine {

    private static final Logger logger = LogManager.getLogger(MicrosoftOcrEngine.class);

    /**
     * A logger named after SensitiveLogger, so recognized text, raw response bodies and key
     * presence go to a category that can be configured apart from the normal class logger.
     */
    private static final Logger sensitiveLogger = LogManager.getLogger(SensitiveLogger.class);

    /**
     * Status names of the v3.0 read operation, written in lowercase like the service's JSON; the
     * polling loop compares the failed name against the reported status ignoring case.
     */
    public enum TextReadSubmissionStateV3 {
        notStarted,
        running,
        failed,
        succeeded
    }

    /**
     * Paths appended to the configured host. This v2.1 batch path serves handwritten recognition
     * and is also the target of the credential probe in authenticate.
     */
    private static final String uriBaseAsyncBatchAnalyze = "/vision/v2.1/read/core/asyncBatchAnalyze";
    /**
     * Synchronous path whose reply carries the result directly with status 200; only
     * makeRecognitionRequest calls it.
     */
    private static final String uriBaseRecognizePrintedText = "/vision/v2.1/ocr";
    /**
     * Asynchronous read path used for printed text; it answers 202 and a URL to poll, like the
     * batch path.
     */
    private static final String uriBaseRecognizePrintedTextV3 = "/vision/v3.0/read/analyze";

    /**
     * Header that carries the subscription key on the submit POST and on every polling GET.
     */
    private static final String headerSubscriptionKey = "Ocp-Apim-Subscription-Key";
    /**
     * Header of the 202 submit reply that holds the URL to poll for the result.
     */
    private static final String headerOperationLocation = "Operation-Location";

    private static final int batchReadRetryAttempts = 15; // this results in an average of 30 seconds of time for response

    /**
     * Used as connect timeout, pool lease timeout and socket read timeout, so a slow stage can
     * hold a single request for up to a minute.
     */
    private static final int requestTimeout = 60 * 1000; // in milliseconds
    /**
     * Pool limit over all hosts; with five per route, at most five requests reach one host at once
     * and further callers wait up to requestTimeout for a lease.
     */
    private static final int connManagerMaxTotal = 10;
    private static final int connManagerDefaultMaxPerRoute = 5;

    /**
     * Null means not yet initialized or already shut down; initialize performs its one-time setup
     * only while this is null.
     */
    private static PoolingHttpClientConnectionManager connManager = null;
    private static CloseableHttpClient closeableHttpClient = null;
    private static RequestConfig requestConfig = null;
    /**
     * Built in initialize and used to turn synchronous replies and polling results into the DTO
     * classes.
     */
    private static Genson genson = null;

    /**
     * Captures the first status value in a raw JSON body, allowing one optional whitespace
     * character after the colon; a body without a match leaves the polling status as it was.
     */
    public static final Pattern statusRegex = Pattern.compile("\"status\":\\s?\"(\\w+)\"");

    /**
     * Set by initialize and cleared by shutdown; authenticate and prepareImage refuse to work
     * while it is false.
     */
    private static boolean initialized = false;

    //
    // initialize Microsoft OCR engine
    // blocking call
    //
    public void initialize() {
        // Setup runs only when the pool is absent, so a repeated call does nothing and a call
        // after shutdown builds a fresh pool and client.
        if (connManager == null) {
            connManager = new PoolingHttpClientConnectionManager();
            connManager.setMaxTotal(connManagerMaxTotal);
            connManager.setDefaultMaxPerRoute(connManagerDefaultMaxPerRoute);

            requestConfig = RequestConfig.custom()
                    .setConnectTimeout(requestTimeout)
                    .setConnectionRequestTimeout(requestTimeout)
                    .setSocketTimeout(requestTimeout)
                    .build();

            HttpClientBuilder clientbuilder = HttpClients.custom()
                    .setConnectionManager(connManager)
                    .setDefaultRequestConfig(requestConfig);

            closeableHttpClient = clientbuilder.build();

            // Field-based mapping: getters and setters are ignored, transient and static fields
            // are skipped, constructors with arguments including private ones may be used, and
            // nulls are left out when writing.
            genson = new GensonBuilder().useClassMetadata(true).useRuntimeType(true).useConstructorWithArguments(true)
                    .setConstructorFilter(VisibilityFilter.PRIVATE).useIndentation(true).useBeanViews(true)
                    .useMethods(false).useFields(true, new VisibilityFilter(Modifier.TRANSIENT, Modifier.STATIC))
                    .setSkipNull(true).create();

            // Set only after client and mapper exist, so a true isInitialized means both are
            // usable.
            initialized = true;
            logger.info("Microsoft OCR Engine initialization success");
        }
    }

    //
    // shutdown Microsoft OCR engine
    //
    public void shutdown() {
        // The client is closed before its pool; if closing the client fails, the failure is only
        // logged and the pool is still closed below.
        if (closeableHttpClient != null) {
            try {
                closeableHttpClient.close();
                closeableHttpClient = null;
            } catch (IOException ex) {
                logger.warn("Error while closing closeableHttpClient", ex);
            }
        }

        if (connManager != null) {
            connManager.close();
            connManager = null;
        }

        // Cleared whatever happened above; genson and requestConfig are kept and simply rebuilt by
        // the next initialize.
        initialized = false;
        logger.info("Microsoft OCR Engine shutdown success");
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Checks host and key by posting a request with no image body to the batch endpoint and
     * reading only the status code; nothing is recognized.
     */
    public void authenticate(String host, String key) throws Exception {
        logger.debug(String.format("Microsoft OCR authenticate with host=%s", host));
        sensitiveLogger.debug("with secret key set: " + (key != null && !key.isEmpty()));

        CloseableHttpResponse response = null;
        try {
            if (!initialized) {
                throw new OcrException("Microsoft OCR Engine is not initialized");
            }

            HttpPost request = prepareHttpPost(host, key, uriBaseAsyncBatchAnalyze);

            logger.debug(String.format("Microsoft OCR authenticate will execute with host=%s, endpoint=%s", host, uriBaseAsyncBatchAnalyze));
            response = closeableHttpClient.execute(request);

            int responseStatusCode = response.getStatusLine().getStatusCode();
            // 401 means the key was refused and 404 that host plus path points nowhere; both are
            // reported as access denied.
            if (responseStatusCode == 401 || responseStatusCode == 404) {
                logger.debug(String.format("Microsoft OCR authenticate response is %d (Access denied) for host=%s, endpoint=%s", responseStatusCode, host, uriBaseAsyncBatchAnalyze));
                throw new OcrException("Access denied due to invalid subscription key or wrong API endpoint");
            } else if (responseStatusCode == 400) {
                // 400 is the success case: the credentials passed and the service refused only the
                // missing image body.
                logger.debug(String.format("Microsoft OCR authenticate response is %d for host=%s, endpoint=%s", responseStatusCode, host, uriBaseAsyncBatchAnalyze));
                logger.info(String.format("Microsoft OCR Engine successfully authenticated with host=%s, endpoint=%s", host, uriBaseAsyncBatchAnalyze));
            } else {
                logger.debug(String.format("Microsoft OCR authenticate response is %d (Access denied) for host=%s, endpoint=%s", responseStatusCode, host, uriBaseAsyncBatchAnalyze));
                throw new OcrException("Access denied due to unknown (not expected) response from API endpoint");
            }

        } catch (Exception e) {
            String msg = String.format("Microsoft OCR authentication error -> %s", e.getMessage());
            logger.error(msg, e);
            // The OcrExceptions thrown above are caught here as well, so callers get an
            // authentication error that wraps the original one as its cause.
            throw new OcrException(msg, e);
        } finally {
            // Closing the response returns its pooled connection, on success and on failure alike.
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Encodes the image as PNG in native memory and hands the buffer to the caller, who must free
     * it; intermediate bitmaps are freed here.
     */
    private Freeable<ByteBuffer> prepareImage(NImage nImg) {
        if (!initialized) {
            throw new OcrException("Microsoft OCR Engine is not initialized");
        }
        // The guard collects native bitmaps so finally frees them on every exit; the returned PNG
        // buffer is never added to it and outlives the call.
        Freeable.Guard guard = Freeable.Guard.get();
        try {
            Freeable<Pointer> fiBmpF = guard.add(FreeImageHelper.toFreeable(FreeImageHelper.fromNImage(nImg, false)));
            Pointer fiBmp = fiBmpF.getValue();

            int w = FreeImageHelper.getWidth(fiBmp);
            int h = FreeImageHelper.getHeight(fiBmp);
            if (w < 50 || h < 50) {
                // Bitmaps under 50 pixels on a side are upscaled by the larger of the two ratios,
                // which keeps the aspect ratio and lifts both sides to at least 50; 20 by 100
                // gives ratios 2.5 and 0.5, so it becomes 50 by 250.
                float ratio = Math.max(50F / w, 50F / h);
                fiBmp = FreeImageHelper.rescaleBiLinear(fiBmp, (int) Math.ceil(ratio * w), (int) Math.ceil(ratio * h));
                // The source bitmap stays registered too, so both the original and the rescaled
                // copy are freed.
                guard.add(FreeImageHelper.toFreeable(fiBmp));
            }

            // The source image's dpi is written for both axes of the PNG.
            return FreeImageHelper.saveToByteBufferAsPng(fiBmp, nImg.dpi, nImg.dpi);
        } finally {
            guard.free();
        }
    }

    /**
     * Returns one ExtractionData for the whole image. options must be a MicrosoftOcrConfig;
     * another type fails the cast and comes back as an OcrException. The handwritten path can
     * return null when polling ends without a result.
     */
    public ExtractionData doOCR(NImage nImg, Object options) {
        logger.debug("Microsoft OCR doOCR starting");
        InputStream bi = null;
        Freeable.Guard cleanup = Freeable.Guard.get();

        try {
            MicrosoftOcrConfig settings = (MicrosoftOcrConfig)options;

            if (settings == null || nImg == null) {
                throw new OcrException("Microsoft OCR Engine called with null required params. Aborting.");
            }

            logger.debug(String.format("Microsoft OCR Engine doOCR called with imagePath=%s, host=%s", nImg.toString(), settings.getHost()));

            // Registering the PNG buffer with cleanup keeps its native memory alive until the
            // request has read the stream, then frees it in finally.
            Freeable<ByteBuffer> freeable = cleanup.add(prepareImage(nImg));
            bi = new ByteBufferBackedInputStream(freeable.getValue());

            // Only the Printed mode uses the v3.0 read endpoint; every other mode goes through the
            // v2.1 batch endpoint.
            if (settings.getTextRecognitionMode() == MicrosoftOcrConfig.TextRecognitionMode.Printed){
                return recognizePrintedTextV3(bi, nImg.width, nImg.height, settings.getHost(), settings.getKey());
            }
            else {
                return recognizeHandwrittenText(bi, nImg.width, nImg.height, settings.getHost(), settings.getKey());
            }
        } catch (Exception e) {
            String msg = String.format("Microsoft OCR doOCR error -> %s", e.getMessage());
            logger.error(msg, e);
            // An OcrException passes through unchanged so messages from deeper calls are not
            // wrapped twice; any other exception is wrapped with this message.
            throw e instanceof OcrException ? (OcrException)e : new OcrException(msg, e);
        } finally {
            cleanup.free();
            SafeMethods.close(bi);
        }
    }

    /**
     * Same preparation and routing as doOCR, but returns one OcrWord per recognized word; an empty
     * list when the service gives no result within the retry limit.
     */
    public List<OcrWord> doMultiOCR(NImage nImg, Object options) {
        logger.debug("Microsoft multi-OCR starting");
        InputStream bi = null;
        Freeable.Guard cleanup = Freeable.Guard.get();

        try {
            MicrosoftOcrConfig settings = (MicrosoftOcrConfig)options;

            if (settings == null || nImg == null) {
                throw new OcrException("Microsoft OCR Engine called with null required params. Aborting.");
            }

            logger.debug(String.format("Microsoft OCR Engine doOCR called with imagePath=%s, host=%s", nImg.toString(), settings.getHost()));

            Freeable<ByteBuffer> freeable = cleanup.add(prepareImage(nImg));
            bi = new ByteBufferBackedInputStream(freeable.getValue());

            if (settings.getTextRecognitionMode() == MicrosoftOcrConfig.TextRecognitionMode.Printed){
                return recognizeManyPrintedTextV3(bi, nImg.width, nImg.height, settings.getHost(), settings.getKey());
            }
            else {
                return recognizeManyHandwrittenText(bi, nImg.width, nImg.height, settings.getHost(), settings.getKey());
            }
        } catch (Exception e) {
            String msg = String.format("Microsoft OCR error -> %s", e.getMessage());
            logger.error(msg, e);
            throw e instanceof OcrException ? (OcrException)e : new OcrException(msg, e);
        } finally {
            cleanup.free();
            SafeMethods.close(bi);
        }
    }

    /**
     * Synchronous v2.1 OCR call: posts the PNG stream and expects the full result in the same
     * response.
     */
    private MicrosoftOcrResult makeRecognitionRequest(InputStream bi, String host, String key) throws IOException {
        CloseableHttpResponse response = null;
        try {
            HttpPost request = prepareHttpPost(host, key, uriBaseRecognizePrintedText);

            InputStreamEntity reqEntity = new InputStreamEntity(bi);

            request.setEntity(reqEntity);

            response = closeableHttpClient.execute(request);

            HttpEntity responseEntity = response.getEntity();

            if (responseEntity == null) {
                throw new OcrException("Microsoft OCR recognizePrintedText error. Null responseEntity!");
            }

            // The body is read before the status check so that a non-200 reply's JSON can become
            // the exception message.
            String jsonString = EntityUtils.toString(responseEntity);
            int responseStatusCode = response.getStatusLine().getStatusCode();

            // The reply contains recognized text, so it is logged only at trace level on the
            // sensitive logger, and the string is built only when that level is on.
            if (sensitiveLogger.isTraceEnabled()) {
                sensitiveLogger.trace(String.format("Microsoft OCR recognizePrintedText response is %d for host=%s, endpoint=%s, json=%s", responseStatusCode, host, uriBaseRecognizePrintedText, jsonString));
            }

            if (responseStatusCode != 200) {
                throw new OcrException(String.format("Microsoft OCR recognition request error: %s", jsonString));
            }

            // A body that does not fit MicrosoftOcrResult makes genson throw, which the catch
            // below wraps in OcrException.
            return genson.deserialize(jsonString, MicrosoftOcrResult.class);
        } catch (Exception e) {
            String msg = String.format("Microsoft OCR recognition request error: %s", e.getMessage());
            logger.error(msg, e);
            throw e instanceof OcrException ? (OcrException) e : new OcrException(msg, e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Submits the image to an asynchronous endpoint and polls for its result. Returns the raw JSON
     * of a succeeded operation, or an empty Optional when the retry limit runs out first; throws
     * when the submission is not accepted, the operation URL is missing, the service reports
     * failed, or the thread is interrupted.
     */
    private Optional<String> makeAsyncRecognitionRequest(InputStream bi, String host, String key, String endpoint) throws Exception {
        logger.debug(String.format("Microsoft OCR asyncAnalyze with host=%s", host));

        CloseableHttpResponse response = null;
        CloseableHttpResponse resultResponse = null;

        try {
            HttpPost request = prepareHttpPost(host, key, endpoint);

            InputStreamEntity reqEntity = new InputStreamEntity(bi);

            request.setEntity(reqEntity);

            response = closeableHttpClient.execute(request);

            HttpEntity responseEntity = response.getEntity();

            if (responseEntity == null) {
                throw new OcrException("Microsoft OCR asyncAnalyze error. Null responseEntity!");
            }

            String jsonString = EntityUtils.toString(responseEntity);
            int responseStatusCode = response.getStatusLine().getStatusCode();

            logger.debug(String.format("Microsoft OCR asyncAnalyze response is %d for host=%s, endpoint=%s", responseStatusCode, host, endpoint));

            // Asynchronous submissions are acknowledged with 202 Accepted; any other status, 200
            // included, is treated as an error carrying the body.
            if (responseStatusCode != 202) {
                throw new OcrException(String.format("Microsoft OCR asyncAnalyze error: %s", jsonString));
            }

            // extract operation location from response headers
            String operationLocation = null;
            // The header name is compared case-sensitively, and the first matching header wins.
            Header[] responseHeaders = response.getAllHeaders();
            for (Header header : responseHeaders) {
                if (header.getName().equals(headerOperationLocation)) {
                    operationLocation = header.getValue();
                    break;
                }
            }

            if (operationLocation == null) {
                throw new OcrException("Microsoft OCR asyncAnalyze error. Error retrieving Operation-Location!");
            }

            HttpGet resultRequest = new HttpGet(operationLocation);
            // The polling GET sends only the key header and no body; the same request object is
            // executed on each attempt.
            resultRequest.setHeader(headerSubscriptionKey, key);

            String status = "";
            int retryCount = 0;

            // One matcher is created and reset for each polling body, so the pattern is not
            // matched through a new matcher every time.
            Matcher statusMatcher = statusRegex.matcher("");

            // The status comes from a regex over the raw JSON, not from full deserialization. The
            // service reports lowercase names, so the comparison with the enum name ignores case.
            // A failed status ends polling with an error. Any other value keeps polling until the
            // attempt limit.
            while (!status.equalsIgnoreCase(BatchReadSubmissionState.Succeeded.name())) {
                // Every poll counts, whether or not it brought a usable body, so
                // batchReadRetryAttempts bounds the total number of polling requests.
                retryCount++;

                // release the previous polling response before the next request
                if (resultResponse != null) {
                    resultResponse.close();
                }
                resultResponse = closeableHttpClient.execute(resultRequest);

                HttpEntity resultEntity = resultResponse.getEntity();

                // A missing body or any status other than 200 counts as not ready rather than as
                // an error, so it uses up an attempt and waits.
                if (resultEntity == null || resultResponse.getStatusLine().getStatusCode() != 200) {
                    logger.debug(String.format("Microsoft OCR asyncAnalyze (result) not ready yet. Will wait. Retry=%d of %d", retryCount, batchReadRetryAttempts));
                    try {
                        // The wait grows through integer division: 1 second for attempts 1 to 5, 2
                        // seconds for 6 to 11, 3 seconds for 12 to 15; when every attempt waits,
                        // that sums to 5 + 12 + 12 = 29 seconds before giving up.
                        Thread.currentThread().sleep(1000 + (retryCount / 6 * 1000));
                    } catch (InterruptedException ie) {
                        // The interrupt flag is set again before converting to OcrException, so
                        // code further up can still see the interruption.
                        Thread.currentThread().interrupt();
                        throw new OcrException("Microsoft OCR asyncAnalyze polling interrupted", ie);
                    }
                } else {
                    String resultJsonString = EntityUtils.toString(resultEntity);
                    statusMatcher.reset(resultJsonString);
                    // A body without a status field keeps the previous value, which the loop
                    // treats as not finished.
                    if (statusMatcher.find()) {
                        status = statusMatcher.group(1);
                    }

                    logger.debug(String.format("Microsoft OCR asyncAnalyze (result) status is %s for Operation-Location=%s", status, operationLocation));

                    if (status.equalsIgnoreCase(BatchReadSubmissionState.Succeeded.name())) {
                        sensitiveLogger.debug(String.format("Microsoft OCR asyncAnalyze (result) response is %d for Operation-Location=%s",
                                resultResponse.getStatusLine().getStatusCode(),
                                operationLocation));
                        // The raw JSON is returned because each caller deserializes it into the
                        // DTO type that fits its endpoint.
                        return Optional.of(resultJsonString);
                    } else if (status.equalsIgnoreCase(TextReadSubmissionStateV3.failed.name())) {
                        // failed ends polling at once; other values, such as running or
                        // notStarted, fall through to the wait below.
                        throw new OcrException(String.format("Microsoft OCR asyncAnalyze (result) status is %s for Operation-Location=%s", status, operationLocation));
                    } else {
                        try {
                            logger.debug(String.format("Microsoft OCR asyncAnalyze (result) not ready yet. Will wait. Retry=%d of %d", retryCount, batchReadRetryAttempts));
                            Thread.currentThread().sleep(1000 + (retryCount / 6 * 1000));
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            throw new OcrException("Microsoft OCR asyncAnalyze polling interrupted", ie);
                        }
                    }
                }

                // On the last attempt the status is forced to the loop's exit value, so the loop
                // ends and the method returns an empty Optional instead of throwing.
                if (retryCount == batchReadRetryAttempts) {
                    status = BatchReadSubmissionState.Succeeded.name();
                }
            }
        } catch (Exception e) {
            String msg = String.format("Microsoft OCR asyncAnalyze error: %s", e.getMessage());
            logger.error(msg, e);
            // An OcrException is rethrown as it is; anything else is wrapped with the message
            // above.
            throw e instanceof OcrException ? e : new OcrException(msg, e);
        } finally {
            // Both the submission response and the last polling response are closed on every exit,
            // releasing their pooled connections.
            if (response != null) {
                response.close();
            }
            if (resultResponse != null) {
                resultResponse.close();
            }
        }

        // Reached only when the retry limit ended the loop without a succeeded status.
        return Optional.empty();
    }

    /**
     * Turns a synchronous v2.1 reply into one ExtractionData: the text joins every word of every
     * line in every region with single spaces, the rectangle comes from the first region only, and
     * confidence is fixed at 1.0.
     */
    private ExtractionData recognizePrintedTextV2(InputStream bi, int imgWidth, int imgHeight, String host, String key) throws Exception {
        logger.debug(String.format("Microsoft OCR recognizePrintedText with host=%s", host));

        StringBuilder ocrStrBuilder = new StringBuilder();
        java.awt.geom.Rectangle2D.Double rect = null;

        MicrosoftOcrResult ocrResult = makeRecognitionRequest(bi, host, key);
        // Without regions the result has empty text and a null rectangle.
        if (ocrResult != null && ocrResult.regions != null && ocrResult.regions.size() > 0) {
            String boundingBoxOfRegion = ocrResult.regions.get(0).boundingBox;
            logger.debug("boundingBoxOfRegion is: " + boundingBoxOfRegion);
            if (boundingBoxOfRegion != null && !boundingBoxOfRegion.isEmpty()) {
                // The region box is a pixel "x,y,w,h" string; "100,50,200,40" on a 1000 by 500
                // image gives 0.1, 0.1, 0.2, 0.08. Any other number of parts leaves rect null, and
                // a non-numeric part throws NumberFormatException.
                String[] xywh = boundingBoxOfRegion.split(",");
                if (xywh != null && xywh.length == 4) {
                    rect = new java.awt.geom.Rectangle2D.Double(
                            (double)Integer.parseInt(xywh[0]) / imgWidth,
                            (double)Integer.parseInt(xywh[1]) / imgHeight,
                            (double)Integer.parseInt(xywh[2]) / imgWidth,
                            (double)Integer.parseInt(xywh[3]) / imgHeight);
                }
            }

            // required format:
            // text = line1 + " " + line2 + " " + ....
            for (MicrosoftOcrRegion reg : ocrResult.regions) {
                for (MicrosoftOcrLine line : reg.lines) {
                    StringBuilder lineStrBuilder = new StringBuilder();
                    for (MicrosoftOcrWord word : line.words) {
                        lineStrBuilder.append(word.text);
                        lineStrBuilder.append(" ");
                    }

                    // Trimming drops the trailing space added after the last word of the line
                    // before one space separates it from the next line.
                    ocrStrBuilder.append(lineStrBuilder.toString().trim());
                    ocrStrBuilder.append(" ");
                }
            }
        }

        float confidence = 1.0f;

        ExtractionData eData = new ExtractionData();

        sensitiveLogger.debug(String.format("Microsoft OCR recognizePrintedText returning OCR result=%s, confidence=%s, rectangle=%s",
                ocrStrBuilder.toString().trim(),
                confidence,
                rect));

        eData.setValue(ocrStrBuilder.toString().trim());
        eData.setConfidence(confidence);
        eData.setRect(rect);

        return eData;
    }

    /**
     * Turns the v3.0 read result into one ExtractionData using only the first entry of
     * readResults. An empty Optional or missing readResults returns an ExtractionData whose value,
     * confidence and rect were never set.
     */
    private ExtractionData recognizePrintedTextV3(InputStream bi, int imgWidth, int imgHeight, String host, String key) throws Exception {
        logger.debug(String.format("Microsoft OCR recognizePrintedText with host=%s", host));

        ExtractionData eData = new ExtractionData();

        makeAsyncRecognitionRequest(bi, host, key, uriBaseRecognizePrintedTextV3).ifPresent(
                (String result) -> {
                    MicrosoftOcrResponse response = genson.deserialize(result, MicrosoftOcrResponse.class);
                    if (response.analyzeResult != null && response.analyzeResult.readResults != null && response.analyzeResult.readResults.length > 0){
                        MicrosoftOcrReadResult ocrResult = response.analyzeResult.readResults[0];
                        logger.trace("Recognized OCR results language={}, angle={}, width={}, height={}", ocrResult.language, ocrResult.angle, ocrResult.width, ocrResult.height);
                        logger.trace("Recognized {} lines", ocrResult.lines.length);

                        // Coordinates are later divided by the image's pixel size, so only pixel
                        // units are accepted; the RuntimeException leaves the lambda and doOCR
                        // wraps it in OcrException.
                        if (!"pixel".equalsIgnoreCase(ocrResult.unit) && !"pixels".equalsIgnoreCase(ocrResult.unit)) {
                            throw new RuntimeException(String.format("Unknown image size unit %s. We only support pixels for images.", ocrResult.unit));
                        }

                        // Union of all line boxes; its bounding rectangle becomes the result's
                        // rectangle.
                        Area recognitionArea = new Area();
                        float confidenceAcc = 0;
                        int confidenceCount = 0;
                        StringBuilder lineBuilder = new StringBuilder();
                        for (MicrosoftOcrLineV3 line : ocrResult.lines){
                            logger.trace("Recognized {} words on line", line.words.length);
                            // The text uses each line's own text from the service rather than
                            // rebuilding it from the words.
                            lineBuilder.append(line.text).append(" ");
                            final int[] lineBBOx = line.boundingBox;
                            // A line with fewer than eight box values still adds its text and word
                            // confidences but not its area.
                            if (lineBBOx != null && lineBBOx.length >= 8){
                                recognitionArea.add(new Area(getRect2DFromMsBBox(lineBBOx)));
                            }
                            for (MicrosoftOcrWordV3 msWord : line.words){
                                // The confidence is the mean over all words on the page: 0.9, 0.8
                                // and 1.0 give 0.9; a page without words gives 0.
                                confidenceAcc += msWord.confidence;
                                ++confidenceCount;
                            }
                        }
                        eData.setValue(lineBuilder.toString().trim());
                        eData.setConfidence(confidenceCount > 0 ? confidenceAcc / confidenceCount : 0f);
                        // Normalized by image size; when no line had a usable box the area is
                        // empty and its bounds are all zero.
                        eData.setRect(new Rectangle2D.Double(recognitionArea.getBounds2D().getX() / imgWidth, recognitionArea.getBounds2D().getY() / imgHeight, recognitionArea.getBounds2D().getWidth() / imgWidth, recognitionArea.getBounds2D().getHeight() / imgHeight));

                        sensitiveLogger.debug(String.format("Microsoft OCR recognizePrintedText returning OCR result=%s, confidence=%s, rectangle=%s",
                                eData.getValue(),
                                eData.getConfidence(),
                                eData.getRect()));
                    }
                }
        );

        return eData;
    }

    /**
     * Turns a synchronous v2.1 reply into one OcrWord per word that has a four-part "x,y,w,h"
     * pixel box; other words are dropped and confidence is fixed.
     */
    private List<OcrWord> recognizeManyPrintedTextV2(InputStream bi, int imgWidth, int imgHeight, String host, String key) throws Exception {
        logger.debug(String.format("Microsoft OCR recognizeManyPrintedText with host=%s", host));

        List<OcrWord> recognizedWords = new ArrayList<>();

        MicrosoftOcrResult ocrResult = makeRecognitionRequest(bi, host, key);
        if (ocrResult != null && ocrResult.regions != null && ocrResult.regions.size() > 0) {
            // the word text is set directly on the field via reflection
            Field ocrWordValueField = OcrWord.class.getDeclaredField("word");
            // The field named word is declared on OcrWord and written through reflection, so it
            // must be made accessible first.
            ocrWordValueField.setAccessible(true);

            logger.debug("Recognized {} regions", ocrResult.regions.size());
            for (MicrosoftOcrRegion region : ocrResult.regions){
                logger.trace("Recognized {} lines on region", region.lines.size());
                for (MicrosoftOcrLine line : region.lines){
                    logger.trace("Recognized {} words on region", line.words.size());
                    for (MicrosoftOcrWord msWord : line.words) {
                        String wordBBOx = msWord.boundingBox;

                        if (wordBBOx != null && !wordBBOx.isEmpty()) {
                            String[] xywh = wordBBOx.split(",");
                            if (xywh != null && xywh.length == 4) {
                                OcrWord word = new OcrWord();

                                ocrWordValueField.set(word, msWord.text);
                                // confidence is in the 0..1 scale
                                word.setConfidence(1.0);
                                // The four parts are x, y, width and height in pixels, passed
                                // together with the image size; a non-numeric part throws
                                // NumberFormatException.
                                word.setbBoxPx(imgWidth, imgHeight, Integer.parseInt(xywh[0]), Integer.parseInt(xywh[1]), Integer.parseInt(xywh[2]), Integer.parseInt(xywh[3]));

                                recognizedWords.add(word);
                            }
                        }
                    }
                }
            }
        }

        return recognizedWords;
    }

    /**
     * Turns the v3.0 read result into one OcrWord per word, using only the first entry of
     * readResults; words with fewer than eight box values are skipped.
     */
    private List<OcrWord> recognizeManyPrintedTextV3(InputStream bi, int imgWidth, int imgHeight, String host, String key) throws Exception {
        logger.debug("Microsoft OCR recognizeManyPrintedText with host={}", host);

        List<OcrWord> recognizedWords = new ArrayList<>();

        Optional<String> maybeResult = makeAsyncRecognitionRequest(bi, host, key, uriBaseRecognizePrintedTextV3);
        maybeResult.ifPresent((String result) -> {
            MicrosoftOcrResponse ocrResult = genson.deserialize(result, MicrosoftOcrResponse.class);

            if (ocrResult.analyzeResult != null && ocrResult.analyzeResult.readResults != null && ocrResult.analyzeResult.readResults.length > 0){
                MicrosoftOcrReadResult pageResult = ocrResult.analyzeResult.readResults[0];
                logger.trace("Recognized page language={}, angle={}, width={}, height={}", pageResult.language, pageResult.angle, pageResult.width, pageResult.height);
                logger.trace("Recognized {} lines on page", pageResult.lines.length);
                // Same pixel-unit rule as recognizePrintedTextV3, for the same reason.
                if (!"pixel".equalsIgnoreCase(pageResult.unit) && !"pixels".equalsIgnoreCase(pageResult.unit)){
                    throw new RuntimeException(String.format("Unknown page size unit %s. We only support pixels for images.", pageResult.unit));
                }

                for (MicrosoftOcrLineV3 line : pageResult.lines){
                    logger.trace("Recognized {} words on line", line.words.length);

                    for (MicrosoftOcrWordV3 msWord : line.words) {
                        final int[] wordBBOx = msWord.boundingBox;

                        if (wordBBOx != null && wordBBOx.length >= 8) {
                            // convert 4 pairs of coordinates into x,y,w,h format
                            GeneralPath path = new GeneralPath();
                            // The box lists four corner points, which may form a rotated shape;
                            // the path's bounds give the enclosing axis-aligned box. Corners
                            // (10,20), (60,22), (59,40), (9,38) give x 9, y 20, width 51, height
                            // 20.
                            path.moveTo(wordBBOx[0], wordBBOx[1]);
                            path.lineTo(wordBBOx[2], wordBBOx[3]);
                            path.lineTo(wordBBOx[4], wordBBOx[5]);
                            path.lineTo(wordBBOx[6], wordBBOx[7]);
                            path.closePath();

                            Rectangle2D bbox = path.getBounds2D();

                            OcrWord ocrWord = OcrWord.createOcrWordFromText(msWord.text);
                            // Unlike the v2.1 paths, the service's own per-word confidence is
                            // passed through.
                            ocrWord.setConfidence(msWord.confidence);
                            ocrWord.setbBoxPx(imgWidth, imgHeight, bbox.getX(), bbox.getY(), bbox.getWidth(), bbox.getHeight());
                            recognizedWords.add(ocrWord);
                        }

                    }
                }
            }
        });

        return recognizedWords;
    }

    /**
     * Turns a v2.1 batch result into one ExtractionData, or null when polling produced no result;
     * the rectangle is the normalized union of line boxes and confidence is 1.0 or 0.0.
     */
    private ExtractionData recognizeHandwrittenText(InputStream bi, int imgWidth, int imgHeight, String host, String key) throws Exception {

        Optional<String> maybeResult = makeAsyncRecognitionRequest(bi, host, key, uriBaseAsyncBatchAnalyze);

        ExtractionData eData = null;

        if (maybeResult.isPresent()) {
            MicrosoftBatchReadResult batchReadResult = genson.deserialize(maybeResult.get(), MicrosoftBatchReadResult.class);

            StringBuilder ocrStrBuilder = new StringBuilder();

            boolean isConfidenceHigh = true; // if at least one token has low confidence => set this to false

            java.awt.geom.Rectangle2D.Double rect = null;

            // With no recognition results the text stays empty and rect null, but an
            // ExtractionData is still returned.
            if (batchReadResult.recognitionResults != null && batchReadResult.recognitionResults.size() > 0) {
                Area area = new Area();
                for (MicrosoftBatchReadRecognition rec : batchReadResult.recognitionResults) {
                    for (MicrosoftBatchReadLine line : rec.lines) {
                        // A line box is read as four corner points; a line without a box adds its
                        // text but no area.
                        if (line.boundingBox != null) {
                            GeneralPath path = new GeneralPath();
                            path.moveTo(line.boundingBox.get(0), line.boundingBox.get(1));
                            path.lineTo(line.boundingBox.get(2), line.boundingBox.get(3));
                            path.lineTo(line.boundingBox.get(4), line.boundingBox.get(5));
                            path.lineTo(line.boundingBox.get(6), line.boundingBox.get(7));
                            path.closePath();

                            area.add(new Area(path));
                        }

                        StringBuilder lineStrBuilder = new StringBuilder();
                        for (MicrosoftBatchReadWord word : line.words) {
                            lineStrBuilder.append(word.text);
                            lineStrBuilder.append(" ");

                            // a non-empty word confidence marks a low-confidence word
                            if (word.confidence != null && !word.confidence.isEmpty()) {
                                isConfidenceHigh = false;
                            }
                        }

                        ocrStrBuilder.append(lineStrBuilder.toString().trim());
                        ocrStrBuilder.append(" ");
                    }
                }
                // rectangle relative to the image size
                rect = new Rectangle2D.Double(area.getBounds2D().getX() / imgWidth, area.getBounds2D().getY() / imgHeight, area.getBounds2D().getWidth() / imgWidth, area.getBounds2D().getHeight() / imgHeight);
            }

            // Binary confidence: a single word with a confidence value drops the whole result to
            // 0.0.
            float confidence = isConfidenceHigh ? 1.0f : 0.0f;

            eData = new ExtractionData();

            sensitiveLogger.debug(String.format("Microsoft OCR recognizePrintedText returning OCR result=%s, confidence=%s, rectangle=%s",
                    ocrStrBuilder.toString().trim(),
                    confidence,
                    rect));

            eData.setValue(ocrStrBuilder.toString().trim());
            eData.setConfidence(confidence);
            eData.setRect(rect);
        }

        return eData;
    }

    /**
     * Turns a v2.1 batch result into one OcrWord per word; an empty list when polling produced no
     * result or no recognition results.
     */
    private List<OcrWord> recognizeManyHandwrittenText(InputStream bi, int imgWidth, int imgHeight, String host, String key) throws Exception {

        List<OcrWord> recognizedWords = new ArrayList<>();

        Optional<String> maybeResult = makeAsyncRecognitionRequest(bi, host, key, uriBaseAsyncBatchAnalyze);

        if (maybeResult.isPresent()) {
            MicrosoftBatchReadResult batchReadResult = genson.deserialize(maybeResult.get(), MicrosoftBatchReadResult.class);

            if (batchReadResult.recognitionResults != null && batchReadResult.recognitionResults.size() > 0) {

                // the word text is set directly on the field via reflection
                Field ocrWordValueField = OcrWord.class.getDeclaredField("word");
                // The field named word is declared on OcrWord and written through reflection, so
                // it must be made accessible first.
                ocrWordValueField.setAccessible(true);

                for (MicrosoftBatchReadRecognition rec : batchReadResult.recognitionResults) {
                    for (MicrosoftBatchReadLine line : rec.lines) {
                        logger.trace("Recognized {} words on region", line.words.size());
                        for (MicrosoftBatchReadWord msWord : line.words){
                            List<Integer> wordBBoxPts = msWord.boundingBox;

                            // Words with fewer than eight box values are dropped; the four corner
                            // points are reduced to their axis-aligned bounds as in the other
                            // paths.
                            if (wordBBoxPts != null && wordBBoxPts.size() >= 8) {
                                GeneralPath path = new GeneralPath();
                                path.moveTo(wordBBoxPts.get(0), wordBBoxPts.get(1));
                                path.lineTo(wordBBoxPts.get(2), wordBBoxPts.get(3));
                                path.lineTo(wordBBoxPts.get(4), wordBBoxPts.get(5));
                                path.lineTo(wordBBoxPts.get(6), wordBBoxPts.get(7));
                                path.closePath();

                                Rectangle2D absWordBounds = path.getBounds2D();

                                OcrWord word = new OcrWord();

                                // Confidence below becomes 1.0 when the word has no confidence
                                // string and 0.0 when it has one, the same binary rule as
                                // recognizeHandwrittenText.
                                ocrWordValueField.set(word, msWord.text);
                                // confidence is in the 0..1 scale
                                word.setConfidence(StringUtils.nullOrEmpty(msWord.confidence) ? 1.0 : 0.0);
                                word.setbBoxPx(imgWidth, imgHeight, absWordBounds.getX(), absWordBounds.getY(), absWordBounds.getWidth(), absWordBounds.getHeight());
                                recognizedWords.add(word);
                            }
                        }
                    }
                }
            }
        }
        return recognizedWords;
    }

    /**
     * The URI is the host string followed by the endpoint path, so the host should hold scheme and
     * authority without a trailing slash, which would double the slash. detectOrientation=false is
     * added for every endpoint, the asynchronous ones included.
     */
    private HttpPost prepareHttpPost(String host, String key, String endpoint) throws URISyntaxException {
        URIBuilder builder = new URIBuilder(host + endpoint); // setParameter replaces a parameter of the same name already present in the URL
        builder.setParameter("detectOrientation", "false");

        URI uri = builder.build();
        HttpPost request = new HttpPost(uri);

        // The body is the raw PNG stream from InputStreamEntity, hence the octet-stream type.
        request.setHeader("Content-Type", "application/octet-stream");
        request.setHeader(headerSubscriptionKey, key);

        return request;
    }

    /**
     * Turns a normalized rectangle back into pixels by multiplying with the image size and
     * truncating; (0.1, 0.1, 0.2, 0.08) on a 1000 by 500 image gives 100, 50, 200, 40.
     */
    private static java.awt.Rectangle getAbsoluteRectangle(java.awt.geom.Rectangle2D.Double zone, int width, int height) {
        return new java.awt.Rectangle((int) (zone.getX() * width), (int) (zone.getY() * height), (int) (zone.getWidth() * width), (int) (zone.getHeight() * height));
    }

    /**
     * Needs at least eight values, which callers check first; only the first eight are read as
     * four corner points, and the result is their axis-aligned bounds.
     */
    private Rectangle2D getRect2DFromMsBBox(final int[] bboxPointCoordinates){
        // convert 4 pairs of coordinates into x,y,w,h format
        GeneralPath path = new GeneralPath();
        path.moveTo(bboxPointCoordinates[0], bboxPointCoordinates[1]);
        path.lineTo(bboxPointCoordinates[2], bboxPointCoordinates[3]);
        path.lineTo(bboxPointCoordinates[4], bboxPointCoordinates[5]);
        path.lineTo(bboxPointCoordinates[6], bboxPointCoordinates[7]);
        path.closePath();

        return path.getBounds2D();
    }

    /**
     * The polling loop compares the service's lowercase status with Succeeded ignoring case, and
     * forces the same name at the retry limit to end the loop.
     */
    public static enum BatchReadSubmissionState {Running, Succeeded };
}
