/*
 * Runs text recognition on in-memory images through the Amazon Textract DetectDocumentText API. A
 * shared pair of static clients is built from an access key, secret key and region. That happens
 * eagerly in authenticate, or lazily on the first doOCR or doMultiOCR call while the initialized
 * flag is still false. doOCR joins the LINE blocks into one string with an average confidence and
 * the enclosing rectangle of their boxes. doMultiOCR returns one word per WORD block with its own
 * box. Both encode the image as PNG bytes via FreeImage and release the native buffers through a
 * Freeable guard in their finally blocks.
 */
package daltetec.amazon;

import com.amazonaws.AmazonWebServiceClient;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.ClientConfigurationFactory;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.textract.AmazonTextract;
import com.amazonaws.services.textract.AmazonTextractAsyncClientBuilder;
import com.amazonaws.services.textract.AmazonTextractClientBuilder;
import com.amazonaws.services.textract.model.AmazonTextractException;
import com.amazonaws.services.textract.model.Block;
import com.amazonaws.services.textract.model.BlockType;
import com.amazonaws.services.textract.model.BoundingBox;
import com.amazonaws.services.textract.model.DetectDocumentTextRequest;
import com.amazonaws.services.textract.model.DetectDocumentTextResult;
import com.amazonaws.services.textract.model.Document;
import com.amazonaws.services.textract.model.InvalidParameterException;
import com.miriria.tc.model.object.AmazonOcrConfig;
import com.sun.jna.Pointer;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.ExtractionData;

import daltetec.freeimage.FreeImageHelper;
import daltetec.graphics.Freeable;
import daltetec.graphics.NImage;
import daltetec.model.ocr.OcrWord;
import daltetec.ocr.OcrException;
import daltetec.util.SafeMethods;
import daltetec.util.SensitiveLogger;

/**
 * Instances keep no state of their own: the clients and the initialized flag are static, so every
 * instance shares them, and authenticating with new keys on one instance changes the client all
 * others use.
 */
public class AmazonTextractEngine {

    private static final Logger logger = LogManager.getLogger(AmazonTextractEngine.class);
    /**
     * Uses the logger named after SensitiveLogger, so recognized text and secret-related messages
     * go to a logger that can be configured apart from the class logger.
     */
    private static final Logger sensitiveLogger = LogManager.getLogger(SensitiveLogger.class);

    /**
     * Timeouts are in milliseconds (10 s connect, 60 s per request, 120 s socket) and are applied
     * to both the sync and async clients.
     */
    private static final ClientConfiguration clientConfiguration = new ClientConfigurationFactory()
                                                                   .getConfig()
                                                                   .withConnectionTimeout(10000)
                                                                   .withRequestTimeout(60000)
                                                                   .withSocketTimeout(120000);

    /**
     * Once set to true this flag is never reset here, so after the first successful build later
     * OCR calls skip initialize even if their settings carry different keys.
     */
    private static boolean initialized = false;
    private static AmazonTextract textractClientSync;
    /**
     * Built and replaced together with the sync client; the requests in this class go through
     * textractClientSync.
     */
    private static AmazonTextract textractClientAsync;

