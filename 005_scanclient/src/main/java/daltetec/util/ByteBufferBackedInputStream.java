/*
 * Exposes a ByteBuffer as an InputStream; each read consumes bytes from the buffer's current
 * position onward.
 */
package daltetec.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class ByteBufferBackedInputStream extends InputStream implements AutoCloseable {

    ByteBuffer buf;

    public ByteBufferBackedInputStream(ByteBuffer buf) {
        this.buf = buf;
    }

    public int read() throws IOException {
        if (!buf.hasRemaining()) {
            return -1;
        }
        // Masks to 0..255 so a byte such as 0xFF reads as 255, not -1 (end of stream).
        return buf.get() & 0xFF;
    }

    public int read(byte[] bytes, int off, int len)
            throws IOException {
        if (!buf.hasRemaining()) {
            return -1;
        }

        // With 10 bytes left and len 64, copies 10 and returns 10.
        len = Math.min(len, buf.remaining());
        buf.get(bytes, off, len);
        return len;
    }
}
