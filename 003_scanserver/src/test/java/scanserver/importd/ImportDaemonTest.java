/*
 * Runs one daemon session over several watched-folder configurations and checks the outcome of
 * each. The test writes configurations and page files, backdates sub-folders, starts the daemon
 * and waits for nine batches. It then adds a late configuration and waits for the tenth before
 * stopping the daemon. Finally it checks batch contents, total pages, script effects, emptied or
 * kept folders, moved and purged files, and the transactions folder.
 */
package scanserver.importd;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import com.miriria.importd.sources.DocumentSourceConfiguration;

import scanclient.model.Batch;
import scanclient.util.ObjUtils;

import scanserver.importd.sources.FileSystemDocumentSourceConfiguration;
import scanserver.importd.sources.FileSystemDocumentSourceConfiguration.BatchCreationMethod;

/**
 * Watched folders (FileSystemDocumentSource) and job scripts.
 */
class ImportDaemonTest extends DaemonTestBase {
    /**
     * Baseline source for job 42. It watches watch/<name>, created here, takes *.png and polls
     * every second with a one-second modification threshold, which files written by page already
     * exceed.
     */
    private FileSystemDocumentSourceConfiguration watchedFolder(String name) {
        FileSystemDocumentSourceConfiguration c = new FileSystemDocumentSourceConfiguration();
        c.setName(name);
        c.setJobInstanceId(42);
        c.setWatchDirectory(new File(watch, name).getAbsolutePath());
        new File(watch, name).mkdirs();
        c.setFileMask("*.png");
        c.setPollPeriodSec(1);
        c.setModificationThreshold(1);
        return c;
    }

    /**
     * Returns the first batch whose batch.xml carries the given name, or null if none does. Every
     * folder passed in must contain a batch.xml.
     */
    private static Batch batchNamed(File[] batches, String name) {
        for (File b : batches) {
            Batch batch = (Batch) ObjUtils.objFromXml(new File(b, "batch.xml"));
            if (batch.getName().equals(name))
                return batch;
        }
        return null;
    }

