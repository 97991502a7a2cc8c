/*
 * Trains registration data on a page covered with random shapes, writes it to a file and reads it
 * back. It then registers a shifted copy of the page against that data and checks that the
 * registered image lies on the sample. The pages are written as 100 dpi TIFFs in a temporary
 * directory, and the registered image is reloaded from its TIFF.
 */
package daltetec.cognition.registration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opencv.core.Core;
import org.opencv.core.Mat;

import daltetec.cognition.Drawn;
import daltetec.cognition.util.FilePreProcessing;

class ImageRegistrationTest {

    /** a letter page at 100 dpi covered with shapes, moved by dx, dy */
    static Mat form(int dx, int dy) {
        return Drawn.page(850, 1100, g -> {
            // The fixed seed draws the same shapes on every call; dx and dy are only added
            // afterwards, so both pages get identical shapes, merely moved.
            Random r = new Random(7);
            for (int i = 0; i < 90; i++) {
                // Before the shift, x falls in 40..769 and y in 40..1019.
                int x = 40 + r.nextInt(730) + dx, y = 40 + r.nextInt(980) + dy;
                if (r.nextBoolean()) {
                    g.fillRect(x, y, 15 + r.nextInt(60), 10 + r.nextInt(50));
                } else {
                    g.drawOval(x, y, 20 + r.nextInt(60), 20 + r.nextInt(60));
                }
            }
        });
    }

    @Test
    void registersAMovedPageOnTheSample(@TempDir Path dir) throws Exception {
        File sample = Drawn.tiff(dir.resolve("sample.tif").toFile(), form(0, 0), 100);
        File trainFile = dir.resolve("sample.reg").toFile();
        // Writing and reading back the train data makes the test cover the file format as well.
        ImageRegistration.generateTrainData(sample, 15).writeToFile(trainFile);
        RegistrationTrainData trainData = RegistrationTrainData.readFromFile(trainFile);
        assertTrue(trainData.getAnchorRects().size() >= 4);
        assertEquals(850, trainData.getImgWidth());

        // Moved 14 pixels right and 9 up against the sample.
        File page = Drawn.tiff(dir.resolve("page.tif").toFile(), form(14, -9), 100);
        File registered = dir.resolve("registered.tif").toFile();
        assertTrue(ImageRegistration.getRegisteredImage(page, trainData, 15, registered).isPresent());

        Mat diff = new Mat();
        Core.absdiff(FilePreProcessing.loadGray(registered).mat(), form(0, 0), diff);
        // away from the borders the registered page lies on the sample
        assertTrue(Core.mean(diff.submat(30, 1070, 30, 820)).val[0] < 5, "mean difference " + Core.mean(diff).val[0]);
    }
}
