/*
 * Sends an image to the Google Cloud Vision annotate endpoint and turns the JSON answer into
 * either one text value (doOCR) or a list of positioned words (doMultiOCR). Both go through
 * recognize, which encodes the image as base64 PNG, and annotate, which posts the JSON with the
 * key headers and parses the reply into plain maps and lists. Nested fields are read with list, so
 * any absent level yields an empty list rather than an error. One HTTP client is shared by every
 * call of an instance until shutdown closes it.
 */
package daltetec.google;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.owlike.genson.Genson;

import scanclient.model.ExtractionData;

import daltetec.freeimage.FreeImageHelper;
import daltetec.graphics.Freeable;
import daltetec.graphics.NImage;
import daltetec.model.ocr.OcrWord;
import daltetec.ocr.OcrException;
import daltetec.util.SafeMethods;

/**
 * OCR by the Google Cloud Vision API (document text detection) over its REST interface: the image
 * goes as PNG, the words come back with their boxes. The address of the service is the system
 * property {@value #URL_PROPERTY}, by default Google's.
 */
public class GoogleOcrEngine {

    /**
     * Read on every request in annotate, so setting the property takes effect on the next call
     * without a new engine.
     */
    public static final String URL_PROPERTY = "google.vision.url";
    private static final String DEFAULT_URL = "https://vision.googleapis.com/v1/images:annotate";
    private static final Logger logger = LogManager.getLogger(GoogleOcrEngine.class);
    /**
     * Serializes the request maps and deserializes the reply into untyped Maps and Lists, which is
     * why fields below are read with instanceof checks.
     */
    private static final Genson genson = new Genson();

    /**
     * Shared by all requests of this engine; after shutdown closes it, further requests fail.
     */
    private CloseableHttpClient client = HttpClients.createDefault();

    /** Checks the account with an empty request; fails when the service refuses it. */
    public void authenticate(String projectId, String apiKey) throws IOException {
        // The empty requests list carries no image, so only annotate's status check matters: a
        // non-200 reply throws OcrException.
        annotate(new GoogleOcrConfig(projectId, apiKey), Collections.singletonMap("requests", Collections.emptyList()));
    }

    /** The text of the whole image, with the mean confidence of its pages. */
    public ExtractionData doOCR(NImage nImg, Object options) throws IOException {
        // The options must be a GoogleOcrConfig; null reaches recognize and throws OcrException,
        // another type throws ClassCastException here.
        Map<String, Object> annotation = recognize(nImg, (GoogleOcrConfig) options);
        ExtractionData eData = new ExtractionData();
        Object text = annotation.get("text");
        // An empty annotation (no text found) has no text field and gives an empty value.
        eData.setValue(text == null ? "" : text.toString().trim());
        double sum = 0;
        int n = 0;
        // Only pages with a numeric confidence count; e.g. pages at 0.9 and 0.7 plus one without
        // confidence give 0.8, not 0.533.
        for (Map<String, Object> page : list(annotation, "pages")) {
            if (page.get("confidence") instanceof Number) {
                sum += ((Number) page.get("confidence")).doubleValue();
                n++;
            }
        }
        // With no counted page the confidence is 0 rather than the NaN that 0/0 would give.
        eData.setConfidence(n == 0 ? 0f : (float) (sum / n));
        return eData;
    }

    /** The words of the image with their boxes (relative to the image) and confidences. */
    public List<OcrWord> doMultiOCR(NImage nImg, Object options) throws IOException {
        Map<String, Object> annotation = recognize(nImg, (GoogleOcrConfig) options);
        List<OcrWord> words = new ArrayList<>();
        // Walks pages, blocks, paragraphs and words; a missing level contributes nothing, so an
        // empty annotation gives an empty list.
        for (Map<String, Object> page : list(annotation, "pages"))
            for (Map<String, Object> block : list(page, "blocks"))
                for (Map<String, Object> paragraph : list(block, "paragraphs"))
                    for (Map<String, Object> word : list(paragraph, "words")) {
                        // A word's text is the concatenation of its symbols' texts, in the reply's
                        // order.
                        StringBuilder text = new StringBuilder();
                        for (Map<String, Object> symbol : list(word, "symbols"))
                            text.append(symbol.get("text"));
                        OcrWord ocrWord = OcrWord.createOcrWordFromText(text.toString());
                        // Confidence is set only when the reply carries a number; otherwise
                        // OcrWord keeps whatever it starts with.
                        if (word.get("confidence") instanceof Number)
                            ocrWord.setConfidence(((Number) word.get("confidence")).doubleValue());
                        Rectangle2D box = bounds(word);
                        // The pixel box goes to OcrWord together with the image's width and
                        // height.
                        ocrWord.setbBoxPx(nImg.width, nImg.height, box.getX(), box.getY(), box.getWidth(), box.getHeight());
                        words.add(ocrWord);
                    }
        return words;
    }

