/*
 * Tests the batch import task, which reads image files and turns each page into a page of a new
 * batch, telling listeners through imageAppended. Each test subclasses the task and overrides
 * getFiles, so no file chooser is shown. Then it runs acquire and checks the events, the files
 * written under the task's output path, and any document splits. All batches are stored under one
 * temporary folder that the whole class shares. Settings taken from system properties are set and
 * cleared inside the test that needs them.
 */
package scanclient.gui.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanclient.comm.ConfigConst;
import scanclient.model.BatchPersistConst;
import scanclient.model.BlankPageDetection;
import scanclient.model.FileImportOptions;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.ScanProfile;
import scanclient.util.ObfuscatingStream;

import daltetec.scanning.PageProducerEvent;
import daltetec.scanning.PageProducerListener;
import daltetec.scanning.ScanError;

class BatchImportTaskTest
{
    @TempDir
    static Path home;

    @BeforeAll
    static void batchesUnderTheTestFolder()
    {
        String dir = home.toString();
        // Points all three storage roots at the temp folder before any batch is created; later
        // tests rely on this being done once for the class.
        BatchPersistConst.init(dir, dir, dir, false);
    }

    @Test
    void theImagesOfAFolderBecomePagesWrittenIntoTheBatchInNameOrder() throws Exception
    {
        File in = Files.createDirectories(home.resolve("in")).toFile();
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", new File(in, "b.png"));
        // b.png is written before a.png, so import order that follows file names, not creation,
        // shows in the events.
        ImageIO.write(new BufferedImage(10, 20, BufferedImage.TYPE_INT_RGB), "png", new File(in, "a.png"));

        BatchImportTask task = new BatchImportTask(new Job().createBatch(), null)
        {
            @Override
            protected File[] getFiles()
            {
                // prepareFiles receives the folder rather than its files and must expand it, as
                // the test expects two pages from one folder entry.
                return prepareFiles(new File[] { in });
            }
        };
        List<PageProducerEvent> events = new ArrayList<>();
        task.addPageProducerListener(new PageProducerListener()
        {
            public void imageAppended(PageProducerEvent e)
            {
                events.add(e);
            }

            public void closeAndSwitchBatch(PageProducerEvent e)
            {
            }

            public void nodesDeleted(PageProducerEvent e)
            {
            }
        });

        // A page limit of 0 still imports both files here.
        assertEquals(ScanError.NONE, task.acquire(0));

        assertEquals(2, events.size());
        Page first = events.get(0).getPage();
        assertEquals("a.png", first.getSourceName());
        assertEquals("b.png", events.get(1).getPage().getSourceName());
        assertTrue(new File(first.getFullPath()).isFile());
        // The written page lies inside the task's output path, so it is part of the batch's
        // storage rather than the input folder.
        assertTrue(first.getFullPath().startsWith(task.getOutputPath()));
    }

    @Test
    void theImportedPagesAreObfuscatedWhenTheSettingAsksIt() throws Exception
    {
        File in = Files.createDirectories(home.resolve("obf")).toFile();
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", new File(in, "a.png"));
        // The setting is read from a system property built from the prefix and key; the finally
        // block clears it so other tests are not affected.
        System.setProperty(ConfigConst.SYSTEM_PROP_PREFIX + ConfigConst.PROP_OBFUSCATE_IMAGES, "true");
        try
        {
            BatchImportTask task = new BatchImportTask(new Job().createBatch(), null)
            {
                @Override
                protected File[] getFiles()
                {
                    // The file is returned directly, without prepareFiles, since there is only
                    // one.
                    return new File[] { new File(in, "a.png") };
                }
            };
            assertEquals(ScanError.NONE, task.acquire(0));

            // The page is expected under the source name followed by -1.tif in the output folder.
            File page = new File(task.getOutputPath(), "a.png-1.tif");
            // ImageIO.read returns null when no reader recognises the bytes, which shows the
            // stored file is not a readable image.
            assertNull(ImageIO.read(page));
            File plain = new File(in, "plain.tif");
            ObfuscatingStream.unobfuscateFile(page.getPath(), plain.getPath());
            assertEquals(30, ImageIO.read(plain).getWidth());
        }
        finally
        {
            System.clearProperty(ConfigConst.SYSTEM_PROP_PREFIX + ConfigConst.PROP_OBFUSCATE_IMAGES);
        }
    }

    @Test
    void aFileWhoseFirstPageIsDroppedAsBlankStillStartsItsOwnDocument() throws Exception
    {
        File tif = Files.createDirectories(home.resolve("blank")).resolve("a.tif").toFile();
        // a white first page, which the profile drops as blank, then a half black one
        BufferedImage written = new BufferedImage(20, 20, BufferedImage.TYPE_BYTE_BINARY);
        // Graphics on a new BufferedImage draw in white by default, and unfilled binary pixels are
        // black.
        written.getGraphics().fillRect(0, 0, 20, 20);
        // The TIFF writer's write-sequence calls make one file with two pages.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(tif))
        {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            writer.writeToSequence(new IIOImage(written, null, null), null);
            written = new BufferedImage(20, 20, BufferedImage.TYPE_BYTE_BINARY);
            written.getGraphics().fillRect(0, 0, 20, 10);
            writer.writeToSequence(new IIOImage(written, null, null), null);
            writer.endWriteSequence();
        }
        Job job = new Job();
        FileImportOptions fio = new FileImportOptions();
        // Asks the task to start a new document for each imported file, which is what isSplitDoc
        // later reports.
        fio.setCreateDocumentsForEachFile(true);
        job.setFileImportOptions(fio);
        BatchImportTask task = new BatchImportTask(job.createBatch(), null)
        {
            @Override
            protected File[] getFiles()
            {
                return new File[] { tif };
            }
        };
        ScanProfile profile = new ScanProfile();
        BlankPageDetection blank = new BlankPageDetection();
        // The profile's blank page step uses a blank percentage of 0.5, which the all-white page
        // meets and the half-black page is expected not to.
        blank.setBlankPerc(0.5f);
        profile.getOps().add(blank);
        task.setScanProfile(profile);
        List<PageProducerEvent> events = new ArrayList<>();
        task.addPageProducerListener(new PageProducerListener()
        {
            public void imageAppended(PageProducerEvent e)
            {
                events.add(e);
            }

            public void closeAndSwitchBatch(PageProducerEvent e)
            {
            }

            public void nodesDeleted(PageProducerEvent e)
            {
            }
        });

        assertEquals(ScanError.NONE, task.acquire(0));

        // Only the half-black second page survives, so exactly one event arrives.
        assertEquals(1, events.size());
        // The document split is still set on the first kept page, even though the file's true
        // first page was dropped.
        assertTrue(events.get(0).isSplitDoc());
    }
}
