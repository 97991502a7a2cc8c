/*
 * Builds two identical pages of random noise, moves the mouse to 5 pixels inside the bottom right
 * corner of the viewer's left image, and checks that the right patch highlights a box flush with
 * its own right and bottom edges.
 */
package daltetec.cognition.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

import scanclient.util.ImageUtils_OpenCV;

class AnchorMatchingViewerTest {

    @Test
    void moveNearTheBottomRightEdgeHighlightsTheMatchInThePatch() throws Exception {
        ImageUtils_OpenCV.init();
        Mat page = new Mat(1100, 850, CvType.CV_8UC1);
        // Random noise gives each patch one clear best place, and the clone makes both images
        // alike.
        Core.randu(page, 0, 256);
        AnchorMatchingViewer viewer = new AnchorMatchingViewer(page, page.clone());
        // invokeAndWait returns only after layout and the event have run, so the asserts below see
        // their result.
        SwingUtilities.invokeAndWait(() -> {
            viewer.validate();
            AnchorMatchingViewer.ImagePanel panel = viewer.leftImage;
            panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0,
                    panel.getWidth() - 5, panel.getHeight() - 5, 0, false));
        });

        // the source patch lies in the bottom right corner of the search window
        AnchorMatchingViewer.ImagePanel patch = viewer.rightPatch;
        assertNotNull(patch.highlights);
        Rectangle box = patch.highlights[0];
        // The box's far edges, in scaled panel pixels, must meet the patch's edges within 2
        // pixels.
        assertEquals(patch.image.getWidth() * patch.scale, box.x + box.width, 2);
        assertEquals(patch.image.getHeight() * patch.scale, box.y + box.height, 2);
        viewer.dispose();
    }
}
