/*
 * Checks that FileType.detect recognizes a TIFF header and that the byte order it records is held
 * per thread. Detection on another thread must not change what this thread reads from the shared
 * TIF constant.
 */
package scanclient.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayInputStream;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class FileTypeTest {

    /**
     * Copies the four header characters into a 16-byte zero-filled buffer; "II" starts a
     * little-endian TIFF and "MM" a big-endian one.
     */
    private static FileType detect(String header) throws Exception {
        byte[] bytes = new byte[16];
        System.arraycopy(header.getBytes("ISO-8859-1"), 0, bytes, 0, 4);
        return FileType.detect(new ByteArrayInputStream(bytes));
    }

    @Test
    void tifByteOrderIsTheOneThisThreadDetected() throws Exception {
        FileType little = detect("II*\0");
        assertSame(FileType.TIF, little);
        Thread other = new Thread(() -> {
            try {
                detect("MM\0*");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        other.start();
        other.join();
        assertEquals(ByteOrder.LITTLE_ENDIAN, little.getTifByteOrder());
    }
}
