/*
 * Draws check boxes as a scan would show them and checks that omrViaStrokeDetection, given an
 * empty box as template, reports a crossed sample as marked and an empty one as unmarked, with
 * both counting as successful reads.
 */
package daltetec.cognition.omr;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BasicStroke;

import org.junit.jupiter.api.Test;

import daltetec.cognition.Drawn;
import daltetec.graphics.MatWrapper;

class OmrEngineTest {

    /** a 0.6 inch check box at 100 dpi, optionally crossed, moved by a pixel as on a scan */
    static MatWrapper box(int shift, boolean crossed) {
        // 60 x 60 pixels at 100 dpi is 0.6 in.
        return MatWrapper.of(Drawn.page(60, 60, g -> {
            g.setStroke(new BasicStroke(2));
            // The frame spans 8..50 plus shift, while the cross lines stay fixed at 10..48, so
            // shift moves only the frame.
            g.drawRect(8 + shift, 8 + shift, 42, 42);
            if (crossed) {
                g.setStroke(new BasicStroke(3));
                g.drawLine(10, 10, 48, 48);
                g.drawLine(48, 10, 10, 48);
            }
        }), 100, 100, true);
    }

    @Test
    void tellsCrossedFromEmptyBoxes() {
        MatWrapper template = box(0, false);
        // Both samples are shifted by one pixel against the template.
        OmrResult crossed = OmrEngine.omrViaStrokeDetection(template, box(1, true), 0.5f, 0.75f, null);
        OmrResult empty = OmrEngine.omrViaStrokeDetection(template, box(1, false), 0.5f, 0.75f, null);

        assertTrue(crossed.isSuccess() && crossed.isMarked(), crossed.toString());
        // An empty box must still count as a successful read, so that "unmarked" is a result and
        // not a failure.
        assertTrue(empty.isSuccess(), empty.toString());
        assertFalse(empty.isMarked(), empty.toString());
    }
}
