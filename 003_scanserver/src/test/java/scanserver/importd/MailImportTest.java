/*
 * Starts GreenMail with SMTP and IMAP on free loopback ports, creates two users and sends each of
 * them two messages with the same PNG attachment. Two IMAP sources are saved: each keeps the
 * default batch method, while all puts every mail into one batch. The daemon runs until three
 * batches exist, two from each and one from all. The test then checks that every batch folder
 * holds its pages and that the IMAP store is empty.
 */
package scanserver.importd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import scanclient.model.Batch;
import scanclient.util.ObjUtils;

import scanserver.importd.sources.EmailSourceConfiguration;

/**
 * Mail over IMAP (JavamailSource), with GreenMail as the mail server: one batch for every mail
 * of one mailbox, one for all mails of the other. The mailboxes have no password: a
 * configuration's password goes through EncryptUtils, which hides its strings (and POP3 needs
 * one).
 */
class MailImportTest extends DaemonTestBase {
    GreenMail mail;

    @AfterEach
    void stopMail() {
        mail.stop();
    }

    /**
     * Common settings for an IMAP source on job 42 that reads INBOX every second. user is the
     * GreenMail login, and no password is set.
     */
    private EmailSourceConfiguration mailbox(String name, String url, String user) {
        EmailSourceConfiguration c = new EmailSourceConfiguration();
        c.setName(name);
        c.setJobInstanceId(42);
        c.setUrl(url);
        c.setUsername(user);
        c.setWatchFolderName("INBOX");
        c.setPollPeriodSec(1);
        return c;
    }

    @Test
    void mailsBecomeBatches() throws Exception {
        // dynamicPort lets GreenMail choose a free port. The actual port is read back after start.
        ServerSetup smtp = new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort();
        mail = new GreenMail(new ServerSetup[] { smtp, new ServerSetup(0, "127.0.0.1", "imap").dynamicPort() });
        mail.start();
        mail.setUser("each@example.com", "each", "");
        mail.setUser("all@example.com", "all", "");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // Sending needs the SMTP port chosen at start, so a setup with that port is derived from
        // the original one.
        ServerSetup sent = smtp.port(mail.getSmtp().getPort());
        for (String to : new String[] { "each@example.com", "each@example.com", "all@example.com", "all@example.com" })
            GreenMailUtil.sendAttachmentEmail(to, "sender@example.com", "Scan", "A page", png.toByteArray(),
                "image/png", "page.png", "page", sent);

        EmailSourceConfiguration each = mailbox("each", "imap://127.0.0.1:" + mail.getImap().getPort(), "each");
        EmailSourceConfiguration all = mailbox("all", "imap://127.0.0.1:" + mail.getImap().getPort(), "all");
        all.setBatchCreationMethod(EmailSourceConfiguration.BatchCreationMethod.OneWithAllEmails);
        ObjUtils.objToXml(each, new File(home, "conf/each.xml"));
        ObjUtils.objToXml(all, new File(home, "conf/all.xml"));
        startDaemon();

        File[] batches = awaitBatches(3);
        Thread.sleep(2000);
        Main.stop(null);
        // Three batches: each mail sent to each makes its own batch, and the two sent to all share
        // one.
        assertEquals(3, server.getBatchesFolder().list().length);
        for (File b : batches) {
            Batch batch = (Batch) ObjUtils.objFromXml(new File(b, "batch.xml"));
            assertEquals(batch.getPageCount() + 1, b.list().length, "batch.xml and every page image");
        }
        assertEquals(0, mail.getManagers().getImapHostManager().getAllMessages().size(), "imported mails are deleted");
    }
}
