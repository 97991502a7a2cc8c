/*
 * Checks ImageUtils on a generated page that is white with one black 30 by 5 bar at (10,10). One
 * test converts the page to binary, writes a TIFF with its DPI set, and reads the width and DPI
 * back. The other covers blank detection and color mode conversion.
 */
package scanclient.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.RenditionInfo;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageMetadata;

class ImageUtilsTest {
    @TempDir
    Path dir;

    private static BufferedImage page(int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.BLACK);
        g.fillRect(10, 10, 30, 5);
        g.dispose();
        return img;
    }

    @Test
    void tiffKeepsItsSizeAndResolution() throws Exception {
        BufferedImage bin = ImageUtils.convertToBinary(page(200, 100));
        assertEquals(ImageColorMode.BINARY, ImageUtils.getImageColorMode(bin));
        TIFFImageMetadata meta = ImageUtils.createDefaultTifImageMetadata(bin);
        // 300 and 200 are the horizontal and vertical DPI, which come back through getDpiX and
        // getDpiY.
        ImageUtils.setDpiToTIFFImageMetadata(meta, 300, 200);
        File f = dir.resolve("p.tif").toFile();
        ImageUtils.saveTiff(f, bin, null, 1f, meta);

        List<RenditionInfo> r = ImageUtils.getRenditionSizes(f);
        assertEquals(1, r.size());
        assertEquals(200, r.get(0).getWidth());
        // DPI is compared within 0.5, because the values read back are not required to be exact
        // integers.
        assertEquals(300, r.get(0).getDpiX(), 0.5);
        assertEquals(200, r.get(0).getDpiY(), 0.5);
    }

    @Test
    void blankAndColorModeRules() {
        BufferedImage img = page(100, 100);
        // The bar darkens 150 of the 10,000 pixels, which is 1.5%; isBlank is false with 1 and
        // true with 2.
        assertFalse(ImageUtils.isBlank(img, 1f));
        assertTrue(ImageUtils.isBlank(img, 2f));
        assertEquals(ImageColorMode.GRAY, ImageUtils.getImageColorMode(
                ImageUtils.convertColorModeIfRequired(img, ImageColorMode.GRAY)));
        BufferedImage gray = ImageUtils.convertToGrayScale(img);
        // Asked for COLOR, convertColorModeIfRequired returns the gray image itself instead of a
        // converted copy.
        assertSame(gray, ImageUtils.convertColorModeIfRequired(gray, ImageColorMode.COLOR));
    }
}
