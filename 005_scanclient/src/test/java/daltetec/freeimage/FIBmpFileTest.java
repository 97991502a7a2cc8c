/*
 * Writes a three-page TIFF with the standard ImageIO TIFF writer, then walks it with FIBmpFile's
 * hasNext/openNext loop. It checks that every page is read, in order, using each page's width as
 * its marker.
 */
package daltetec.freeimage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FIBmpFileTest {

    @Test
    void walksEveryPageOfAMultiPageTiff(@TempDir Path dir) throws Exception {
        File tif = dir.resolve("three-pages.tif").toFile();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(tif)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            // The widths 10, 20 and 30 give each page a distinct marker, so the expected list also
            // proves the order and that no page is skipped or read twice.
            for (int width = 10; width <= 30; width += 10) {
                writer.writeToSequence(new IIOImage(new BufferedImage(width, 8, BufferedImage.TYPE_BYTE_GRAY), null, null), null);
            }
            writer.endWriteSequence();
        }
        writer.dispose();

        FIBmpFile file = new FIBmpFile(tif);
        List<Integer> widths = new ArrayList<>();
        // The finally block makes sure close is called even when opening or measuring a page
        // throws.
        try {
            while (file.hasNext()) {
                widths.add(FreeImageHelper.getWidth(file.openNext()));
            }
        } finally {
            file.close();
        }
        assertEquals(List.of(10, 20, 30), widths);
    }
}
