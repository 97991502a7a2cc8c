package com.miriria.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

import scanclient.model.Batch;
import scanclient.util.FileUtils;

import daltetec.model.workflow.ProcessImpl;

import scanserver.util.hibernate.HibernateUtil;

/**
 * The server's clean-up of batches: finds the batches that are old enough to go, and deletes them from
 * the tables, with their processes, and from the images folder ({@code <images>/<batch id>}, a data
 * transaction's files in {@code <images>/trx/<transaction id>}).
 */
public class BatchCleanup {

    private static final Logger LOG = Logger.getLogger(BatchCleanup.class);

    /** The name of this server in a cluster, for the log. */
    private static String hostName;

    /** The images folder. */
    private static String imagesDir;

    /** The release runs of a batch's processes (014 release-released.hbm.xml). */
    private static final String RUNS = "select id from BatchReleaseRuns where processId in (select id from WFProcesses where batchId = :batchId)";

    private static final String ITEM_RUNS = "select id from ItemReleaseRuns where batchReleaseRunId in (" + RUNS + ")";

    /** Deletes a batch's release runs, which refer to its nodes and processes. */
    private static final String[] DELETE_RELEASE_RUNS = {
        "delete from ItemReleaseRun_finConfigs where ownerId in (" + ITEM_RUNS + ")",
        "delete from ItemReleaseRun_relConfigs where ownerId in (" + ITEM_RUNS + ")",
        "delete from ItemReleaseRuns where batchReleaseRunId in (" + RUNS + ")",
        "delete from NodeReleaseRun_releasedItems where ownerId in (" + RUNS + ")",
        "delete from NodeReleaseRun_failedItems where ownerId in (" + RUNS + ")",
        "delete from BatchReleaseRuns where processId in (select id from WFProcesses where batchId = :batchId)" };

    public static void setHostName(String name) {
        hostName = name;
    }

    public static void setImagesDir(String dir) {
        imagesDir = dir;
    }

    /** The UUIDs of the batches whose release finished before the date. */
    @SuppressWarnings("unchecked")
    public static List<String> getBatchesReleasedBefore(Session session, Date date) {
        return session.createSQLQuery("select distinct n.uuid from Nodes n join batches b on b.id = n.id"
                + " join BatchReleaseRuns brr on brr.nodeId = b.id where brr.finished = 'Y' and brr.releaseEndTime < :date")
            .addScalar("uuid", Hibernate.STRING).setTimestamp("date", date).list();
    }

    /** The UUIDs of the batches created before the date. */
    @SuppressWarnings("unchecked")
    public static List<String> getBatchesCreatedBefore(Session session, Date date) {
        return session.createSQLQuery("select n.uuid from Nodes n join batches b on b.id = n.id where b.createDate < :date")
            .addScalar("uuid", Hibernate.STRING).setTimestamp("date", date).list();
    }

    /**
     * Deletes the batches, each given by its UUID or its id: its rows (with its documents, pages,
     * processes and release runs) where they still stand, and its folders. A batch that fails is
     * logged and left.
     *
     * @return the UUIDs of the batches deleted from the tables
     */
    public static List<String> deleteBatches(List<?> batches) {
        List<String> deleted = new ArrayList<String>();
        for (Object key : batches) {
            try {
                List<Long> trxIds = new ArrayList<Long>();
                Batch batch = HibernateUtil.execHbAction(session -> {
                    Batch found = (Batch) (key instanceof Number ? session.get(Batch.class, ((Number) key).longValue())
                            : session.createCriteria(Batch.class).add(Restrictions.eq("uuid", key)).uniqueResult());
                    if (found != null) {
                        for (String sql : DELETE_RELEASE_RUNS)
                            session.createSQLQuery(sql).setLong("batchId", found.getId()).executeUpdate();
                        session.delete(found);
                        for (Object p : session.createCriteria(ProcessImpl.class).add(Restrictions.eq("batchId", found.getId())).list()) {
                            trxIds.add(((ProcessImpl) p).getTrxId());
                            session.delete(p);
                        }
                    }
                    return found;
                });
                if (batch == null && !(key instanceof Number))
                    continue;
                long id = batch != null ? batch.getId() : ((Number) key).longValue();
                FileUtils.deleteDir(new File(imagesDir, Long.toString(id)));
                for (Long trxId : trxIds)
                    if (trxId != 0)
                        FileUtils.deleteDir(trxDir(trxId));
                if (batch != null) {
                    deleted.add(batch.getUuid());
                    LOG.info(String.format("%s: batch %d (%s) deleted", hostName, id, batch.getUuid()));
                }
            } catch (Exception e) {
                LOG.error(String.format("%s: batch %s not deleted", hostName, key), e);
            }
        }
        return deleted;
    }

    /**
     * Deletes the new batches that stand only in a data transaction whose client session has ended:
     * the processes without a batch in the tables (node id 0) whose user session is gone, with the
     * transaction's folder.
     *
     * @return the UUIDs of the processes deleted
     */
    public static List<String> deleteBatchesFromDtxn() {
        List<String> deleted = new ArrayList<String>();
        List<Long> trxIds = new ArrayList<Long>();
        HibernateUtil.execHbAction(session -> {
            for (Object p : session.createQuery("from ProcessImpl p where p.nodeId = 0 and p.trxId <> 0"
                    + " and (p.userSessionId is null or p.userSessionId not in (select s.uuid from UserSession s where s.uuid is not null))")
                .list()) {
                trxIds.add(((ProcessImpl) p).getTrxId());
                deleted.add(((ProcessImpl) p).getUuid());
                session.delete(p);
            }
            return null;
        });
        for (Long trxId : trxIds)
            FileUtils.deleteDir(trxDir(trxId));
        if (!deleted.isEmpty())
            LOG.info(String.format("%s: %d batches of ended data transactions deleted", hostName, deleted.size()));
        return deleted;
    }

    private static File trxDir(long trxId) {
        return new File(new File(imagesDir, "trx"), Long.toString(trxId));
    }
}
