/*
 * Tests the static conversion in ConvertImageOperationImpl and its check for whether a conversion
 * is needed at all. A gray page of 200×100 pixels at 300 dpi, half black and half white, is
 * converted to TIFF with binary reduction and a 150 dpi limit. The test then checks both the
 * returned page info and the written file.
 */
package scanserver.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.RenditionInfo;

import daltetec.freeimage.FreeImageLibrary;
import scanclient.util.Pair;
import scanserver.graphics.op.ConvertImageOperation;

class ConvertImageOperationImplTest {
    @TempDir
    Path dir;

    private static RenditionInfo grayPage(int w, int h, double dpi) {
        // Physical size is pixels divided by dpi, so 200×100 at 300 dpi gives about 0.667 by
        // 0.333.
        RenditionInfo ri = new RenditionInfo(w, h, w / dpi, h / dpi);
        ri.setImageColorMode(ImageColorMode.GRAY);
        return ri;
    }

    @Test
    void pageIsHalvedToTheMaximalResolutionAndMadeBlackAndWhite() throws Exception {
        BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 200, 100);
        g.setColor(Color.BLACK);
        // Left half black and right half white, so the pixels checked at x=10 and x=90 of the
        // 100-pixel-wide output fall on opposite colors.
        g.fillRect(0, 0, 100, 100);
        g.dispose();
        File src = dir.resolve("page.png").toFile();
        File out = dir.resolve("page.tif").toFile();
        ImageIO.write(img, "png", src);
        RenditionInfo ri = grayPage(200, 100, 300);

        // Going from 300 to 150 dpi halves each edge, so 200×100 becomes 100×50, as the assertions
        // below expect.
        List<Pair<Integer, RenditionInfo>> res = ConvertImageOperationImpl.execute(src, new ConvertImageOperation.Config(out, 0,
                FreeImageLibrary.FIF_TIFF, Arrays.asList(ri), ColorReduceMode.BINARY_WITHOUT_DITHERING, 150, 0));

        // One entry per page, and each pair's second value holds the converted page info.
        assertEquals(1, res.size());
        RenditionInfo conv = res.get(0).getB();
        assertEquals(100, conv.getWidth());
        assertEquals(50, conv.getHeight());
        assertEquals(ImageColorMode.BINARY, conv.getImageColorMode());
        BufferedImage written = ImageIO.read(out);
        assertEquals(100, written.getWidth());
        // A pixel size of 1 shows that the file really holds one bit per pixel, not just a page
        // info that reports binary.
        assertEquals(1, written.getColorModel().getPixelSize());
        assertEquals(Color.BLACK.getRGB(), written.getRGB(10, 25));
        assertEquals(Color.WHITE.getRGB(), written.getRGB(90, 25));
    }

    @Test
    void conversionIsRequiredOnlyToReduceColorsOrSize() {
        RenditionInfo ri = grayPage(200, 100, 300);
        // For this gray page, gray reduction with zeros, or color reduction with 300 in the third
        // place, needs no conversion. Binary reduction does, and so does a null mode with 150 in
        // the fourth place, below the page's 300 dpi.
        assertFalse(ConvertImageOperationImpl.requiresConversion(ri, ColorReduceMode.GRAY, 0, 0));
        assertFalse(ConvertImageOperationImpl.requiresConversion(ri, ColorReduceMode.COLOR, 300, 0));
        assertTrue(ConvertImageOperationImpl.requiresConversion(ri, ColorReduceMode.BINARY_WITH_DITHERING, 0, 0));
        assertTrue(ConvertImageOperationImpl.requiresConversion(ri, null, 0, 150));
    }
}
