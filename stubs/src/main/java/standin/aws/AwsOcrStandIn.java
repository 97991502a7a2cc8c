/*
 * Stand-in for the two AWS services that 009_amazon calls, Rekognition (DetectText) and Textract
 * (DetectDocumentText): an HTTPS server on this machine that speaks the AWS JSON 1.1 protocol of
 * these two operations, checks the caller's Signature Version 4 against the one key pair it is
 * started with, and does the OCR with Tesseract (standin.tesseract).
 *
 * It writes into its folder what a JVM needs to reach it with the AWS SDK's own settings:
 * regions.xml (a region whose rekognition and textract endpoints are this server; the SDK reads it
 * from -Dcom.amazonaws.regions.RegionUtils.fileOverride) and trust.p12 (this server's certificate,
 * for -Djavax.net.ssl.trustStore, password "standin").
 *
 * Start: AwsOcrStandIn <folder> <port> <accessKeyId> <secretKey> [region, default "local"]
 */
package standin.aws;

import com.owlike.genson.Genson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import standin.tesseract.Tesseract;

public class AwsOcrStandIn {

    public static final String PASSWORD = "standin";

    /** A reply of the AWS JSON protocol's error form. */
    static class AwsError extends Exception {
        final int status;
        final String code;

        AwsError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private static final Genson genson = new Genson();

    private final String accessKeyId;
    private final String secretKey;

    AwsOcrStandIn(String accessKeyId, String secretKey) {
        this.accessKeyId = accessKeyId;
        this.secretKey = secretKey;
    }

    public static void main(String[] args) throws Exception {
        HttpsServer server = start(Path.of(args[0]), Integer.parseInt(args[1]), args[2], args[3], args.length > 4 ? args[4] : "local");
        System.out.println("AWS OCR stand-in listening on https://localhost:" + server.getAddress().getPort());
        System.out.println("JVM options: -Dcom.amazonaws.regions.RegionUtils.fileOverride=" + Path.of(args[0], "regions.xml").toAbsolutePath()
                + " -Djavax.net.ssl.trustStore=" + Path.of(args[0], "trust.p12").toAbsolutePath() + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD);
    }

