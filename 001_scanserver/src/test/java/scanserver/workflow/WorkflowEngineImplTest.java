/*
 * Runs WorkflowEngineImpl over a temporary image folder. A process with batch id 7 starts a data
 * transaction and saves one three-byte image into it, then the tests commit or roll back and
 * inspect the transaction and batch folders. A further test matches thumbnails to image base
 * names.
 */
package scanserver.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miriria.tc.model.object.IPage;

import daltetec.model.workflow.ProcessImpl;

/** The images of a data transaction reach the batch's folder only when it commits. */
class WorkflowEngineImplTest {

    @TempDir
    Path images;

    /**
     * The image stays in the transaction's folder, as the final check shows. The page is a proxy
     * that answers getFileName and returns null from every other IPage method.
     */
    private ProcessImpl processWithImage(WorkflowEngineImpl engine, String fileName) throws Exception {
        ProcessImpl process = new ProcessImpl(null);
        process.setBatchId(7);
        engine.startDataTransaction("scan", process);
        // A started transaction has a non-zero id, and commit and rollback both set it back to 0.
        assertNotEquals(0, process.getTrxId());
        IPage page = (IPage) Proxy.newProxyInstance(IPage.class.getClassLoader(), new Class<?>[] {IPage.class},
            (proxy, method, args) -> method.getName().equals("getFileName") ? fileName : null);
        engine.saveImage("scan", process, page, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        assertFalse(new File(engine.batchDir(7), fileName).exists());
        return process;
    }

    @Test
    void committedTransactionMovesItsImagesIntoTheBatch() throws Exception {
        WorkflowEngineImpl engine = new WorkflowEngineImpl(images.toFile(), 0);
        ProcessImpl process = processWithImage(engine, "p1.tif");
        long trxId = process.getTrxId();

        // prepareToCommitDataTransaction runs before dataTransactionCommitted. The commit moves
        // the 3 bytes into the batch folder, deletes the transaction folder and clears the id.
        engine.prepareToCommitDataTransaction(process);
        engine.dataTransactionCommitted(process, trxId);

        assertEquals(3, Files.size(new File(engine.batchDir(7), "p1.tif").toPath()));
        assertFalse(engine.trxDir(trxId).exists());
        assertEquals(0, process.getTrxId());
    }

    @Test
    void rolledBackTransactionLeavesNoTraceAndDropsTheBatchFolderItMade() throws Exception {
        WorkflowEngineImpl engine = new WorkflowEngineImpl(images.toFile(), 0);
        ProcessImpl process = processWithImage(engine, "p1.tif");
        long trxId = process.getTrxId();
        // The batch folder exists before the rollback, and the call with true removes it along
        // with the transaction folder.
        engine.batchDir(7).mkdirs();

        engine.dataTransactionRolledBack(process, trxId, true);

        assertFalse(engine.trxDir(trxId).exists());
        assertFalse(engine.batchDir(7).exists());
        assertEquals(0, process.getTrxId());
    }

    @Test
    void thumbnailsAreFoundByTheirImagesBaseNames() throws Exception {
        WorkflowEngineImpl engine = new WorkflowEngineImpl(images.toFile(), 0);
        File dir = engine.batchDir(7);
        dir.mkdirs();
        for (String name : new String[] {"p1.tif", "p1.tif.thumb400.jpg", "p2.tif.thumb400.jpg", "p3.tif.thumb256.jpg"})
            Files.write(new File(dir, name).toPath(), new byte[] {0});

        // p1 and p3 find their thumbnails whatever their size, 400 or 256. p2's thumbnail is left
        // out because p2 is not named, and the image p1.tif is not returned.
        assertEquals(Set.of("p1.tif.thumb400.jpg", "p3.tif.thumb256.jpg"), engine.thumbnailsForImages(dir, Set.of("p1", "p3")));
        assertTrue(engine.thumbnailsForImages(dir, Set.of("p9")).isEmpty());
    }
}