    /**
     * Rebuilds the clients only when no sync client exists yet or when alwaysUpdateCredentials
     * forces it. The config must be non-null with non-empty key, secret and region; a null getter
     * value would throw a NullPointerException on isEmpty. With incomplete settings it throws only
     * in forced mode; otherwise it returns silently and leaves the clients unchanged, possibly
     * still null.
     */
    private void initialize(AmazonOcrConfig config, boolean alwaysUpdateCredentials) {
        // Check if client is not already initialized
        if (textractClientSync == null || alwaysUpdateCredentials) {
            // Build a new textract client if the required config or credentials are available
            if (config != null && !config.getAccessKeyId().isEmpty() && !config.getSecretKey().isEmpty() &&
                !config.getRegion().isEmpty()) {
                BasicAWSCredentials creds = new BasicAWSCredentials(config.getAccessKeyId(),
                                                                    config.getSecretKey());
                // The previous async client is kept so it can be shut down once its replacement is
                // assigned.
                AmazonTextract oldClientAsync = textractClientAsync;

                textractClientSync = AmazonTextractClientBuilder.standard()
                                    .withClientConfiguration(clientConfiguration)
                                    .withCredentials(new AWSStaticCredentialsProvider(creds))
                                    .withRegion(config.getRegion())
                                    .build();

                textractClientAsync = AmazonTextractAsyncClientBuilder.standard()
                        .withClientConfiguration(clientConfiguration)
                        .withCredentials(new AWSStaticCredentialsProvider(creds))
                        .withRegion(config.getRegion())
                        .build();

                // Shutdown happens after the new clients are in place, so the static field never
                // points at a closed client.
                if (oldClientAsync != null) {
                    oldClientAsync.shutdown();
                }

                // Set the initialized flag to true
                initialized = true;

                logger.info("Amazon Textract Engine initialized success");
            }
            else if (alwaysUpdateCredentials) {
                // Reached only from authenticate, which catches this and wraps it again with the
                // initialization message.
                throw new OcrException("Amazon Textract Engine settings are incomplete (access key, secret key or region missing)");
            }
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Checks credentials with a real call: the clients are rebuilt in forced mode and then sent an
     * empty request. An InvalidParameterException means the service got past authentication and
     * rejected only the missing document, so it counts as success. Any other
     * AmazonTextractException becomes an OcrException with the endpoint and error code. Exceptions
     * outside that type propagate unchanged.
     */
    public void authenticate(AmazonOcrConfig settings) {
        logger.trace(String.format("Amazon Textract authenticate with accessKeyId=%s, region=%s",
                settings.getAccessKeyId(), settings.getRegion()));
        sensitiveLogger.trace("with secret key [hidden]");
        try {
            initialize(settings, true);
        }
        catch (Exception e) {
            String msg = String.format("Amazon Textract Engine could not be initialized with error -> %s", e.getMessage());
            logger.error(msg, e);
            throw new OcrException(msg, e);
        }

        // Fallback endpoint built from the region, e.g. region "eu-west-1" gives
        // "textract.eu-west-1.amazonaws.com"; it is used in the error message when reflection
        // cannot read the client's real endpoint.
        String endpoint = "textract." + settings.getRegion() + ".amazonaws.com";

        // Build a test request
        DetectDocumentTextRequest request = new DetectDocumentTextRequest();
        // Send request - this will fail if authentication fails
        try {
            try {
                // Reads the protected endpoint field of AmazonWebServiceClient from the sync
                // client by reflection, so the failure message shows the URI the client actually
                // used.
                Field field = AmazonWebServiceClient.class.getDeclaredField("endpoint");
                field.setAccessible(true);
                endpoint = field.get(textractClientSync).toString();
            }
            catch (NoSuchFieldException | IllegalAccessException e) {
                // field endpoint not found (maybe AWS sdk is updated and field does no longer exist)
                // ignore error and use value 'endpoint' previously set
                logger.warn("Amazone Textract client field 'endpoint' is no longer present!");
            }

            // No document bytes are set, so with valid credentials the service is expected to
            // answer with a validation error rather than a result.
            textractClientSync.detectDocumentText(request);
        }
        catch (AmazonTextractException e) {
            // we don't prepare or send document bytes - so validation error means that authentication is successful
            if (e instanceof InvalidParameterException) {
                logger.debug(String.format("Amazon Textract authenticate code is %s (considered valid authentication code) " +
                        "for accessKeyId=%s, region=%s", e.getErrorCode(),
                        settings.getAccessKeyId(), settings.getRegion()));

                logger.info(String.format("Amazon Textract Engine successfully authenticated with accessKeyId=%s, region=%s",
                        settings.getAccessKeyId(), settings.getRegion()));
                sensitiveLogger.trace("with secret key [hidden]");
            }
            else {
                logger.debug(String.format("Amazon Textract authenticate error code is %s for accessKeyId=%s, region=%s",
                        e.getErrorCode(), settings.getAccessKeyId(), settings.getRegion()));
                sensitiveLogger.trace("with secret key [hidden]");

                throw new OcrException(String.format("Amazon Textract Engine authentication failure\nService Endpoint: %s\nError: %s", endpoint, e.getErrorCode()),
                        e);
            }
        }
    }

    /**
     * Returns the whole page text as one value: LINE block texts are joined with spaces and their
     * confidences averaged. The line boxes are merged into one rectangle in the page-relative
     * coordinates Textract returns. Every failure, including OcrExceptions raised inside, is
     * wrapped in a new OcrException.
     */
    public ExtractionData doOCR(NImage nImg, Object options) {
        logger.debug("Amazon Textract doOCR starting");
        ExtractionData eData = null;

        // use cleanup to free converted pointers
        Freeable.Guard cleanup = Freeable.Guard.get();

        try {
            // A non-null options object of another type throws ClassCastException here, which the
            // outer catch turns into an OcrException; null passes the cast.
            AmazonOcrConfig settings = (AmazonOcrConfig) options;

            // Check if Amazon client is configured
            if (!initialized) {
                // Runs before the null check below, so with null settings initialize does nothing
                // and the check then rejects the call. With incomplete settings and no client yet,
                // textractClientSync stays null and the request fails with a NullPointerException
                // that is wrapped below.
                try {
                    initialize(settings, false);
                }
                catch (Exception e) {
                    String msg = String.format("Amazon Textract Engine could not be initialized with error -> %s", e.getMessage());
                    logger.error(msg, e);
                    throw new OcrException(msg, e);
                }
            }

            // Check if called with undefined required params
            if (settings == null || nImg == null|| settings == null) {
                // This exception is caught by the method's own catch block and wrapped in a second
                // OcrException.
                throw new OcrException("Amazon Textract Engine called with null required params. Abort!");
            }

            logger.debug(String.format("Amazon Textract Engine doOCR called with image=%s, region=%s",
                    nImg.toString(), settings.getRegion()));

            // Use freeable to convert NImage to Pointer that is automatically freed
            Freeable<Pointer> pointer = cleanup.add(FreeImageHelper.toFreeable(FreeImageHelper.fromNImage(nImg)));

            // Use freeable to convert Pointer to ByteBuffer that is automatically freed
            Freeable<ByteBuffer> freeable = cleanup.add(FreeImageHelper.saveToByteBufferAsPng(
                    pointer.getValue(), nImg.dpi, nImg.dpi));

            // Build the textract request
            DetectDocumentTextRequest request = new DetectDocumentTextRequest()
                    .withDocument(
                            new Document()
                                    .withBytes(freeable.getValue()));

            // Recognize document text using the image bytes
            DetectDocumentTextResult result = textractClientSync.detectDocumentText(request);

            // Building ocr string, boundingbox and total confidence
            StringBuilder ocrStrBuilder = new StringBuilder();
            // Sum of Textract line confidences on their 0-100 scale; divided by the line count and
            // by 100 after the loop.
            float ocrTotalConfidence = 0f;
            int lines = 0;
            Rectangle2D.Double rect = null;
            Area area = new Area();

            // Only LINE blocks contribute; PAGE and WORD blocks in the same result are ignored
            // here.
            for (Block block : result.getBlocks()) {
                if (block.getBlockType().equalsIgnoreCase(BlockType.LINE.name())) {
                    if (sensitiveLogger.isTraceEnabled()) {
                        sensitiveLogger.trace("Block text -> {}", block.getText());
                    }
                    ocrStrBuilder.append(block.getText());
                    ocrStrBuilder.append(" ");
                    // Counted even for lines without geometry, so text and confidence can include
                    // lines that add nothing to the rectangle.
                    ocrTotalConfidence += block.getConfidence();

                    if (block.getGeometry() != null && block.getGeometry().getBoundingBox() != null) {
                        BoundingBox bb = block.getGeometry().getBoundingBox();

                        // Calculating area, limiting the position of Rectangles to >= 0 and the size to <= 1

                        double top     = (bb.getTop().floatValue() >= 0f) ? bb.getTop().floatValue() : 0;
                        // Clamping is per value only: a negative left becomes 0 and a width above
                        // 1 becomes 1, but left plus width is not limited, so e.g. left 0.3 and
                        // width 0.9 still reach 1.2.
                        double left    = (bb.getLeft().floatValue() >= 0f) ? bb.getLeft().floatValue() : 0;
                        double width   = bb.getWidth().floatValue() <= 1f ? bb.getWidth().floatValue() : 1;
                        double height  = bb.getHeight().floatValue() <= 1f ? bb.getHeight().floatValue() : 1;

                        Shape shape =  new Rectangle2D.Double(left, top, width, height);

                        // The union of all line boxes builds up here; only its overall bounds are
                        // used afterwards.
                        area.add(new Area(shape));
                    }

                    lines++;
                }
            }

            // The bounds of the union give the smallest rectangle enclosing every line box; rect
            // stays null when no line had a bounding box.
            if (!area.isEmpty()) {
                rect = new Rectangle2D.Double(area.getBounds2D().getX(),
                        area.getBounds2D().getY(),
                        area.getBounds2D().getWidth(),
                        area.getBounds2D().getHeight());
            }

            eData = new ExtractionData();

            // Example: two lines with confidences 90 and 80 give (170 / 2) / 100 = 0.85. With no
            // LINE blocks this is float 0/0, which yields NaN rather than throwing.
            float ocrAvgConfidence = (ocrTotalConfidence / lines) / 100f;
            sensitiveLogger.debug(String.format("Amazon Textract recognition returning OCR result=%s, confidence=%s, rectangle=%s",
                    ocrStrBuilder.toString().trim(), ocrAvgConfidence, rect));

            // trim removes the separator space appended after the last line.
            eData.setValue(ocrStrBuilder.toString().trim());
            eData.setConfidence(ocrAvgConfidence);
            eData.setRect(rect);
        }
        catch (Exception e) {
            // OcrExceptions thrown above are wrapped again here, so callers can see a nested
            // OcrException as the cause.
            String msg = String.format("Amazon Textract doOCR error -> %s", e.getMessage());
            logger.error(msg, e);
            throw new OcrException(msg, e);
        }
        finally {
            // clean up converted pointers
            cleanup.free();
        }

        // Non-null on every normal return, since each failure path throws.
        return eData;
    }

    /**
     * Returns one OcrWord per WORD block that has a bounding box, with confidence scaled to 0-1
     * and the box in page-relative coordinates. Unlike doOCR, it checks for null before
     * initializing, writes the PNG with 0.0 resolution values, and rethrows OcrExceptions
     * unchanged.
     */
    public List<OcrWord> doMultiOCR(NImage nImg, Object options) {

        logger.debug("Amazon multi-OCR starting");

        InputStream bi = null;

        // use cleanup to free converted pointers
        Freeable.Guard cleanup = Freeable.Guard.get();

        try {

            AmazonOcrConfig settings = (AmazonOcrConfig) options;

            // Check if called with undefined required params
            if (settings == null || nImg == null) {
                // Because settings is checked first, initialize below is always called with a
                // non-null config.
                throw new OcrException("Amazon multi-OCR Engine called with null required params. Abort!");
            }

            logger.debug(String.format("Amazon multi-OCR Engine doOCR called with image=%s, region=%s",
                    nImg.toString(), settings.getRegion()));

            // Check if Amazon client is configured
            if (!initialized) {
                try {
                    initialize(settings, false);
                }
                catch (Exception e) {
                    String msg = String.format("Amazon multi-OCR Engine could not be initialized with error -> %s", e.getMessage());
                    logger.error(msg, e);
                    throw new OcrException(msg, e);
                }
            }

            // Use freeable to convert NImage to Pointer that is automatically freed
            Freeable<Pointer> pointer = cleanup.add(FreeImageHelper.toFreeable(FreeImageHelper.fromNImage(nImg)));

            // Use freeable to convert Pointer to ByteBuffer that is automatically freed
            Freeable<ByteBuffer> freeable = cleanup.add(FreeImageHelper.saveToByteBufferAsPng(
                    pointer.getValue(), 0.0, 0.0));

            // Build the textract request sending the image as a byte buffer directly
            DetectDocumentTextRequest request = new DetectDocumentTextRequest()
                    .withDocument(
                            new Document()
                                    .withBytes(freeable.getValue()));

            // Recognize document text using uploaded image
            logger.debug("Sending recognition request to Textract");
            // Only the sync client is used; the call blocks until Textract answers or a configured
            // timeout expires.
            DetectDocumentTextResult result = textractClientSync.detectDocumentText(request);
            logger.debug("Recognition request successful");

            // Iterating Result to gather information of words
            List<OcrWord> recognizedWords = new ArrayList<>();
            // The trace logging covers every block type, while only WORD blocks are turned into
            // results.
            for (Block block : result.getBlocks()) {
                if (sensitiveLogger.isTraceEnabled()) {
                    sensitiveLogger.trace("Block text -> {}", block.getText());
                }
                // Words without geometry or a bounding box are dropped, so the result can hold
                // fewer entries than the WORD blocks returned.
                if (BlockType.WORD.name().equalsIgnoreCase(block.getBlockType()) && block.getGeometry() != null && block.getGeometry().getBoundingBox() != null) {
                    block.getText();

                    OcrWord word = OcrWord.createOcrWordFromText(block.getText());
                    // getConfidence returns a Float on the 0-100 scale; unboxing makes this a
                    // float division, e.g. 95.5 becomes 0.955.
                    word.setConfidence(block.getConfidence()/100);
                    BoundingBox bb = block.getGeometry().getBoundingBox();

                    // Limiting the position of Rectangles to >= 0 and the size to <= 1
                    double top     = (bb.getTop().floatValue() >= 0f) ? bb.getTop().floatValue() : 0;
                    double left    = (bb.getLeft().floatValue() >= 0f) ? bb.getLeft().floatValue() : 0;
                    double width   = bb.getWidth().floatValue() <= 1f ? bb.getWidth().floatValue() : 1;
                    double height  = bb.getHeight().floatValue() <= 1f ? bb.getHeight().floatValue() : 1;
                    // Same per-value clamping as in doOCR: negative top or left become 0 and width
                    // or height above 1 become 1, without limiting their sum.
                    word.setbBox(new Rectangle2D.Double(left, top, width, height));
                    recognizedWords.add(word);
                }
            }
            return recognizedWords;
        }
        catch(Exception e) {
            String msg = String.format("Amazon Textract multi-OCR error -> %s", e.getMessage());
            logger.error(msg, e);
            // An OcrException, such as the null-parameter or initialization ones above, is passed
            // on as is so its message is not nested; anything else is wrapped.
            throw !(e instanceof OcrException) ? new OcrException(msg, e) : (OcrException) e;
        }
        finally {
            // clean up converted pointers
            cleanup.free();
            SafeMethods.close(bi);
        }
    }
}
