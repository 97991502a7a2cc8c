/*
 * Stand-in for the Azure Computer Vision Read API as 011_microsoft calls it: an HTTP server on this
 * machine with the v3.0 read (POST /vision/v3.0/read/analyze, GET .../analyzeResults/{id}) and the
 * v2.1 batch read (POST /vision/v2.1/read/core/asyncBatchAnalyze, GET .../operations/{id}). It
 * accepts the one subscription key it is started with, runs each submitted image through Tesseract
 * (standin.tesseract) in the background, and answers "running" until that OCR is done.
 *
 * Start: AzureReadStandIn <port> <subscriptionKey>; the engine's host is then http://localhost:<port>
 */
package standin.azureread;

import com.owlike.genson.Genson;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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

public class AzureReadStandIn {

    private static final String V3 = "/vision/v3.0/read/";
    private static final String V2 = "/vision/v2.1/read/";
    /** tesseract word confidences below this are reported as "Low" by the v2.1 batch read */
    private static final float LOW_CONFIDENCE = 60;

    private static final Genson genson = new Genson();

    private final String key;
    private final ExecutorService workers = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "azure-read-ocr");
        t.setDaemon(true);
        return t;
    });
    /** operation id -> its result document, replaced when the OCR ends */
    private final Map<String, Map<String, Object>> operations = new ConcurrentHashMap<>();

    AzureReadStandIn(String key) {
        this.key = key;
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Azure Read stand-in listening on http://localhost:" + server.getLocalPort());
    }

    public static HttpServer start(int port, String key) throws Exception {
        // HttpCore keeps header names as written: the engine looks for "Operation-Location" exactly
        HttpServer server = ServerBootstrap.bootstrap().setLocalAddress(InetAddress.getLoopbackAddress()).setListenerPort(port)
                .registerHandler("*", new AzureReadStandIn(key)::handle).create();
        server.start();
        return server;
    }

    private void handle(HttpRequest request, HttpResponse response, HttpContext context) throws java.io.IOException {
        byte[] body = request instanceof HttpEntityEnclosingRequest r && r.getEntity() != null
                ? EntityUtils.toByteArray(r.getEntity()) : new byte[0];
        String path = java.net.URI.create(request.getRequestLine().getUri()).getPath();
        String method = request.getRequestLine().getMethod();
        int status;
        Object reply;
        if (request.getFirstHeader("Ocp-Apim-Subscription-Key") == null
                || !key.equals(request.getFirstHeader("Ocp-Apim-Subscription-Key").getValue())) {
            status = 401;
            reply = error("401", "Access denied due to invalid subscription key or wrong API endpoint.");
        } else if (method.equals("POST") && (path.equals(V3 + "analyze") || path.equals(V2 + "core/asyncBatchAnalyze"))) {
            boolean v3 = path.startsWith(V3);
            // Any non-empty body is taken as image bytes, where the real Read API also accepts a
            // JSON body naming an image URL; such a body goes to the OCR here and the operation
            // ends failed.
            if (body.length == 0) {
                status = 400;
                reply = error("InvalidImage", "The input data is not a valid image.");
            } else {
                String id = UUID.randomUUID().toString();
                // An operation starts at running, where the real Read API first reports notStarted
                // (NotStarted in v2.1).
                operations.put(id, Map.of("status", v3 ? "running" : "Running"));
                workers.submit(() -> operations.put(id, recognize(body, v3)));
                response.setHeader("Operation-Location", "http://" + request.getFirstHeader("Host").getValue()
                        + (v3 ? V3 + "analyzeResults/" : V2 + "operations/") + id);
                status = 202;
                reply = null;
            }
        } else if (method.equals("GET") && (path.startsWith(V3 + "analyzeResults/") || path.startsWith(V2 + "operations/"))) {
            reply = operations.get(path.substring(path.lastIndexOf('/') + 1));
            status = reply == null ? 404 : 200;
            if (reply == null) {
                reply = error("NotFound", "The requested operation was not found.");
            }
        } else {
            status = 404;
            reply = error("404", "Resource not found");
        }
        response.setStatusCode(status);
        if (reply != null) {
            response.setEntity(new ByteArrayEntity(genson.serialize(reply).getBytes(StandardCharsets.UTF_8), ContentType.APPLICATION_JSON));
        }
    }

    private static Map<String, Object> error(String code, String message) {
        return Map.of("error", Map.of("code", code, "message", message));
    }

    /** The four corners, clockwise from top left, as the Read API gives a box. */
    private static int[] corners(int left, int top, int right, int bottom) {
        return new int[] {left, top, right, top, right, bottom, left, bottom};
    }

    private Map<String, Object> recognize(byte[] image, boolean v3) {
        Tesseract.Page page;
        try {
            page = Tesseract.read(image);
        } catch (Exception e) {
            return v3 ? Map.of("status", "failed") : Map.of("status", "Failed");
        }
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Tesseract.Line line : page.lines) {
            List<Map<String, Object>> words = new ArrayList<>();
            for (Tesseract.Word w : line.words) {
                Map<String, Object> word = new LinkedHashMap<>();
                word.put("boundingBox", corners(w.left, w.top, w.left + w.width, w.top + w.height));
                word.put("text", w.text);
                if (v3) {
                    word.put("confidence", w.confidence / 100f);
                } else if (w.confidence < LOW_CONFIDENCE) {
                    word.put("confidence", "Low");
                }
                words.add(word);
            }
            lines.add(Map.of("boundingBox", corners(line.left, line.top, line.right, line.bottom), "text", line.text(), "words", words));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("page", 1);
        // The angle or orientation is always 0 and the unit always pixel, where the real API
        // reports the detected rotation and gives inches for PDF input.
        result.put(v3 ? "angle" : "clockwiseOrientation", 0);
        result.put("width", page.width);
        result.put("height", page.height);
        result.put("unit", "pixel");
        result.put("lines", lines);
        if (v3) {
            return Map.of("status", "succeeded", "analyzeResult", Map.of("version", "3.0.0", "readResults", List.of(result)));
        }
        return Map.of("status", "Succeeded", "recognitionResults", List.of(result));
    }
}
