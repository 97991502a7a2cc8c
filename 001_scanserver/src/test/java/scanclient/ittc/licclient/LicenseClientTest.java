/*
 * Checks the licence client's failover, using a real local HTTP server as the backup and a closed
 * port as the primary. A status-200 reply with no body gives a response that grants no licence,
 * DoNotSend produces no response, and without a backup the unreachable primary ends in an
 * IOException.
 */
package scanclient.ittc.licclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import scanserver.ittc.licserver.HttpPayload;

/** The licence client sends a session's messages to the licence service or its backup, and a bare answer grants no licence. */
class LicenseClientTest {

    @Test
    void clientTurnsToTheBackupServiceAndFailsWhenNoneAnswers() throws Exception {
        String unreachable;
        // Binding port 0 and then closing the socket yields a port that most likely has no
        // listener, so the primary refuses connections.
        try (ServerSocket free = new ServerSocket(0)) {
            unreachable = "http://localhost:" + free.getLocalPort() + "/lic";
        }
        AtomicReference<String> received = new AtomicReference<>();
        HttpServer backup = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        backup.createContext("/lic", exchange -> {
            received.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends status 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        backup.start();
        try {
            String backupUrl = "http://localhost:" + backup.getAddress().getPort() + "/lic";
            LicenseClient.LicServerResponse response = new LicenseClient(unreachable, backupUrl)
                    .sendSessionRequest(HttpPayload.MessageType.SessionPing, "s1", "user", "mcid", "ip", 5000).get();
            assertEquals(200, response.respCode);
            assertFalse(response.isLicensed());
            // The body is form-encoded, with the message and session parameters next to each
            // other.
            assertTrue(received.get().contains("message=SessionPing&session=s1"));

            // DoNotSend yields an empty Optional.
            assertFalse(new LicenseClient(unreachable, backupUrl)
                    .sendSessionRequest(HttpPayload.MessageType.DoNotSend, "s1", "user", "mcid", "ip", 5000).isPresent());
        } finally {
            backup.stop(0);
        }
        // Runs after the backup has stopped; with null as the backup, only the closed port is
        // tried, and the failure surfaces as an IOException.
        assertThrows(IOException.class, () -> new LicenseClient(unreachable, null)
                .sendSessionRequest(HttpPayload.MessageType.SessionStart, "s1", "user", "mcid", "ip", 5000));
    }
}
