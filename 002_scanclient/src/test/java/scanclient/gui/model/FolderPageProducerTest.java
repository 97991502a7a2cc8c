/*
 * Tests the folder page producer: a subclass supplies the folder, acquire turns the folder's
 * images into TIFF pages of a batch in file-name order, and listeners collect the pages. The batch
 * storage roots point at one temporary folder shared by the class, set once before any test.
 */
package scanclient.gui.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanclient.model.BatchPersistConst;
import scanclient.model.Job;
import scanclient.model.Page;

import daltetec.scanning.PageProducerEvent;
import daltetec.scanning.PageProducerListener;
import daltetec.scanning.ScanError;

class FolderPageProducerTest
{
    @TempDir
    static Path home;

    @BeforeAll
    static void batchesUnderTheTestFolder()
    {
        String dir = home.toString();
        BatchPersistConst.init(dir, dir, dir, false);
    }

    /**
     * Builds a producer whose chooseFolder returns the given folder (null simulates no choice),
     * runs acquire with the page limit, checks the returned error code and gives back the pages
     * reported through imageAppended.
     */
    private static List<Page> acquire(File folder, int pageLimit, ScanError expected) throws Exception
    {
        FolderPageProducer pp = new FolderPageProducer(new Job().createBatch(), null)
        {
            @Override
            protected File chooseFolder()
            {
                return folder;
            }
        };
        // With the default resolution in use, the first page is expected to report 200 dpi.
        pp.setUseDefaultDpi(true);
        List<Page> pages = new ArrayList<>();
        pp.addPageProducerListener(new PageProducerListener()
        {
            public void imageAppended(PageProducerEvent e)
            {
                pages.add(e.getPage());
            }

            public void closeAndSwitchBatch(PageProducerEvent e)
            {
            }

            public void nodesDeleted(PageProducerEvent e)
            {
            }
        });
        assertEquals(expected, pp.acquire(pageLimit));
        return pages;
    }

    @Test
    void theImagesOfTheFolderBecomeTiffPagesInNameOrderUpToTheLimit() throws Exception
    {
        File in = Files.createDirectories(home.resolve("in")).toFile();
        ImageIO.write(new BufferedImage(30, 10, BufferedImage.TYPE_INT_RGB), "png", new File(in, "c.png"));
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", new File(in, "b.png"));
        // a.png is a 10 by 20 binary image, so its width and height checked later cannot be mixed
        // up.
        ImageIO.write(new BufferedImage(10, 20, BufferedImage.TYPE_BYTE_BINARY), "png", new File(in, "a.png"));
        // A non-image file in the folder must be skipped and must not count toward the page limit.
        Files.writeString(in.toPath().resolve("a.txt"), "not an image");

        // Names sort as a, b, c, so a limit of 2 keeps a.png and b.png and leaves out c.png.
        List<Page> pages = acquire(in, 2, ScanError.NONE);

        assertEquals(2, pages.size());
        assertEquals("a.png", pages.get(0).getSourceName());
        assertEquals("b.png", pages.get(1).getSourceName());
        // The stored file is read back to show the image kept its 10 by 20 size through the
        // conversion.
        BufferedImage written = ImageIO.read(new File(pages.get(0).getFullPath()));
        assertEquals(10, written.getWidth());
        assertEquals(20, written.getHeight());
        assertEquals(200, pages.get(0).getDpiX(), 0.01);
        assertTrue(pages.get(0).getFullPath().endsWith(".tif"));
    }

    @Test
    void noFolderChosenCancelsWithoutPages() throws Exception
    {
        // A null folder makes acquire return USER_CANCELLATION, and no page is reported.
        assertTrue(acquire(null, 0, ScanError.USER_CANCELLATION).isEmpty());
    }
}
