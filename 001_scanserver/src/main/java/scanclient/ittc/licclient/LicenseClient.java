package scanclient.ittc.licclient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import scanclient.util.StringUtils;

import daltetec.licensing.License;

import scanserver.ittc.licserver.HttpPayload;

/**
 * Client of the licence service of the transactional environment: sends a session's licence messages to the
 * service, or to its backup when the service can't be reached, and reads the answer.
 */
public class LicenseClient {
    private final String serviceUrl;
    private final String backupServiceUrl;

    public LicenseClient(String serviceUrl, String backupServiceUrl) {
        this.serviceUrl = serviceUrl;
        this.backupServiceUrl = backupServiceUrl;
    }

    /**
     * Sends the message of the session; empty when there is nothing to send or no service is set.
     *
     * @throws IOException when neither the service nor its backup answers
     */
    public Optional<LicServerResponse> sendSessionRequest(HttpPayload.MessageType message, String sessionId, String userInfo,
            String clientMcid, String clientIp, long timeoutMillis) throws IOException {
        if (message == HttpPayload.MessageType.DoNotSend) {
            return Optional.empty();
        }
        IOException failure = null;
        for (String url : new String[] { serviceUrl, backupServiceUrl }) {
            if (StringUtils.nullOrEmpty(url)) {
                continue;
            }
            try {
                return Optional.of(post(url, message, sessionId, userInfo, clientMcid, clientIp, (int) timeoutMillis));
            } catch (IOException e) {
                failure = e;
            }
        }
        if (failure != null) {
            throw failure;
        }
        return Optional.empty();
    }

    private LicServerResponse post(String url, HttpPayload.MessageType message, String sessionId, String userInfo,
            String clientMcid, String clientIp, int timeoutMillis) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String body = "message=" + message.name() + "&session=" + encode(sessionId) + "&user=" + encode(userInfo)
                    + "&mcid=" + encode(clientMcid) + "&ip=" + encode(clientIp);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            return new LicServerResponse(conn.getResponseCode());
        } finally {
            conn.disconnect();
        }
    }

    private static String encode(String value) throws IOException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    /** The service's answer: its status, and the licence when it grants one. */
    public static class LicServerResponse {
        public final int respCode;
        public License license;

        public LicServerResponse(int respCode) {
            this.respCode = respCode;
        }

        /** The service accepted the message and granted a licence. */
        public boolean isLicensed() {
            return respCode == HttpURLConnection.HTTP_OK && license != null;
        }
    }
}
