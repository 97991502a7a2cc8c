/*
 * Calls GraphicsWorkerHandler directly in the test JVM, without a dispatcher, using real operation
 * objects on small PNG files in a temp folder. It checks three things. A brightness change writes
 * brighter pixels to the named output file and returns that file. A thumbnail keeps the page's 2:1
 * proportion while its longer edge fits 20 pixels. An operation id with no handler is refused.
 */
package scanserver.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanserver.dispatcher.Operation;
import scanserver.dispatcher.OperationException;
import scanclient.util.FileType;

import scanserver.graphics.op.BrightnessContrastOperation;
import scanserver.graphics.op.CreateThumbnailOperation;

class GraphicsWorkerHandlerTest {
    @TempDir
    Path dir;

    @Test
    void brightnessRaisesThePixelsIntoTheOutputFile() throws Exception {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                // A flat gray of 100 in each channel, so any pixel shows whether the brightness
                // rose.
                img.setRGB(x, y, new Color(100, 100, 100).getRGB());
            }
        }
        File src = dir.resolve("page.png").toFile();
        File out = dir.resolve("page-bc.png").toFile();
        ImageIO.write(img, "png", src);

        GraphicsWorkerHandler handler = new GraphicsWorkerHandler();
        // Only this test calls initialize(); the thumbnail and refusal tests use a handler without
        // it.
        handler.initialize();
        // Of the config values, only 50 is non-zero, and the pixels are expected to rise above
        // 100.
        Object res = handler.executeOperation(new BrightnessContrastOperation(src,
                new BrightnessContrastOperation.Config(0, 50, 0, out)));

        assertEquals(out, res);
        int red = new Color(ImageIO.read(out).getRGB(4, 4)).getRed();
        // Only checks that red rose, leaving the exact brightness curve to the handler.
        assertTrue(red > 100, "brightened pixel: " + red);
    }

    @Test
    void thumbnailOfAnImagePageFitsItsLongerEdge() throws Exception {
        File src = dir.resolve("page.png").toFile();
        File thumb = dir.resolve("thumb.jpg").toFile();
        // A black 100×50 page; only its size matters.
        ImageIO.write(new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB), "png", src);

        Object res = new GraphicsWorkerHandler().executeOperation(new CreateThumbnailOperation(src,
                new CreateThumbnailOperation.Config(null, thumb, FileType.PNG, 0, 20, null, null)));

        // The thumbnail operation answers true rather than returning a file.
        assertEquals(true, res);
        BufferedImage img = ImageIO.read(thumb);
        // With 20 as the longer edge, 100×50 scales to 20×10.
        assertEquals(20, img.getWidth());
        assertEquals(10, img.getHeight());
    }

    @Test
    void anOperationWithoutHandlerIsRefused() {
        // The id matches none of the operations the handler knows.
        Operation<String, String, Void> op = new Operation<>("Unknown", "x", null);
        assertThrows(OperationException.class, () -> new GraphicsWorkerHandler().executeOperation(op));
    }
}
