package daltetec.msoffice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miriria.tc.model.object.RenditionInfo;

import org.junit.jupiter.api.Test;

/** A letter page (612 x 792 pt, 8.5 x 11 in) fitted to 1100 pixels on its longer side takes 100 dpi. */
class ConvUtilsTest {
	@Test
	void fitsTheLongerSideToTheTargetSize() {
		assertEquals(100f, ConvUtils.ptToDpi(792, 1100), 1e-3);
		assertEquals(100f, ConvUtils.getResForSize(new PageDimensions(612, 792), 1100), 1e-3);
		assertEquals(100f, ConvUtils.getResForSize(new PageDimensions(792, 612), 1100), 1e-3);
		assertEquals(850, ConvUtils.ptsToPixels(612, 100));
	}

	@Test
	void sheetAndDrawingResolutionsFollowTheSameRule() throws Exception {
		assertEquals(100, CellsUtils.getResForSize(792f, 612f, 1100));
		assertEquals(100f, DiagramUtils.getResForSize(new RenditionInfo(0, 0, 8.5, 11), 1100), 1e-3);
	}
}
