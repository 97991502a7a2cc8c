/*
 * Stand-in for the Google Cloud Vision API as 001's GoogleOcrEngine calls it: an HTTP server on this
 * machine with POST /v1/images:annotate (document text detection). It accepts the one API key it is
 * started with (header x-goog-api-key), runs each image through Tesseract (standin.tesseract) and
 * answers with the full text annotation: pages, blocks (one a line), paragraphs, words and symbols.
 *
 * Start: GoogleVisionStandIn <port> <apiKey>; the engine's address (system property
 * google.vision.url) is then http://localhost:<port>/v1/images:annotate
 */
package standin.googlevision;

import com.owlike.genson.Genson;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.bootstrap.HttpServer;
import org.apache.http.impl.bootstrap.ServerBootstrap;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import standin.tesseract.Tesseract;

public class GoogleVisionStandIn {

    public static final String PATH = "/v1/images:annotate";
    private static final Genson genson = new Genson();

    private final String key;

    GoogleVisionStandIn(String key) {
        this.key = key;
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Google Vision stand-in listening on http://localhost:" + server.getLocalPort() + PATH);
    }

    public static HttpServer start(int port, String key) throws Exception {
        HttpServer server = ServerBootstrap.bootstrap().setLocalAddress(InetAddress.getLoopbackAddress()).setListenerPort(port)
                .registerHandler("*", new GoogleVisionStandIn(key)::handle).create();
        server.start();
        return server;
    }

    @SuppressWarnings("unchecked")
    private void handle(HttpRequest request, HttpResponse response, HttpContext context) throws java.io.IOException {
        String path = java.net.URI.create(request.getRequestLine().getUri()).getPath();
        Object reply;
        // Only the x-goog-api-key header is checked; the real API also accepts the key as a key
        // query parameter, which this handler never reads.
        if (request.getFirstHeader("x-goog-api-key") == null || !key.equals(request.getFirstHeader("x-goog-api-key").getValue())) {
            response.setStatusCode(403);
            reply = Map.of("error", Map.of("code", 403, "message", "API key not valid. Please pass a valid API key."));
        } else if (!request.getRequestLine().getMethod().equals("POST") || !path.equals(PATH)
                || !(request instanceof HttpEntityEnclosingRequest r) || r.getEntity() == null) {
            response.setStatusCode(404);
            reply = Map.of("error", Map.of("code", 404, "message", "Not found"));
        } else {
            Map<String, Object> body = genson.deserialize(EntityUtils.toString(r.getEntity(), StandardCharsets.UTF_8), Map.class);
            List<Object> responses = new ArrayList<>();
            for (Map<String, Object> one : (List<Map<String, Object>>) body.getOrDefault("requests", List.of())) {
                // The features list is not read, so every image gets document text detection; only
                // inline base64 content is taken, not the image source URI that the real API also
                // accepts.
                Map<String, Object> image = (Map<String, Object>) one.get("image");
                responses.add(annotate(Base64.getDecoder().decode((String) image.get("content"))));
            }
            reply = Map.of("responses", responses);
        }
        response.setEntity(new ByteArrayEntity(genson.serialize(reply).getBytes(StandardCharsets.UTF_8), ContentType.APPLICATION_JSON));
    }

    private static Map<String, Object> box(int left, int top, int right, int bottom) {
        return Map.of("vertices", List.of(Map.of("x", left, "y", top), Map.of("x", right, "y", top),
                Map.of("x", right, "y", bottom), Map.of("x", left, "y", bottom)));
    }

    private static Map<String, Object> annotate(byte[] image) {
        Tesseract.Page page;
        try {
            page = Tesseract.read(image);
        } catch (Exception e) {
            return Map.of("error", Map.of("code", 3, "message", "Bad image data."));
        }
        List<Object> blocks = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        float sum = 0;
        int n = 0;
        for (Tesseract.Line line : page.lines) {
            List<Object> words = new ArrayList<>();
            for (Tesseract.Word w : line.words) {
                List<Object> symbols = new ArrayList<>();
                w.text.codePoints().forEach(c -> symbols.add(Map.of("text", new String(Character.toChars(c)))));
                words.add(Map.of("boundingBox", box(w.left, w.top, w.left + w.width, w.top + w.height),
                        "symbols", symbols, "confidence", w.confidence / 100f));
                sum += w.confidence / 100f;
                n++;
            }
            blocks.add(Map.of("boundingBox", box(line.left, line.top, line.right, line.bottom),
                    "paragraphs", List.of(Map.of("words", words))));
            text.append(line.text()).append('\n');
        }
        Map<String, Object> pageNode = Map.of("width", page.width, "height", page.height, "blocks", blocks,
                "confidence", n == 0 ? 0f : sum / n);
        // Only fullTextAnnotation is returned, whereas the real API's document text detection also
        // fills textAnnotations.
        return Map.of("fullTextAnnotation", Map.of("text", text.toString(), "pages", List.of(pageNode)));
    }
}
