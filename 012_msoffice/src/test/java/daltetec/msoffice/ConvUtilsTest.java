/*
 * Checks the page-size to resolution and point to pixel conversions of ConvUtils, CellsUtils and
 * DiagramUtils on a letter page, and how reduceColorImageTo handles a white image in colour, grey
 * and binary modes.
 */
package daltetec.msoffice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.RenditionInfo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class ConvUtilsTest {
	/** A letter page (612 x 792 pt, 8.5 x 11 in) fitted to 1100 pixels on its longer side takes 100 dpi. */
	@Test
	void fitsTheLongerSideToTheTargetSize() throws Exception {
		// 792 pt / 72 = 11 in, and 1100 px / 11 in = 100 dpi.
		assertEquals(100f, ConvUtils.ptToDpi(792, 1100), 1e-3);
		assertEquals(100f, ConvUtils.getResForSize(new PageDimensions(612, 792), 1100), 1e-3);
		// Landscape gives the same 100 dpi because the longer side, 792, is used either way.
		assertEquals(100f, ConvUtils.getResForSize(new PageDimensions(792, 612), 1100), 1e-3);
		// 612 pt / 72 = 8.5 in, and 8.5 in x 100 dpi = 850 pixels.
		assertEquals(850, ConvUtils.ptsToPixels(612, 100));
		assertEquals(100, CellsUtils.getResForSize(792f, 612f, 1100));
		// Given as 8.5 x 11, so 1100 / 11 = 100 as well.
		assertEquals(100f, DiagramUtils.getResForSize(new RenditionInfo(0, 0, 8.5, 11), 1100), 1e-3);
	}

	@Test
	void reducesColourByMode() {
		BufferedImage white = new BufferedImage(4, 4, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = white.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 4, 4);
		g.dispose();

		// COLOR mode returns the very same image object.
		assertSame(white, ConvUtils.reduceColorImageTo(white, ColorReduceMode.COLOR, false));
		BufferedImage gray = ConvUtils.reduceColorImageTo(white, ColorReduceMode.GRAY, false);
		assertEquals(BufferedImage.TYPE_BYTE_GRAY, gray.getType());
		// White maps to the grey value 255.
		assertEquals(255, gray.getRaster().getSample(0, 0, 0));
		BufferedImage binary = ConvUtils.reduceColorImageTo(white, ColorReduceMode.BINARY_WITHOUT_DITHERING, false);
		assertEquals(BufferedImage.TYPE_BYTE_BINARY, binary.getType());
		// In the binary image white is the sample value 1.
		assertEquals(1, binary.getRaster().getSample(0, 0, 0));
	}
}
