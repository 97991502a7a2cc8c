/*
 * Builds a mail folder tree on disk for ExchangeServer: two mails in Inbox/Scans, a second Scans
 * folder at the root, and two mails already in Done, one of them backdated two hours. One email
 * source watching Inbox\Scans, with a one-hour purge on Done, is saved and the daemon started.
 * After two batches arrive the daemon is stopped. The test then checks the files of each batch,
 * the emptied watch folder, the contents of Done and which mail ended up in Deleted Items.
 */
package scanserver.importd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.miriria.importd.sources.DocumentSourceConfiguration;

import scanclient.model.Batch;
import scanclient.util.ObjUtils;

import scanserver.importd.sources.EmailSourceConfiguration;

import standin.ews.ExchangeServer;

/**
 * Mail from Exchange Web Services (ExchangeEmailSource), with the stand-in as the server: one
 * batch for every mail of a nested watch folder; imported mails are moved to the success folder,
 * whose purge sends only the mails older than its age to Deleted Items.
 */
class ExchangeImportTest extends DaemonTestBase {
    @Test
    void exchangeMailsBecomeBatches() throws Exception {
        File mailRoot = tmp.resolve("exchange").toFile();
        File watched = new File(mailRoot, "Inbox/Scans");
        watched.mkdirs();
        new File(mailRoot, "Scans").mkdirs(); // same name elsewhere: the path tells them apart
        // One PNG is encoded once and attached in base64 to every mail, so each mail gives one
        // page image.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        File done = new File(mailRoot, "Done");
        done.mkdirs();
        // Each .eml is a multipart/mixed message with a text part and the PNG attachment. Its
        // Message-ID is built from the file name, so every mail is distinct.
        for (File eml : new File[] { new File(watched, "one.eml"), new File(watched, "two.eml"), new File(done, "fresh.eml"), new File(done, "old.eml") })
            Files.write(eml.toPath(), ("From: Sender <sender@example.com>\r\nTo: scans@example.com\r\n"
                + "Subject: Scan " + eml.getName() + "\r\nMessage-ID: <" + eml.getName() + "@example.com>\r\nMIME-Version: 1.0\r\n"
                + "Content-Type: multipart/mixed; boundary=\"XX\"\r\n\r\n--XX\r\nContent-Type: text/plain\r\n\r\nA page\r\n"
                + "--XX\r\nContent-Type: image/png\r\nContent-Disposition: attachment; filename=\"page.png\"\r\n"
                + "Content-Transfer-Encoding: base64\r\n\r\n" + Base64.getMimeEncoder().encodeToString(png.toByteArray())
                + "\r\n--XX--\r\n").getBytes(StandardCharsets.US_ASCII));
        // Two hours is past the one-hour purge interval set below, so only old.eml qualifies for
        // the purge. fresh.eml keeps the current time and stays in Done.
        new File(done, "old.eml").setLastModified(System.currentTimeMillis() - 2 * 3600000);
        ExchangeServer exchange = new ExchangeServer(mailRoot, 0);
        try {
            EmailSourceConfiguration c = new EmailSourceConfiguration();
            c.setName("exchange");
            c.setJobInstanceId(42);
            c.setUrl(exchange.getUrl());
            c.setUsername("scans");
            // The backslash separates folder levels, which selects Inbox/Scans rather than the
            // top-level Scans folder.
            c.setWatchFolderName("Inbox\\Scans");
            c.setPollPeriodSec(1);
            c.setSuccessAction(DocumentSourceConfiguration.PostProcessItemAction.MoveToDirectory);
            // Done is given as a mailbox folder name, not as a file path.
            c.setSuccessMoveToFolder("Done");
            c.setSuccessMovePurgeEnabled(true);
            c.setSuccessMovePurgeHourInterval(1);
            ObjUtils.objToXml(c, new File(home, "conf/exchange.xml"));
            startDaemon();

            File[] batches = awaitBatches(2);
            // The pause lets the moves and the purge of the last poll finish before the daemon
            // stops and the folders are listed.
            Thread.sleep(2000);
            Main.stop(null);
            assertEquals(2, server.getBatchesFolder().list().length);
            for (File b : batches) {
                Batch batch = (Batch) ObjUtils.objFromXml(new File(b, "batch.xml"));
                assertEquals(batch.getPageCount() + 1, b.list().length, "batch.xml and every page image");
            }
            assertEquals(0, watched.list().length, "imported mails are moved");
            // TreeSet sorts the listing, so the comparison does not depend on the order the file
            // system returns.
            assertEquals("[fresh.eml, one.eml, two.eml]", new TreeSet<String>(Arrays.asList(done.list())).toString());
            assertEquals("[old.eml]", Arrays.toString(new File(mailRoot, "Deleted Items").list()), "only the old mail is purged");
        } finally {
            exchange.stop();
        }
    }
}
