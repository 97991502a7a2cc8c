/*
 * Applies a rotation and then an inversion to a page loaded from a PNG, and steps back and forward
 * through them with restoreImage(-1) and restoreImage(1). Finally restoreImage(0) returns to the
 * file's image and drops the recorded edits.
 */
package scanclient.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PageImageEditTest {
    @TempDir
    Path dir;

    private static int rgb(Page page, int x, int y) {
        return page.getImage().getRGB(x, y) & 0xffffff;
    }

    @Test
    void editsAreUndoneRedoneAndTheOriginalComesBack() throws Exception {
        BufferedImage img = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
        img.getGraphics().setColor(Color.WHITE);
        img.getGraphics().fillRect(0, 0, 20, 10);
        ImageIO.write(img, "png", new File(dir.toFile(), "p.png"));
        Page page = new Page();
        page.setBaseFolderOverride(dir.toString());
        page.setFileName("p.png");

        // A quarter turn makes the 20 by 10 image 10 pixels wide.
        page.rotate(90, true, true);
        assertEquals(10, page.getImage().getWidth());
        page.invert();
        assertEquals(0x000000, rgb(page, 5, 5));

        // Undo removes only the inversion, so the image is white again but stays rotated.
        page.restoreImage(-1, false);
        assertEquals(0xffffff, rgb(page, 5, 5));
        assertEquals(10, page.getImageWidth());
        page.restoreImage(1, false);
        assertEquals(0x000000, rgb(page, 5, 5));

        page.restoreImage(0, false);
        assertEquals(20, page.getImage().getWidth());
        assertEquals(0xffffff, rgb(page, 5, 5));
        // the edits are forgotten: nothing is left to undo
        page.restoreImage(-1, false);
        assertEquals(20, page.getImage().getWidth());
    }
}
