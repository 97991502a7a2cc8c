/*
 * Tests the daemon's SOAP client against an in-process ImportServer that runs on each test's
 * temporary folder. setUp writes one job and one user there before starting the server, and
 * tearDown stops it so that every test begins with fresh files. One test checks that a wrong
 * password is refused at login. The other opens two data transactions on the same job and checks
 * that only the committed one leaves a batch folder behind.
 */
package scanserver.importd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanclient.clientcomp.ClientComponentInfo;
import scanclient.model.Batch;
import scanclient.model.BatchPersistConst;
import scanclient.model.Job;
import scanclient.util.ObjUtils;

import daltetec.model.workflow.ProcessImpl;

import scanserver.importd.clientapi.ScanServerException_Exception;
import standin.importserver.ImportServer;

/**
 * The daemon's SOAP client: login, and a data transaction that is committed or rolled back.
 */
class ServerConnectorTest {
    @TempDir
    Path tmp;
    ImportServer server;

    @BeforeEach
    void setUp() throws Exception {
        File srv = tmp.toFile();
        new File(srv, "jobs").mkdirs();
        Job job = new Job();
        job.setName("Invoices");
        job.setInstanceId(42);
        // The job is written as XML into the jobs folder, and the second test loads it by the name
        // Invoices.
        ObjUtils.objToXml(job, new File(srv, "jobs/invoices.xml"));
        try (Writer w = new FileWriter(new File(srv, "users.properties"))) {
            // One user, scan, whose password is right; the first test logs in with a different
            // password, so its login must fail.
            w.write("scan=right\n");
        }
        server = new ImportServer(srv, 0);
        BatchPersistConst.init("", "", "", false);
    }

    @AfterEach
    void tearDown() {
        server.stop();
    }

    private ServerConnector connector(String user, String password) {
        return new ServerConnector(new ClientComponentInfo(ClientComponentInfo.ComponentType.ImportDaemon, "uuid-1", "."),
            server.getUrl(), user, password);
    }

    @Test
    void loginRefusesAWrongPassword() {
        assertThrows(ScanServerException_Exception.class, () -> connector("scan", "wrong").loginClientComponent());
    }

    @Test
    void transactionIsCommittedOrRolledBack() throws Exception {
        ServerConnector conn = connector("scan", "right");
        assertEquals("scan", conn.loginClientComponent().getUserName());
        Job job = conn.loadJobByName("Invoices");
        assertNotNull(job);
        byte[] image = { 1, 2, 3 };

        // The transaction is opened with the job's instance id, 42, which setUp stored in the job
        // file.
        ProcessImpl dropped = conn.startDataTransaction(job.getInstanceId());
        conn.uploadImage(dropped, new ByteArrayInputStream(image), image.length, "page0001.tif");
        conn.rollbackDataTransaction(dropped);
        // Once it is rolled back, the dropped transaction cannot carry a batch, so the upload must
        // throw.
        assertThrows(ScanServerException_Exception.class, () -> conn.uploadBatch(job.createBatch(), dropped, false));

        ProcessImpl kept = conn.startDataTransaction(job.getInstanceId());
        conn.uploadImage(kept, new ByteArrayInputStream(image), image.length, "page0001.tif");
        Batch batch = job.createBatch();
        long batchId = conn.uploadBatch(batch, kept, false);
        File batchDir = new File(server.getBatchesFolder(), Long.toString(batchId));
        // The length is 3 because the three uploaded image bytes are stored as page0001.tif in the
        // folder named after the returned batch id.
        assertEquals(3, new File(batchDir, "page0001.tif").length());
        // the server's answer gives the new nodes the ids they were saved under
        Batch saved = (Batch) ObjUtils.objFromXml(new File(batchDir, "batch.xml"));
        assertNotEquals(0, batch.getLastDocument().getId());
        assertEquals(saved.getLastDocument().getId(), batch.getLastDocument().getId());
        // Exactly one batch folder means the rolled-back transaction left nothing in the batches
        // folder.
        assertEquals(1, server.getBatchesFolder().list().length);
    }
}
