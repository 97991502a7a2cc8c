/*
 * Runs the daemon end to end through a Box skill source. It writes two page files into the BoxApi
 * files folder and points importd.properties at that API and at temporary Tomcat and database
 * folders. It then saves a source configuration bound to a free port, starts the daemon and posts
 * one skill event per file. After the batch appears it stops the daemon and checks the batch
 * count, the page count and that the download folder was emptied.
 */
package scanserver.importd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import scanclient.model.Batch;
import scanclient.util.ObjUtils;

import scanserver.importd.sources.BoxSkillSourceConfiguration;

import standin.boxapi.BoxApi;

/**
 * Box skill events (BoxSkillSource): received by its embedded Tomcat, kept in H2, the file fetched
 * from the Box API stand-in and imported; an event of an ignored user is not.
 */
class BoxSkillImportTest extends DaemonTestBase {
    /**
     * Sends a minimal skill invocation as JSON and returns the HTTP status. The body carries the
     * file id and name under source, read and write tokens, and the creating user's name, which
     * the ignore list is matched against. Values are concatenated without escaping, so ids, names
     * and users must not contain double quotes.
     */
    private static int post(int port, String fileId, String name, String user) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"id\":\"inv-" + fileId + "\",\"skill\":{\"id\":\"skill\"},\"source\":{\"id\":\"" + fileId + "\",\"name\":\"" + name
                + "\"},\"token\":{\"read\":{\"access_token\":\"read\",\"expires_in\":3600},\"write\":{\"access_token\":\"write\",\"expires_in\":3600}},"
                + "\"event\":{\"created_by\":{\"type\":\"user\",\"name\":\"" + user + "\"}}}").getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode completes the exchange. A refused connection is thrown earlier, at
        // getOutputStream, as ConnectException, and the caller's retry loop depends on that.
        return c.getResponseCode();
    }

    @Test
    void skillEventsBecomeBatches() throws Exception {
        BoxApi box = new BoxApi(tmp.resolve("box").toFile(), 0);
        try {
            page(new File(box.getFilesFolder(), "f1"));
            page(new File(box.getFilesFolder(), "f2"));
            int port;
            // Port 0 lets the OS pick a free port. The socket is closed at once so the daemon's
            // embedded server can bind that port.
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            // Opened in append mode so the server URL written by setUp stays in the file.
            try (Writer w = new FileWriter(new File(home, "importd.properties"), true)) {
                w.write("importd.server.boxskill.apiUrl=" + box.getUrl() + "\n");
                w.write("importd.server.boxskill.serverroot=" + tmp.resolve("tomcat").toString().replace('\\', '/') + "\n");
                // the database folder is taken relative to the working directory
                w.write("importd.server.boxskill.dbdir=" + Paths.get("").toAbsolutePath().relativize(tmp.resolve("db")).toString().replace('\\', '/') + "\n");
            }
            BoxSkillSourceConfiguration c = new BoxSkillSourceConfiguration();
            c.setName("box");
            c.setJobInstanceId(42);
            c.setPort(port);
            c.setIgnoreFromUsers("robot");
            c.setDownloadDirectory(tmp.resolve("download").toFile().getAbsolutePath());
            new File(c.getDownloadDirectory()).mkdirs();
            ObjUtils.objToXml(c, new File(home, "conf/box.xml"));
            startDaemon();

            // The embedded server comes up some time after startDaemon, so the first post is
            // retried every 200 ms for up to 60 s until the port accepts a connection. Once it
            // succeeds, the f1 event has been delivered.
            long until = System.currentTimeMillis() + 60000;
            while (System.currentTimeMillis() < until) {
                try {
                    post(port, "f1", "scan:1.png", "alice");
                    break;
                } catch (java.net.ConnectException notYet) {
                    Thread.sleep(200);
                }
            }
            // The ignored user's event is still answered with 200. That it makes no batch is shown
            // only by the folder count taken below.
            assertEquals(200, post(port, "f2", "ignored.png", "robot"));
            File[] batches = awaitBatches(1);
            // Waits past the first batch so that a batch from the robot event, had one been made,
            // would also be counted.
            Thread.sleep(2000);
            Main.stop(null);
            assertEquals(1, server.getBatchesFolder().list().length, "the ignored user's event makes none");
            Batch batch = (Batch) ObjUtils.objFromXml(new File(batches[0], "batch.xml"));
            assertEquals(1, batch.getPageCount());
            assertEquals(0, new File(c.getDownloadDirectory()).list().length, "the fetched file is deleted after import");
        } finally {
            box.stop();
        }
    }
}
