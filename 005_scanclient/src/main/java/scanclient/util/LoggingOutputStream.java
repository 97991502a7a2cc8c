/*
 * Collects the bytes written to it until a newline, then logs them as one message at the given
 * level and starts a new line. Carriage returns are dropped, so CRLF and LF lines give the same
 * message.
 */
package scanclient.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * An output stream that writes each line to a logger at the given level.
 */
public class LoggingOutputStream extends OutputStream {
    private final Logger logger;
    private final Level level;
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    public LoggingOutputStream(Logger logger, Level level) {
        this.logger = logger;
        this.level = level;
    }

    @Override
    public synchronized void write(int b) {
        if (b == '\n') {
            flushLine();
        } else if (b != '\r') {
            line.write(b);
        }
    }

    @Override
    public synchronized void flush() {
        // An empty buffer is not logged, so a flush or close right after a newline adds no blank
        // message.
        if (line.size() > 0) {
            flushLine();
        }
    }

    @Override
    public void close() {
        flush();
    }

    private void flushLine() {
        logger.log(level, line.toString());
        line.reset();
    }
}
