/*
 * Shared fixture for the daemon tests. Before each test it builds a server folder with a jobs
 * subfolder, starts ImportServer on it and registers job 42. It creates the daemon's home with
 * conf and watch folders and an importd.properties naming the server URL, then points the
 * home-directory system property at it. Tests add configurations and files, call startDaemon, poll
 * with awaitBatches and stop the daemon themselves. tearDown calls Main.stop again whenever
 * startDaemon ran, then stops the server.
 */
package scanserver.importd;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import scanclient.model.Job;
import scanclient.util.ObjUtils;

import standin.importserver.ImportServer;

/**
 * A home folder for the daemon, and the scan server stand-in with job 42 "Invoices". The daemon
 * is one per process, so each test class starts it once, through Main as the start does.
 */
abstract class DaemonTestBase {
    @TempDir
    Path tmp;
    ImportServer server;
    File home;
    File watch;
    Thread daemon;

    @BeforeEach
    void setUp() throws Exception {
        File srv = tmp.resolve("server").toFile();
        new File(srv, "jobs").mkdirs();
        server = new ImportServer(srv, 0);
        job("Invoices", 42, null);
        home = tmp.resolve("home").toFile();
        watch = new File(home, "watch");
        new File(home, "conf").mkdirs();
        watch.mkdirs();
        try (Writer w = new FileWriter(new File(home, "importd.properties"))) {
            w.write("importd.server.url=" + server.getUrl() + "\n");
        }
        System.setProperty(Main.PROPERTY_HOME_DIRECTORY, home.getAbsolutePath());
    }

    @AfterEach
    void tearDown() {
        if (daemon != null)
            Main.stop(null);
        server.stop();
    }

    /**
     * Writes a job definition as XML into the jobs folder, which sits beside the server's batches
     * folder under the same parent.
     */
    void job(String name, long instanceId, String script) throws Exception {
        Job job = new Job();
        job.setName(name);
        job.setInstanceId(instanceId);
        job.setScript(script);
        ObjUtils.objToXml(job, new File(server.getBatchesFolder().getParentFile(), "jobs/" + name + ".xml"));
    }

    /**
     * Writes a blank 40×30 PNG and backdates it by a minute, so sources with a short modification
     * threshold take it at the first poll.
     */
    static void page(File f) throws Exception {
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
        f.setLastModified(System.currentTimeMillis() - 60000);
    }

    void startDaemon() {
        // startBlocking runs on its own thread so the test can continue. Marking it a daemon
        // thread keeps it from holding the JVM open.
        daemon = new Thread(Main::startBlocking, "importd");
        daemon.setDaemon(true);
        daemon.start();
    }

    /**
     * Polls every 200 ms until the batches folder holds at least count entries or 60 s pass. It
     * returns the last listing, which holds fewer entries on timeout, so callers assert the count
     * themselves.
     */
    File[] awaitBatches(int count) throws InterruptedException {
        long until = System.currentTimeMillis() + 60000;
        File[] batches;
        while ((batches = server.getBatchesFolder().listFiles()).length < count && System.currentTimeMillis() < until)
            Thread.sleep(200);
        return batches;
    }

}