    /**
     * Closes the shared client; the engine can't send requests afterwards.
     */
    public void shutdown() {
        SafeMethods.close(client);
    }

    private Map<String, Object> recognize(NImage nImg, GoogleOcrConfig config) throws IOException {
        // Checked before any native memory is allocated, so this failure leaks nothing.
        if (config == null || nImg == null)
            throw new OcrException("Google OCR called without image or settings");
        byte[] png;
        // The guard holds both the FreeImage bitmap and the PNG buffer and frees both in the
        // finally, even when conversion fails.
        Freeable.Guard guard = Freeable.Guard.get();
        try {
            Freeable<ByteBuffer> buffer = guard.add(FreeImageHelper.saveToByteBufferAsPng(
                    guard.add(FreeImageHelper.toFreeable(FreeImageHelper.fromNImage(nImg, false))).getValue(), nImg.dpi, nImg.dpi));
            ByteBuffer bb = buffer.getValue();
            // The bytes are copied into a Java array because the buffer's memory is released by
            // guard.free below.
            png = new byte[bb.remaining()];
            bb.get(png);
        } finally {
            guard.free();
        }
        Map<String, Object> request = Map.of(
                "image", Map.of("content", Base64.getEncoder().encodeToString(png)),
                "features", List.of(Map.of("type", "DOCUMENT_TEXT_DETECTION")));
        // One request is sent, so only the first response is read; a reply with no responses
        // becomes an empty map, which has neither error nor annotation.
        Map<String, Object> response = list(annotate(config, Map.of("requests", List.of(request))), "responses").stream()
                .findFirst().orElse(Collections.emptyMap());
        // A per-image error can arrive inside an HTTP 200 reply, so it is checked apart from the
        // status check in annotate.
        if (response.get("error") != null)
            throw new OcrException("Google OCR error: " + response.get("error"));
        @SuppressWarnings("unchecked")
        Map<String, Object> annotation = (Map<String, Object>) response.get("fullTextAnnotation");
        // No fullTextAnnotation, as for an image without text, gives an empty map, so callers
        // produce empty text or no words.
        return annotation == null ? Collections.emptyMap() : annotation;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> annotate(GoogleOcrConfig config, Map<String, Object> body) throws IOException {
        HttpPost post = new HttpPost(System.getProperty(URL_PROPERTY, DEFAULT_URL));
        post.setHeader("x-goog-api-key", config.getApiKey());
        // The project header is sent only for a non-empty project id; the key header always is.
        if (config.getProjectId() != null && !config.getProjectId().isEmpty())
            post.setHeader("x-goog-user-project", config.getProjectId());
        post.setEntity(new StringEntity(genson.serialize(body), ContentType.APPLICATION_JSON));
        // try-with-resources closes the response, releasing its connection back to the shared
        // client.
        try (CloseableHttpResponse response = client.execute(post)) {
            // The body is read before the status check so a refusal's text goes into the exception
            // message.
            String text = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            if (response.getStatusLine().getStatusCode() != 200) {
                logger.error("Google OCR request refused: {}", response.getStatusLine());
                throw new OcrException("Google OCR request refused: " + response.getStatusLine() + " " + text);
            }
            return genson.deserialize(text, Map.class);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> map, String key) {
        Object value = map.get(key);
        // Absent, null or non-list values all give an empty list; the elements are assumed to be
        // JSON objects.
        return value instanceof List ? (List<Map<String, Object>>) value : Collections.emptyList();
    }

    /**
     * Smallest rectangle holding all vertices: the first vertex starts a zero-size rectangle and
     * each further one grows it, e.g. (10,20),(50,20),(50,40),(10,40) give x 10, y 20, width 40,
     * height 20. A vertex without a numeric x or y takes 0 there; no vertices give an empty
     * rectangle at 0,0.
     */
    private static Rectangle2D bounds(Map<String, Object> element) {
        Object box = element.get("boundingBox");
        Rectangle2D.Double r = null;
        if (box instanceof Map)
            for (Map<String, Object> v : list((Map<String, Object>) box, "vertices")) {
                double x = v.get("x") instanceof Number ? ((Number) v.get("x")).doubleValue() : 0;
                double y = v.get("y") instanceof Number ? ((Number) v.get("y")).doubleValue() : 0;
                if (r == null)
                    r = new Rectangle2D.Double(x, y, 0, 0);
                else
                    r.add(x, y);
            }
        return r == null ? new Rectangle2D.Double() : r;
    }
}
