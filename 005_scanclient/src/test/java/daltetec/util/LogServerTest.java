/*
 * Starts a LogServer on the loopback address and checks two things. An event sent by a log4j
 * SocketAppender must reach the local logger of the same name with its message and exception text
 * intact. A serialized object of another class must never be deserialized. Events are caught by an
 * appender on the "peer" logger, which puts them into a queue.
 */
package daltetec.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.net.SocketAppender;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;

class LogServerTest {

    /**
     * readObject sets a static flag, so the test can tell whether the server ever deserialized an
     * instance. The flag is volatile so a write from another thread is visible to the test thread.
     */
    static class NotAnEvent implements Serializable {
        static volatile boolean read;

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            read = true;
        }
    }

    @Test
    void logsThePeersEventsAndReadsNothingElse() throws Exception {
        BlockingQueue<LoggingEvent> received = new ArrayBlockingQueue<>(10);
        Logger remote = Logger.getLogger("peer");
        remote.addAppender(new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                received.add(event);
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        });
        // Port 0 is passed, and the port actually used is read back through getListenPort.
        LogServer server = new LogServer(0, 50, InetAddress.getLoopbackAddress());
        try {
            SocketAppender peer = new SocketAppender(InetAddress.getLoopbackAddress(), server.getListenPort());
            peer.setLocationInfo(true);
            peer.doAppend(new LoggingEvent(Logger.class.getName(), remote, Level.ERROR, "scan failed", new IllegalStateException("no paper")));
            peer.close();
            // poll waits at most 10 seconds and returns null on timeout, which then fails the next
            // line.
            LoggingEvent event = received.poll(10, TimeUnit.SECONDS);
            assertEquals("scan failed", event.getRenderedMessage());
            // The first line of the throwable's string form holds the exception class and its
            // message.
            assertEquals("java.lang.IllegalStateException: no paper", event.getThrowableStrRep()[0]);

            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getListenPort())) {
                ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
                out.writeObject(new NotAnEvent());
                out.flush();
                // The read blocks until the server closes the connection, and -1 means it did. The
                // 10-second timeout makes the read throw instead of hanging.
                socket.setSoTimeout(10000);
                // the server closes the connection once it has read the object
                assertEquals(-1, socket.getInputStream().read());
            }
            // The flag stays false only if the server rejected the object without running its
            // readObject.
            assertFalse(NotAnEvent.read);
        } finally {
            server.stop();
        }
    }
}
