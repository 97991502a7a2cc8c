/*
 * Writes seven bytes to a temporary file and reads them through JpegFileDataSource twice. This
 * checks that each getInputStream call gives a fresh stream from the start of the file rather than
 * one already read to the end.
 */
package scanserver.restapi.itw.datasources;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The thumbnail file that the conversion resource returns as an attachment. */
class JpegFileDataSourceTest {

  @Test
  void everyStreamReadsTheWholeFile(@TempDir Path dir) throws Exception {
    byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
    Path file = Files.write(dir.resolve("thumb.jpg"), jpeg);
    JpegFileDataSource source = new JpegFileDataSource(file.toFile());

    for (int i = 0; i < 2; i++) {
      try (InputStream in = source.getInputStream()) {
        assertArrayEquals(jpeg, in.readAllBytes());
      }
    }
  }
}
