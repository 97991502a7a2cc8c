/*
 * Downloads pending Box files on one background thread and records each outcome in the database.
 * Each pass of the thread's loop queries skills with status PENDING and downloads each file's
 * content into the download directory. A successful file is saved as DOWNLOADED with its path and
 * then handed to the listener; if the download, the update or the listener throws, the skill is
 * saved as FAILED instead. When nothing is pending, the thread waits on a private monitor for up
 * to five minutes, and wakeup cuts that wait short. start launches the thread, and stop asks it to
 * end after its current pass.
 */
package com.miriria.importd.box.skill;

import com.miriria.importd.box.skill.db.BoxSkillDAO;
import com.miriria.importd.box.skill.db.HibernateUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.hibernate.Session;

public class BoxFileFetcher {
    private static final Logger LOG = Logger.getLogger(BoxFileFetcher.class);
    private OnFileDownloadedListener onFileDownloadedListener;
    /** The Box API's address; BoxSkillSource sets it from importd.server.boxskill.apiUrl. */
    public static String apiUrl = "https://api.box.com/2.0";

    /**
     * Called on the download thread after the skill has been saved as DOWNLOADED; if it throws,
     * the skill is saved again as FAILED.
     */
    public interface OnFileDownloadedListener {
        void onFileDownloaded(BoxSkillDAO skill, String downloadPath);
    }

    private static class DownloadThread extends Thread {
        private String downloadDir;
        /**
         * Checked only at the top of each loop pass, so a pass that is already downloading
         * finishes its whole list before the thread ends.
         */
        public AtomicBoolean shouldStop = new AtomicBoolean(false);
        /**
         * Monitor shared by wakeup and doRun; doRun holds it from the query until wait, so a
         * wakeup sent during the query blocks until wait releases the monitor and is then
         * delivered rather than lost.
         */
        private final Object semaphore = new Object();
        private OnFileDownloadedListener onFileDownloadedListener;

        public DownloadThread(String downloadDir, OnFileDownloadedListener onFileDownloadedListener) {
            super("BoxSkill-Download");
            this.downloadDir = downloadDir;
            this.onFileDownloadedListener = onFileDownloadedListener;
        }

        public void wakeup() {
            synchronized(semaphore) {
                semaphore.notify();
            }
        }

        public void shutdown() {
            shouldStop.set(true);
            wakeup();
        }

        private void downloadFile(BoxSkillDAO skill, String downloadPath) throws IOException {
            String urlStr = String.format("%s/files/%s/content?access_token=%s",
                    apiUrl, skill.getFileId(), skill.getAccessToken());
            URL url = new URL(urlStr);
            // Both the connect and read timeouts are 300000 ms, five minutes, and the file at
            // downloadPath is created or overwritten.
            FileUtils.copyURLToFile(url, new File(downloadPath), 300000, 300000);
        }

        private void doRun() {
            List<BoxSkillDAO> skills;
            synchronized (semaphore) {
                skills = HibernateUtil.doWork((Function<Session, List<BoxSkillDAO>>) session ->
                        session.createQuery("from BoxSkillDAO where status = :status")
                                .setString("status", BoxSkillDAO.Status.PENDING.toString())
                                .list(), "Retrieving all skills with status PENDING");
                if (skills == null || skills.isEmpty()) {
                    try {
                        LOG.debug("No PENDING skills. Start waiting.");
                        // Sleeps up to 300000 ms, five minutes, or until wakeup notifies;
                        // returning lets run start a fresh query.
                        semaphore.wait(300000);
                        return;
                    } catch (InterruptedException e) {
                        LOG.warn("Thread interrupted.");
                        LOG.error(e);
                    } catch (IllegalMonitorStateException e) {
                        LOG.error("IllegalMonitorStateException");
                        LOG.error(e);
                    }
                }
            }

            for (BoxSkillDAO skill : skills) {
                try {
                    // Concatenating with the empty string turns a null filename into "null"
                    // instead of throwing.
                    String filename = "" + skill.getFilename();
                    // Each of these characters is replaced by an underscore, e.g. "a:b?.pdf"
                    // becomes "a_b_.pdf".
                    List<Character> forbiddenChars = Arrays.asList('<', '>', ':', '"', '/', '\\', '|', '?', '*');
                    for (Character c : forbiddenChars) {
                        filename = filename.replace(c, '_');
                    }
                    LOG.debug(String.format("Original filename: %s -- New filename: %s", skill.getFilename(), filename));

                    // Prefixing the database id keeps two skills with the same filename apart,
                    // e.g. id 42 gives "<downloadDir>/42_a_b_.pdf".
                    String downloadPath = downloadDir + File.separator + skill.getId() + "_" + filename;
                    downloadFile(skill, downloadPath);

                    //update status to downloaded
                    skill.setStatus(BoxSkillDAO.Status.DOWNLOADED);
                    skill.setDownloadPath(downloadPath);
                    HibernateUtil.doWork((Function<Session, Void>) session -> {
                        session.update(skill);
                        return null;
                    }, String.format("Updating downloadPath and status to DOWNLOADED for file with file id %s", skill.getFileId()));

                    //call listener
                    onFileDownloadedListener.onFileDownloaded(skill, downloadPath);
                } catch (Exception e) {
                    LOG.error(String.format("Failed to download file %s from skill with id %s", skill.getFilename(), skill.getFileId()), e);

                    //update status to failed
                    skill.setStatus(BoxSkillDAO.Status.FAILED);
                    HibernateUtil.doWork((Function<Session, Void>) session -> {
                        session.update(skill);
                        return null;
                    }, String.format("Updating status to FAILED for file with file id %s", skill.getFileId()));
                }
            }
        }

        public void run() {
            while (!shouldStop.get()) {
                try {
                    // Catching Throwable keeps one failed pass from ending the thread; the loop
                    // simply calls doRun again.
                    doRun();
                } catch (Throwable e) { //catch everything we can
                    LOG.error("Exception while running BoxDownload thread.", e);
                }
            }
        }
    }

    private DownloadThread dlThread;

    /**
     * The listener is passed to the thread, which is what calls it; the thread is created here but
     * runs only after start.
     */
    public BoxFileFetcher(String downloadDir, OnFileDownloadedListener onFileDownloadedListener) {
        this.onFileDownloadedListener = onFileDownloadedListener;
        dlThread = new DownloadThread(downloadDir, onFileDownloadedListener);
    }

    public void start() {
        dlThread.start();
    }

    public void wakeup() {
        dlThread.wakeup();
    }

    public void stop() {
        dlThread.shutdown();
    }
}
