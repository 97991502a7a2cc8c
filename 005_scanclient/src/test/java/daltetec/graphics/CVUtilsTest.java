/*
 * Exercises the OpenCV-based cleanup routines of CVUtils on small single-channel Mats built by
 * hand, so the expected pixels are known exactly. It covers black-border removal, whitening a
 * masked zone, despeckling, counting black components and line removal. The OpenCV library is
 * initialised once before all tests.
 */
package daltetec.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Optional;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;

import scanclient.util.ImageUtils_OpenCV;
import scanclient.util.Pair;

class CVUtilsTest {

    @BeforeAll
    static void loadOpenCV() {
        ImageUtils_OpenCV.init();
        assertTrue(ImageUtils_OpenCV.isAvailable());
    }

    /**
     * Mat takes rows before columns, so the height comes first here even though callers pass the
     * width first.
     */
    private static Mat white(int w, int h) {
        return new Mat(h, w, CvType.CV_8UC1, new Scalar(255));
    }

    /**
     * A submat shares its parent's data, so setTo paints the rectangle directly into m.
     */
    private static void black(Mat m, int x, int y, int w, int h) {
        m.submat(new Rect(x, y, w, h)).setTo(new Scalar(0));
    }

    @Test
    void blackBorderIsPaintedOrCroppedAndContentStays() {
        // Draws a 5-pixel black frame around a 100x80 image plus a 10x10 black square inside it.
        // Cropping should then leave 100 - 2*5 = 90 columns and 80 - 2*5 = 70 rows.
        Mat m = white(100, 80);
        black(m, 0, 0, 100, 5);
        black(m, 0, 75, 100, 5);
        black(m, 0, 0, 5, 80);
        black(m, 95, 0, 5, 80);
        black(m, 40, 30, 10, 10);

        Optional<Mat> cropped = CVUtils.removeBlackBorder(m, Color.WHITE, true);
        assertEquals(90, cropped.get().cols());
        assertEquals(70, cropped.get().rows());

        // With false, the same Mat is returned and the frame is painted white (row 2, col 2). The
        // inner square at row 35, col 45 stays black.
        Optional<Mat> painted = CVUtils.removeBlackBorder(m, Color.WHITE, false);
        assertTrue(painted.get() == m);
        assertEquals(255, m.get(2, 2)[0]);
        assertEquals(0, m.get(35, 45)[0]);

        // An all-black image has no content left once the border goes, so no result is returned.
        Mat allBlack = new Mat(10, 10, CvType.CV_8UC1, new Scalar(0));
        assertFalse(CVUtils.removeBlackBorder(allBlack, Color.WHITE, false).isPresent());
    }

    @Test
    void maskOutWhitensTheMaskedPixelsOfTheZone() {
        Mat m = new Mat(40, 40, CvType.CV_8UC1, new Scalar(0));
        Mat mask = white(10, 10);
        black(mask, 0, 0, 5, 10);
        // The zone is given as fractions of the page, so 0.5 on a 40-pixel page covers pixels 20
        // to 39. The 10x10 mask is spread over that 20x20 zone, and its black left half maps to
        // columns 20 to 29, which turn white. Column 35 and pixels outside the zone stay black,
        // and m itself is left unchanged.
        MatWrapper out = CVUtils.maskOut(MatWrapper.of(m, 300, 300, true),
                Collections.singletonList(new Pair<Rectangle2D, MatWrapper>(new Rectangle2D.Double(0.5, 0.5, 0.5, 0.5), MatWrapper.ofBinary(mask))));
        assertEquals(255, out.mat().get(25, 22)[0]);
        assertEquals(0, out.mat().get(25, 35)[0]);
        assertEquals(0, out.mat().get(5, 5)[0]);
        assertEquals(0, m.get(25, 22)[0]);
    }

    @Test
    void specksAndLinesAreRemovedButBlobsStay() {
        Mat m = white(200, 100);
        black(m, 10, 10, 1, 1);
        black(m, 100, 50, 10, 10);
        // At 300 dpi the one-pixel speck at (10,10) is removed, while the 10x10 blob is kept.
        CVUtils.despeckle(m, 300);
        assertEquals(255, m.get(10, 10)[0]);
        assertEquals(0, m.get(55, 105)[0]);

        // A 2-pixel-high line across the whole width adds a second black component, so the count
        // is 2. After line removal only the blob is left: its 100 pixels pass the count > 50
        // filter but not count > 100.
        black(m, 0, 80, 200, 2);
        assertEquals(2, CVUtils.countBlacksNoSpeckle(m, null, null));
        MatWrapper noLines = CVUtils.doLineRemoval(MatWrapper.of(m, 300, 300, true), 0.25f);
        assertEquals(1, CVUtils.countBlacksNoSpeckle(noLines.mat(), (roi, topLeft, count) -> count > 50, null));
        assertEquals(0, CVUtils.countBlacksNoSpeckle(noLines.mat(), (roi, topLeft, count) -> count > 100, null));
    }
}
