/*
 * Turns downloaded Box skills into batches on one background thread and periodically deletes
 * finished records. Each pass first purges DONE and FAILED skills when more than seven days have
 * passed since the last purge recorded in the info row. It then gathers DOWNLOADED skills plus
 * RETRYING skills last retried over 60 seconds ago. Each gathered skill is saved as PROCESSING
 * before the callback creates its batch, so later passes do not pick it up again. With nothing to
 * do, the thread waits up to three minutes on a private monitor, which wakeup cuts short; start
 * launches the thread and stop ends it after the current pass.
 */
package com.miriria.importd.box.skill;

import com.miriria.importd.box.skill.db.BoxSkillDAO;
import com.miriria.importd.box.skill.db.HibernateUtil;
import com.miriria.importd.box.skill.db.InfoDAO;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import javax.persistence.NoResultException;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class BoxSkillBatcher {
    private static final Logger LOG = Logger.getLogger(BoxSkillBatcher.class);

    /**
     * Invoked on the batch-creation thread once for each gathered skill, after that skill's status
     * has already been committed as PROCESSING.
     */
    public interface CreateBatchCallback {
        boolean createBatch(BoxSkillDAO skill);
    }

    private static class BatchCreationThread extends Thread {
        public AtomicBoolean shouldStop = new AtomicBoolean(false);
        private final Object semaphore = new Object();
        private CreateBatchCallback createBatchCb;

        /**
         * Minimum age, in seconds, of a RETRYING skill's last retry before the skill is taken
         * again.
         */
        private int secondsBeforeRetry = 60;
        /**
         * Purge interval; multiplied by 24*60*60*1000 it gives 604800000 ms, which still fits in
         * an int.
         */
        private int timeBetweenPurgesInDays = 7;

        public BatchCreationThread(CreateBatchCallback createBatchCb) {
            super("BoxSkill-BatchCreation");
            this.createBatchCb = createBatchCb;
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

        /**
         * Sets the status on the detached entity and reattaches it with update in its own
         * transaction, so each status change commits separately.
         */
        private void updateSkillStatus(BoxSkillDAO skill, BoxSkillDAO.Status status) {
            //update skill status
            skill.setStatus(status);
            HibernateUtil.doWork((Function<Session, Void>) session -> {
                session.update(skill);
                return null;
            }, String.format("Updating status to %s for file with file id %s", status.toString(), skill.getFileId()));
        }

        private void purgeDbIfNeeded() {
            long now = new Date().getTime();
            //load info db entry (or create it if needed)
            InfoDAO info = HibernateUtil.doWork((Function<Session, InfoDAO>) session -> {
                InfoDAO info1 = null;
                try {
                    info1 = (InfoDAO) session.createQuery("from InfoDAO").getSingleResult();
                } catch (NoResultException e) {
                    LOG.debug("No entries in table info. Creating new entry.");
                    info1 = new InfoDAO(now);
                    session.save(info1);
                }
                return info1;
            }, "Retrieving InfoDAO");

            //if need be, purge all skills with status DONE or FAILED
            if (now - info.getLastPurgeTime() > (timeBetweenPurgesInDays * 24 * 60 * 60 * 1000)) {
                int deletedCount = HibernateUtil.doWork((Function<Session, Integer>) session -> {
                    List<BoxSkillDAO> skills = session.createQuery("from BoxSkillDAO where status = :statusA or status = :statusB")
                            .setString("statusA", BoxSkillDAO.Status.DONE.toString())
                            .setString("statusB", BoxSkillDAO.Status.FAILED.toString())
                            .list();
                    // The deletions and the new purge time share one doWork transaction, so a
                    // failure rolls back both and the purge is tried again on the next pass.
                    for (BoxSkillDAO skill : skills)
                        session.delete(skill);
                    //remember when the purge happened
                    info.setLastPurgeTime(now);
                    session.update(info);
                    return skills.size();
                }, "Deleting all skills with status DONE or FAILED");

                LOG.info(String.format("Deleted %d skills.", deletedCount));
            }
        }

        private void doRun() {
            //purge db if needed
            purgeDbIfNeeded();

            List<BoxSkillDAO> skills;
            // Holding the monitor from these queries through the wait means a wakeup sent
            // meanwhile blocks until wait releases the monitor and then wakes the thread.
            synchronized (semaphore) {
                //load skills with status downloaded
                skills = HibernateUtil.doWork((Function<Session, List<BoxSkillDAO>>) session ->
                        session.createQuery("from BoxSkillDAO where status = :status")
                                .setString("status", BoxSkillDAO.Status.DOWNLOADED.toString())
                                .list(), "Retrieving all skills with status DOWNLOADED");

                //load skills with status retrying whose last retry is more than secondsBeforeRetry ago
                final long now = new Date().getTime();
                List<BoxSkillDAO> retrySkills = HibernateUtil.doWork((Function<Session, List<BoxSkillDAO>>) session -> {
                    long ms = secondsBeforeRetry * 1000;
                    // E.g. with now = 1000000 ms and 60 seconds, the threshold is 940000, so only
                    // skills last retried before that moment are returned.
                    long retryThreshold = now - ms; //value in ms
                    return session.createQuery("from BoxSkillDAO where status = :status and last_retry_time < :time")
                            .setString("status", BoxSkillDAO.Status.RETRYING.toString())
                            .setLong("time", retryThreshold)
                            .list();
                }, "Retrieving all skills with status RETRYING");
                LOG.debug(String.format("Skills: %d, Retry Skills %d", skills.size(), retrySkills.size()));

                //add retry skills to skills
                skills.addAll(retrySkills);

                if (skills.isEmpty()) {
                    try {
                        LOG.debug("No DOWNLOADED or RETRYING skills. Start waiting.");
                        // Sleeps up to 180000 ms, three minutes, or until wakeup; returning lets
                        // run start a fresh pass, including a new purge check.
                        semaphore.wait(180000);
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

            //Create batch for each skill
            for (BoxSkillDAO skill : skills) {
                //update skill status
                updateSkillStatus(skill, BoxSkillDAO.Status.PROCESSING);

                //create batch
                createBatchCb.createBatch(skill);
            }
        }

        /**
         * A Throwable from a pass, including one from the callback, is logged and the loop
         * continues; skills not yet reached in that pass keep their old status and are picked up
         * on a later pass.
         */
        public void run() {
            while (!shouldStop.get()) {
                try {
                    doRun();
                } catch (Throwable e) { //catch everything we can
                    LOG.error("Exception while running BatchCreation thread.", e);
                }
            }
        }
    }

    private CreateBatchCallback createBatchCb;
    private BatchCreationThread bcThread;

    /**
     * Creates the thread but does not start it; start must be called for any batches to be made.
     */
    public BoxSkillBatcher(CreateBatchCallback createBatchCb) {
        this.createBatchCb = createBatchCb;
        bcThread = new BatchCreationThread(createBatchCb);
    }

    public void start() {
        bcThread.start();
    }

    public void wakeup() {
        bcThread.wakeup();
    }

    public void stop() {
        bcThread.shutdown();
    }
}
