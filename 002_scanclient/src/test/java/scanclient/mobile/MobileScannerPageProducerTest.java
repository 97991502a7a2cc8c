/*
 * Tests the mobile scanner page producer: JPEG bytes from the phone go into imageScanned, a page
 * is appended to the batch on the Swing event thread, and the saved image carries extra drawn
 * pixels.
 */
package scanclient.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanclient.model.BatchPersistConst;
import scanclient.model.Job;
import scanclient.model.Page;

import daltetec.scanning.PageProducerEvent;
import daltetec.scanning.PageProducerListener;
import daltetec.scanning.ScanError;

class MobileScannerPageProducerTest {
    @TempDir
    Path home;

    @Test
    void anImageFromThePhoneBecomesAWatermarkedPageOfTheBatchWithoutLicence() throws Exception {
        // Set per test because home is an instance field, which JUnit creates anew for each test.
        BatchPersistConst.init(home.toString(), home.toString(), home.toString(), false);
        MobileScannerPageProducer pp = new MobileScannerPageProducer(new Job().createBatch(), null);
        List<Page> pages = new ArrayList<>();
        pp.addPageProducerListener(new PageProducerListener() {
            public void imageAppended(PageProducerEvent e) {
                pages.add(e.getPage());
            }

            public void closeAndSwitchBatch(PageProducerEvent e) {
            }

            public void nodesDeleted(PageProducerEvent e) {
            }
        });
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The source image is all black, so any bright pixel in the saved file was drawn onto it.
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);

        pp.imageScanned(jpeg.toByteArray());
        // Waits until work already queued on the event thread has run, since the page is appended
        // there, not in the calling thread.
        SwingUtilities.invokeAndWait(() -> { });

        assertEquals(ScanError.NONE, pp.getError());
        assertEquals(1, pages.size());
        assertEquals(200, pages.get(0).getImageWidth());
        BufferedImage saved = ImageIO.read(new File(pages.get(0).getFullPath()));
        // Counts pixels whose blue channel is above 32; the margin above black allows for JPEG
        // noise.
        int marked = 0;
        for (int x = 0; x < saved.getWidth(); x++)
            for (int y = 0; y < saved.getHeight(); y++)
                if ((saved.getRGB(x, y) & 0xff) > 32)
                    marked++;
        assertTrue(marked > 50, "watermark pixels: " + marked);
    }
}
