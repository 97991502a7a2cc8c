/*
 * Checks that XTrustProvider.install() makes the JVM's default SSL socket factory accept a server
 * whose certificate signs itself. The test makes a fresh PKCS12 key pair with the JDK's keytool
 * and serves it from a local HttpsServer on a port the OS picks. It then runs a bare TLS handshake
 * before and after install: the first must fail and the second must succeed.
 */
package scanclient.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/** A server with a self-signed certificate is trusted once the provider is installed. */
class XTrustProviderTest {

    @TempDir
    Path dir;

    /**
     * Opens a client socket from the default factory and forces the handshake. No HTTP request is
     * sent, so only certificate trust decides whether it throws.
     */
    static void handshake(int port) throws Exception {
        try (SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket("127.0.0.1", port)) {
            socket.startHandshake();
        }
    }

    @Test
    void selfSignedServerIsTrustedOnlyAfterInstall() throws Exception {
        String store = dir.resolve("server.p12").toString();
        // Runs keytool from the running JDK to get a certificate that signs itself, written to the
        // test's temp folder. The exit-code check stops the test before a store that was not
        // created would be read.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-keystore", store, "-storetype", "PKCS12", "-storepass", "secret", "-alias", "server",
            "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source take the defaults; the server needs only
        // its key managers to present the certificate.
        serverContext.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the OS choose a free port, which is read back below; a backlog of 0 takes
        // the system default.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.start();
        try {
            int port = server.getAddress().getPort();
            // The refusal is checked first because install changes the process-wide default, and
            // this test never removes it.
            assertThrows(SSLHandshakeException.class, () -> handshake(port));
            XTrustProvider.install();
            handshake(port);
        } finally {
            // Stops at once; it runs even when an assertion fails, so the server does not stay
            // bound.
            server.stop(0);
        }
    }
}
