/*
 * Listens on a server socket and writes each text line received on any connection to this
 * process's log under the logger named worker. The private constructor starts a daemon acceptor
 * thread, which gives every accepted connection its own daemon reader thread. stop() closes only
 * the server socket: the acceptor loop ends, while connections already open are read until their
 * peers close them.
 */
package daltetec.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Receives the log lines of worker processes on a local socket and writes them to this process's log.
 */
public class Log4j2Server {

    private static final Logger LOG = LogManager.getLogger("worker");

    private final ServerSocket serverSocket;

    private Log4j2Server(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
        // The thread name carries the bound port; as a daemon it does not keep the JVM running.
        Thread acceptor = new Thread(this::accept, "Log4j2Server " + serverSocket.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Listens on the port (0: one the system picks) of the given address. */
    public static Log4j2Server createCustomSocketServer(int port, int backlog, InetAddress bindAddress) throws IOException {
        // With port 0 the system picks a free port, which getListenPort then reports.
        return new Log4j2Server(new ServerSocket(port, backlog, bindAddress));
    }

    public int getListenPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void accept() {
        // Once the socket is closed, accept throws and the loop condition ends the thread; other
        // accept failures just try again.
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread reader = new Thread(() -> read(socket), "Log4j2Server client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException ex) {
                // closed
            }
        }
    }

    private void read(Socket socket) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            // Lines are decoded as UTF-8 and logged at info unchanged; readLine returns null when
            // the peer closes, which ends this reader.
            for (String line; (line = in.readLine()) != null;) {
                LOG.info(line);
            }
        } catch (IOException ex) {
            // the worker has gone
        }
    }
}