    /**
     * One daemon run (the daemon is one per process): a folder whose files become one batch, one
     * whose sub-folders each become a batch, one split by batch size, one of a job whose script
     * hooks shape the batch, one whose files are moved after and purged later, one added while
     * the daemon runs; one whose job script aborts, whose transactions are rolled back; and two that
     * are not loaded.
     */
    @Test
    void watchedFoldersBecomeBatches() throws Exception {
        FileSystemDocumentSourceConfiguration all = watchedFolder("all");
        FileSystemDocumentSourceConfiguration perFolder = watchedFolder("perFolder");
        perFolder.setBatchCreationMethod(BatchCreationMethod.OneForEverySubDirectory);
        FileSystemDocumentSourceConfiguration scripted = watchedFolder("scripted");
        scripted.setJobInstanceId(43);
        // The hooks build the expected name step by step. batchCreated sets 'created', each of the
        // two pages appends '+page', and batchWillClose prefixes 'closed '. That gives 'closed
        // created+page+page', with priority 7 and status scanned, as checked below.
        job("Scripted", 43, "function batchCreated(b) { b.setDescription('created'); }\n"
            + "function preScan(b) { b.setPriority(7); return null; }\n"
            + "function pageArrived(b, p) { b.setDescription(b.getDescription() + '+page'); return null; }\n"
            + "function postScan(b) { b.setStatus('scanned'); }\n"
            + "function batchWillClose(b) { b.setName('closed ' + b.getDescription()); }\n");
        FileSystemDocumentSourceConfiguration split = watchedFolder("split");
        // With at most one file per batch, the two files in split make two batches.
        split.setMaxFilesOrDocsPerBatch(1);
        FileSystemDocumentSourceConfiguration aborting = watchedFolder("aborting");
        aborting.setJobInstanceId(44);
        // preScan aborts, so this folder sends no batch to the server and its file stays in place.
        job("Aborting", 44, "function preScan(b) { return { ReturnValue: Const.AbortOp }; }");
        // a sub-folder batch whose script stops after its first file: the next poll takes the other
        FileSystemDocumentSourceConfiguration stopped = watchedFolder("stopped");
        stopped.setBatchCreationMethod(BatchCreationMethod.OneForEverySubDirectory);
        stopped.setJobInstanceId(45);
        job("Stopping", 45, "function pageScanned(b, d, p) { return Const.AbortOp; }");
        FileSystemDocumentSourceConfiguration moved = watchedFolder("moved");
        File done = new File(home, "done");
        moved.setSuccessAction(DocumentSourceConfiguration.PostProcessItemAction.MoveToDirectory);
        moved.setSuccessMoveToFolder(done.getAbsolutePath());
        moved.setSuccessMovePurgeEnabled(true);
        moved.setSuccessMovePurgeHourInterval(1);
        page(new File(done, "imported-long-ago.png"));
        // Backdated two hours, beyond the one-hour purge interval, so the purge removes it. a.png
        // is moved in later with a fresh time and is kept.
        new File(done, "imported-long-ago.png").setLastModified(System.currentTimeMillis() - 2 * 3600000);
        for (FileSystemDocumentSourceConfiguration c : new FileSystemDocumentSourceConfiguration[] { all, perFolder, scripted, split, aborting, moved, stopped })
            ObjUtils.objToXml(c, new File(home, "conf/" + c.getName() + ".xml"));
        // not loaded: a configuration that cannot be read, and one for a folder another one watches
        java.nio.file.Files.write(new File(home, "conf/broken.xml").toPath(), "<broken".getBytes());
        // Watches the same folder as all under another name. The counts below assume the files in
        // all are imported only once.
        FileSystemDocumentSourceConfiguration again = watchedFolder("all");
        again.setName("again");
        ObjUtils.objToXml(again, new File(home, "conf/again.xml"));
        page(new File(watch, "all/a.png"));
        page(new File(watch, "all/b.png"));
        page(new File(watch, "perFolder/first/a.png"));
        page(new File(watch, "perFolder/second/b.png"));
        page(new File(watch, "perFolder/second/c.png"));
        page(new File(watch, "scripted/a.png"));
        page(new File(watch, "scripted/b.png"));
        page(new File(watch, "split/a.png"));
        page(new File(watch, "split/b.png"));
        page(new File(watch, "aborting/a.png"));
        page(new File(watch, "stopped/one/a.png"));
        page(new File(watch, "stopped/one/b.png"));
        page(new File(watch, "moved/a.png"));
        // Kept so the file can be compared byte for byte after it is moved to done.
        byte[] movedBytes = java.nio.file.Files.readAllBytes(new File(watch, "moved/a.png").toPath());
        // Adding files updates each sub-folder's modification time, so the sub-folders are set
        // back a minute like the files before the daemon starts.
        for (String dir : new String[] { "perFolder/first", "perFolder/second", "stopped/one" })
            new File(watch, dir).setLastModified(System.currentTimeMillis() - 60000);
        startDaemon();

        // Nine batches before the late folder: all 1, perFolder 2, scripted 1, split 2, moved 1,
        // stopped 2. aborting adds none.
        awaitBatches(9);
        // a configuration added while the daemon runs is loaded and started
        page(new File(watch, "late/a.png"));
        // The page is written before its configuration, so the file is already there when the
        // configuration is first loaded.
        ObjUtils.objToXml(watchedFolder("late"), new File(home, "conf/late.xml"));
        File[] batches = awaitBatches(10);
        // The pause lets deletes, moves and the purge finish before the daemon stops.
        Thread.sleep(2000);
        Main.stop(null);
        assertEquals(10, server.getBatchesFolder().list().length);
        int pages = 0;
        for (File b : batches) {
            Batch batch = (Batch) ObjUtils.objFromXml(new File(b, "batch.xml"));
            assertEquals(batch.getPageCount() + 1, b.list().length, "batch.xml and every page image");
            pages += batch.getPageCount();
        }
        // 13 pages: all 2, perFolder 3, scripted 2, split 2, moved 1, stopped 2, late 1.
        assertEquals(13, pages);
        Batch closed = batchNamed(batches, "closed created+page+page");
        assertEquals(2, closed.getPageCount());
        assertEquals(7, (int) closed.getPriority());
        assertEquals("scanned", closed.getStatus());
        for (String dir : new String[] { "all", "perFolder", "scripted", "split", "late", "stopped" })
            assertEquals(0, new File(watch, dir).list().length, "imported files are deleted from " + dir);
        assertTrue(new File(watch, "aborting/a.png").exists(), "aborted files stay");
        assertEquals("[a.png]", java.util.Arrays.toString(done.list()), "imported files are moved, old ones purged");
        assertArrayEquals(movedBytes, java.nio.file.Files.readAllBytes(new File(done, "a.png").toPath()), "a moved file keeps its bytes");
        // The transactions folder sits beside the batches folder. It is empty only if the aborted
        // and stopped imports left nothing open.
        assertEquals(0, new File(server.getBatchesFolder().getParentFile(), "transactions").list().length,
            "every transaction is committed or rolled back");
    }
}