    public static HttpsServer start(Path folder, int port, String accessKeyId, String secretKey, String region) throws Exception {
        Files.createDirectories(folder);
        Path keyStoreFile = folder.resolve("standin.p12");
        if (!Files.exists(keyStoreFile)) {
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-storetype", "PKCS12",
                    "-keystore", keyStoreFile.toString(), "-storepass", PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("standin", keyStore.getCertificate("standin"));
        try (OutputStream out = Files.newOutputStream(folder.resolve("trust.p12"))) {
            trust.store(out, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new AwsOcrStandIn(accessKeyId, secretKey)::handle);
        server.start();

        String host = "localhost:" + server.getAddress().getPort();
        StringBuilder xml = new StringBuilder("<XmlResponse><Regions><Region><Name>").append(region).append("</Name>");
        for (String service : List.of("rekognition", "textract")) {
            xml.append("<Endpoint><ServiceName>").append(service).append("</ServiceName><Http>false</Http><Https>true</Https><Hostname>")
                    .append(host).append("</Hostname></Endpoint>");
        }
        Files.writeString(folder.resolve("regions.xml"), xml.append("</Region></Regions></XmlResponse>\n"));
        return server;
    }

    private void handle(HttpExchange ex) {
        try (ex) {
            byte[] body = ex.getRequestBody().readAllBytes();
            int status = 200;
            Object reply;
            try {
                checkSignature(ex, body);
                String target = String.valueOf(ex.getRequestHeaders().getFirst("X-Amz-Target"));
                Map<String, Object> request = body.length == 0 ? Map.of() : genson.deserialize(new String(body, StandardCharsets.UTF_8), Map.class);
                reply = switch (target) {
                    // Any Filters member of a DetectText request is ignored here, so every
                    // detection comes back, where Rekognition applies the word filters and regions
                    // of interest it names.
                    case "RekognitionService.DetectText" -> detectText(request);
                    case "Textract.DetectDocumentText" -> detectDocumentText(request);
                    default -> throw new AwsError(400, "UnknownOperationException", "Unknown operation " + target);
                };
            } catch (AwsError e) {
                status = e.status;
                reply = Map.of("__type", e.code, "message", e.getMessage());
                ex.getResponseHeaders().add("x-amzn-ErrorType", e.code + ":");
            } catch (Exception e) {
                status = 500;
                reply = Map.of("__type", "InternalServerError", "message", String.valueOf(e.getMessage()));
                ex.getResponseHeaders().add("x-amzn-ErrorType", "InternalServerError:");
            }
            byte[] out = genson.serialize(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/x-amz-json-1.1");
            ex.getResponseHeaders().add("x-amzn-RequestId", UUID.randomUUID().toString());
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /** Signature Version 4: the caller's key id must be ours and its signature the one our secret gives. */
    private void checkSignature(HttpExchange ex, byte[] body) throws Exception {
        // AWS also rejects a request whose X-Amz-Date is more than about fifteen minutes off its
        // clock, or whose credential scope names another region or service; here the date and
        // scope are taken as sent and only the signature over them is recomputed, so a stale or
        // wrongly scoped but correctly signed request passes.
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("AWS4-HMAC-SHA256 ")) {
            throw new AwsError(400, "MissingAuthenticationTokenException", "Missing Authentication Token");
        }
        Map<String, String> parts = new LinkedHashMap<>();
        for (String part : auth.substring(17).split(",")) {
            String[] kv = part.trim().split("=", 2);
            parts.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        String credential = parts.getOrDefault("Credential", "");
        int slash = credential.indexOf('/');
        if (slash < 0 || !credential.substring(0, slash).equals(accessKeyId)) {
            throw new AwsError(400, "UnrecognizedClientException", "The security token included in the request is invalid.");
        }
        String scope = credential.substring(slash + 1);
        String signedHeaders = parts.getOrDefault("SignedHeaders", "");
        // The query goes into the canonical request raw and unsorted, where Signature Version 4
        // sorts parameters by name and URI-encodes them, so a request signed over several query
        // parameters in another order fails here.
        StringBuilder canonical = new StringBuilder(ex.getRequestMethod()).append('\n')
                .append(ex.getRequestURI().getRawPath()).append('\n')
                .append(ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery()).append('\n');
        for (String name : signedHeaders.split(";")) {
            List<String> values = new ArrayList<>();
            for (String v : ex.getRequestHeaders().getOrDefault(name, List.of())) {
                values.add(v.trim().replaceAll("\\s+", " "));
            }
            canonical.append(name).append(':').append(String.join(",", values)).append('\n');
        }
        canonical.append('\n').append(signedHeaders).append('\n').append(hex(MessageDigest.getInstance("SHA-256").digest(body)));
        String amzDate = String.valueOf(ex.getRequestHeaders().getFirst("X-Amz-Date"));
        String toSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + scope + "\n"
                + hex(MessageDigest.getInstance("SHA-256").digest(canonical.toString().getBytes(StandardCharsets.UTF_8)));
        byte[] key = ("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8);
        for (String step : scope.split("/")) {
            key = hmac(key, step);
        }
        if (!hex(hmac(key, toSign)).equals(parts.get("Signature"))) {
            throw new AwsError(403, "InvalidSignatureException",
                    "The request signature we calculated does not match the signature you provided.");
        }
    }

    private static byte[] hmac(byte[] key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }

    /** The image bytes of {"Image"|"Document": {"Bytes": base64}}, or null when missing. */
    private static byte[] imageBytes(Map<String, Object> request, String member) {
        Object holder = request.get(member);
        Object bytes = holder instanceof Map<?, ?> m ? m.get("Bytes") : null;
        return bytes == null ? null : Base64.getDecoder().decode(bytes.toString());
    }

    private static Tesseract.Page ocr(byte[] image, int maxBytes, String tooLarge, String badFormat) throws Exception {
        if (image.length > maxBytes) {
            throw new AwsError(400, tooLarge, "Request image size exceeds the allowed limit");
        }
        try {
            return Tesseract.read(image);
        } catch (Tesseract.BadImageException e) {
            throw new AwsError(400, badFormat, e.getMessage());
        }
    }

    private static Map<String, Object> geometry(Tesseract.Page page, int left, int top, int width, int height) {
        double l = (double) left / page.width, t = (double) top / page.height;
        double w = (double) width / page.width, h = (double) height / page.height;
        Map<String, Object> box = new LinkedHashMap<>();
        box.put("Width", w);
        box.put("Height", h);
        box.put("Left", l);
        box.put("Top", t);
        // The polygon is always the four corners of the axis-aligned box, where Rekognition and
        // Textract give a polygon that follows tilted text.
        List<Map<String, Object>> polygon = List.of(Map.of("X", l, "Y", t), Map.of("X", l + w, "Y", t),
                Map.of("X", l + w, "Y", t + h), Map.of("X", l, "Y", t + h));
        return Map.of("BoundingBox", box, "Polygon", polygon);
    }

    private Map<String, Object> detectText(Map<String, Object> request) throws Exception {
        byte[] image = imageBytes(request, "Image");
        if (image == null) {
            throw new AwsError(400, "ValidationException",
                    "1 validation error detected: Value null at 'image' failed to satisfy constraint: Member must not be null");
        }
        Tesseract.Page page = ocr(image, 5 * 1024 * 1024, "ImageTooLargeException", "InvalidImageFormatException");
        List<Map<String, Object>> detections = new ArrayList<>();
        List<Map<String, Object>> words = new ArrayList<>();
        int id = 0;
        // Every word Tesseract finds is reported, where Rekognition's DetectText reports at most
        // 100 words in an image.
        for (Tesseract.Line line : page.lines) {
            int lineId = id++;
            detections.add(Map.of("DetectedText", line.text(), "Type", "LINE", "Id", lineId, "Confidence", line.confidence(),
                    "Geometry", geometry(page, line.left, line.top, line.right - line.left, line.bottom - line.top)));
            for (Tesseract.Word w : line.words) {
                words.add(Map.of("DetectedText", w.text, "Type", "WORD", "Id", id++, "ParentId", lineId, "Confidence", w.confidence,
                        "Geometry", geometry(page, w.left, w.top, w.width, w.height)));
            }
        }
        detections.addAll(words);
        return Map.of("TextDetections", detections, "TextModelVersion", "3.0");
    }

    private Map<String, Object> detectDocumentText(Map<String, Object> request) throws Exception {
        byte[] image = imageBytes(request, "Document");
        if (image == null) {
            throw new AwsError(400, "InvalidParameterException", "Request has invalid parameters");
        }
        Tesseract.Page page = ocr(image, 10 * 1024 * 1024, "DocumentTooLargeException", "UnsupportedDocumentException");
        List<Map<String, Object>> blocks = new ArrayList<>();
        List<String> lineIds = new ArrayList<>();
        Map<String, Object> pageBlock = new LinkedHashMap<>();
        pageBlock.put("BlockType", "PAGE");
        pageBlock.put("Geometry", geometry(page, 0, 0, page.width, page.height));
        pageBlock.put("Id", UUID.randomUUID().toString());
        pageBlock.put("Relationships", List.of(Map.of("Type", "CHILD", "Ids", lineIds)));
        blocks.add(pageBlock);
        for (Tesseract.Line line : page.lines) {
            String lineId = UUID.randomUUID().toString();
            lineIds.add(lineId);
            List<String> wordIds = new ArrayList<>();
            blocks.add(Map.of("BlockType", "LINE", "Confidence", line.confidence(), "Text", line.text(), "Id", lineId,
                    "Geometry", geometry(page, line.left, line.top, line.right - line.left, line.bottom - line.top),
                    "Relationships", List.of(Map.of("Type", "CHILD", "Ids", wordIds)), "Page", 1));
            for (Tesseract.Word w : line.words) {
                String wordId = UUID.randomUUID().toString();
                wordIds.add(wordId);
                // Each word is marked PRINTED, where Textract marks handwritten words HANDWRITING.
                blocks.add(Map.of("BlockType", "WORD", "Confidence", w.confidence, "Text", w.text, "TextType", "PRINTED",
                        "Id", wordId, "Geometry", geometry(page, w.left, w.top, w.width, w.height), "Page", 1));
            }
        }
        return Map.of("DocumentMetadata", Map.of("Pages", 1), "Blocks", blocks, "DetectDocumentTextModelVersion", "1.0");
    }
}
