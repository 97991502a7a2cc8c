/*
 * Runs the batch clean-up jobs against tables built from the Hibernate mappings in an in-memory H2
 * database. createSchema runs once before all tests: it creates the tables, starts HibernateUtil
 * and points BatchCleanup at a temporary images folder, so every test shares that database and
 * folder. Helpers save batches with a process and an image folder, run native SQL for rows outside
 * the mapped classes, and read rows back by id or by count. Each test seeds its rows, calls one
 * clean-up entry point and then checks both the database and the files.
 */
package com.miriria.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.cfg.Configuration;
import org.hibernate.tool.hbm2ddl.SchemaExport;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Page;
import scanclient.model.WNode;

import daltetec.model.workflow.ProcessImpl;
import daltetec.model.workflow.WorkflowImpl;

import scanserver.model.UserSession;
import scanserver.util.hibernate.CustomH2Dialect;
import scanserver.util.hibernate.HibernateUtil;

/** The server's clean-up tasks on an H2 database made from 014's mappings, with an images folder. */
class CleanupTasksTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after each connection closes, so
     * the schema lasts for the whole run.
     */
    static final String URL = "jdbc:h2:mem:cleanup;DB_CLOSE_DELAY=-1";

    /** All but release-released.hbm.xml, whose classes stand in the release daemon: its tables are made, keys included. */
    static final String[] MAPPINGS = { "event.hbm.xml", "event-server.hbm.xml", "stats.hbm.xml", "auth.hbm.xml",
            "auth-server.hbm.xml", "index.hbm.xml", "model.hbm.xml", "release.hbm.xml", "workflow.hbm.xml",
            "classification.hbm.xml" };

    /**
     * Milliseconds in one day; every date offset below is a multiple of it.
     */
    static final long DAY = 24L * 3600 * 1000;

    /**
     * Static, so JUnit makes one temporary folder for the whole class and all tests share it as
     * the images root.
     */
    @TempDir
    static File images;

    @BeforeAll
    static void createSchema() {
        Configuration cfg = new Configuration();
        cfg.setProperty("hibernate.dialect", CustomH2Dialect.class.getName());
        cfg.setProperty("hibernate.connection.driver_class", "org.h2.Driver");
        cfg.setProperty("hibernate.connection.url", URL);
        cfg.setProperty("hibernate.connection.username", "sa");
        cfg.setProperty("hibernate.connection.password", "");
        for (String m : MAPPINGS)
            cfg.addResource(m, CleanupTasksTest.class.getClassLoader());
        // The schema is built from a second configuration that also holds the release-released
        // mapping, while Hibernate runs on cfg without it; those tables and their keys therefore
        // exist even though the session factory maps none of their classes.
        Configuration schema = new Configuration().setProperties(cfg.getProperties());
        for (String m : MAPPINGS)
            schema.addResource(m, CleanupTasksTest.class.getClassLoader());
        schema.addResource("release-released.hbm.xml", CleanupTasksTest.class.getClassLoader());
        // Only creates the tables in the database: no script is printed and nothing is dropped.
        new SchemaExport(schema).execute(false, true, false, true);
        HibernateUtil.initialize(cfg);
        // Set before any test runs, so the clean-up classes work in the temporary folder and with
        // the host name node1.
        BatchCleanup.setImagesDir(images.getPath());
        BatchCleanup.setHostName("node1");
    }

    @AfterAll
    static void shutdown() {
        HibernateUtil.shutdown();
    }

    /**
     * Runs native SQL, binding the values to the positional parameters in order from index 0.
     */
    static void update(String sql, Object... values) {
        HibernateUtil.execHbAction(s -> {
            org.hibernate.SQLQuery q = s.createSQLQuery(sql);
            for (int i = 0; i < values.length; i++)
                q.setParameter(i, values[i]);
            return q.executeUpdate();
        });
    }

    /** A batch of one document with one page, made the days ago given, with its process and its folder. */
    static Batch batch(int daysAgo) throws Exception {
        // The batch and its document and page tree are saved first so that the batch has an id. A
        // process pointing at that id is saved next and linked back, and the page's folder is
        // named after the batch id.
        Batch batch = HibernateUtil.execHbAction(s -> {
            Batch b = new Batch();
            b.setName("Batch " + System.nanoTime());
            // DAY is a long, so the product is long arithmetic; for example, 40 days gives
            // 3,456,000,000 ms, which would not fit in an int.
            b.setCreateDate(new Date(System.currentTimeMillis() - daysAgo * DAY));
            Document doc = new Document();
            Page page = new Page();
            page.setFileName("p1.png");
            doc.add(page);
            b.add(doc);
            s.save(b);
            ProcessImpl proc = new ProcessImpl(new WorkflowImpl());
            proc.setNodeId(b.getId());
            proc.setBatchId(b.getId());
            s.save(proc);
            b.setProcess(proc);
            return b;
        });
        File dir = new File(images, Long.toString(batch.getId()));
        dir.mkdirs();
        new File(dir, "p1.png").createNewFile();
        return batch;
    }

    /**
     * Hibernate's get returns null when no row has that id, which the tests use to prove a
     * deletion.
     */
    static <T> T find(Class<T> type, long id) {
        return HibernateUtil.execHbAction(s -> type.cast(s.get(type, id)));
    }

    static long count(String sql, long id) {
        // The count arrives as whatever Number the driver returns, so it is read through Number.
        return HibernateUtil.execHbAction(s -> ((Number) s.createSQLQuery(sql).setLong(0, id).uniqueResult()).longValue());
    }

    @Test
    void oldAndReleasedBatchesAreFoundAndDeletedWithTheirProcessesReleaseRunsAndFolders() throws Exception {
        Batch old = batch(40);
        Batch released = batch(2);
        Batch young = batch(2);
        // Release run 1 is finished ('Y'), ended a day ago and has a released item and an item
        // run, so only this batch counts as released. Run 2, for the young batch, is unfinished
        // ('N').
        update("insert into BatchReleaseRuns (id, version, processId, releaseNodeId, nodeId, releaseEndTime, finished) values (?, 0, ?, ?, ?, ?, 'Y')",
            1L, released.getProcess().getId(), released.getId(), released.getId(), new Date(System.currentTimeMillis() - DAY));
        update("insert into NodeReleaseRun_releasedItems (ownerId, itemId) values (?, ?)", 1L, released.getId());
        update("insert into ItemReleaseRuns (id, version, wnodeId, releaseNodeId, batchReleaseRunId) values (?, 0, ?, ?, ?)",
            1L, released.getId(), released.getId(), 1L);
        update("insert into BatchReleaseRuns (id, version, processId, releaseNodeId, nodeId, releaseEndTime, finished) values (?, 0, ?, ?, ?, ?, 'N')",
            2L, young.getProcess().getId(), young.getId(), young.getId(), new Date(System.currentTimeMillis() - DAY));
        // Only the 40-day-old batch falls before this ten-day cutoff; the two 2-day-old batches do
        // not.
        Date tenDaysAgo = new Date(System.currentTimeMillis() - 10 * DAY);

        List<String> created = HibernateUtil.execHbAction(s -> BatchCleanup.getBatchesCreatedBefore(s, tenDaysAgo));
        List<String> releasedUuids = HibernateUtil.execHbAction(s -> BatchCleanup.getBatchesReleasedBefore(s, new Date()));
        assertEquals(List.of(old.getUuid()), created);
        assertEquals(List.of(released.getUuid()), releasedUuids);

        // deleteBatches returns the uuids it removed; the old batch's process, child nodes and
        // image folder must go with it.
        assertEquals(List.of(old.getUuid()), BatchCleanup.deleteBatches(created));
        assertNull(find(Batch.class, old.getId()));
        assertNull(find(ProcessImpl.class, old.getProcess().getId()));
        assertEquals(0, count("select count(*) from Nodes where parentId = ?", old.getId()));
        assertFalse(new File(images, Long.toString(old.getId())).exists());

        assertEquals(List.of(released.getUuid()), BatchCleanup.deleteBatches(releasedUuids));
        assertNull(find(Batch.class, released.getId()));
        assertEquals(0, count("select count(*) from BatchReleaseRuns where nodeId = ?", released.getId()));
        assertEquals(0, count("select count(*) from ItemReleaseRuns where wnodeId = ?", released.getId()));
        // The young batch, whose release run is unfinished, survives together with its run and its
        // folder.
        assertNotNull(find(Batch.class, young.getId()));
        assertEquals(1, count("select count(*) from BatchReleaseRuns where nodeId = ?", young.getId()));
        assertTrue(new File(images, Long.toString(young.getId())).exists());
    }

    @Test
    void batchesOnlyInADataTransactionGoWhenTheirSessionHasEnded() throws Exception {
        // A stored user session; the second process points at its uuid, the first at a uuid that
        // has no stored session.
        String live = HibernateUtil.execHbAction(s -> {
            UserSession session = new UserSession("s1", null, "127.0.0.1", null, null, null, new java.sql.Timestamp(System.currentTimeMillis()), 600);
            s.save(session);
            return session.getUuid();
        });
        File[] trx = new File[2];
        long[] ids = new long[2];
        // These processes carry a data transaction id and no batch, and each has its own trx
        // folder under images.
        for (int i = 0; i < 2; i++) {
            long trxId = 1000 + i;
            String sessionUuid = i == 0 ? "ended" : live;
            ids[i] = HibernateUtil.execHbAction(s -> {
                ProcessImpl proc = new ProcessImpl(new WorkflowImpl());
                proc.setTrxId(trxId);
                proc.setUserSessionId(sessionUuid);
                s.save(proc);
                return proc.getId();
            });
            trx[i] = new File(images, "trx/" + trxId);
            trx[i].mkdirs();
        }

        // Only the process whose session is not stored is deleted, together with its trx folder.
        assertEquals(1, BatchCleanup.deleteBatchesFromDtxn().size());

        assertNull(find(ProcessImpl.class, ids[0]));
        assertFalse(trx[0].exists());
        assertNotNull(find(ProcessImpl.class, ids[1]));
        assertTrue(trx[1].exists());
    }

    @Test
    void onlyOldFoldersOfBatchesThatAreGoneAreDeleted() throws Exception {
        Batch kept = batch(0);
        File keptDir = new File(images, Long.toString(kept.getId()));
        File gone = new File(images, "987654");
        File recent = new File(images, "987655");
        File other = new File(images, "fileresources");
        for (File dir : new File[] { gone, recent, other }) {
            dir.mkdirs();
            new File(dir, "p1.png").createNewFile();
        }
        // Three days back is older than the one-day cutoff used below; the recent folder keeps its
        // current time.
        long old = System.currentTimeMillis() - 3 * DAY;
        for (File dir : new File[] { keptDir, gone, other })
            dir.setLastModified(old);

        HibernateUtil.execHbAction(s -> {
            BatchesFolderCleanup.cleanupBatchesFolder(images, new Date(System.currentTimeMillis() - DAY), s);
            return null;
        });

        // Only the old folder with no batch behind it is removed; the kept batch's folder, the
        // recent folder and fileresources remain.
        assertFalse(gone.exists());
        assertTrue(keptDir.exists());
        assertTrue(recent.exists());
        assertTrue(other.exists());
    }

    @Test
    void nodesWithoutAParentThatAreNoBatchAreDeleted() throws Exception {
        Batch batch = batch(0);
        long orphan = HibernateUtil.execHbAction(s -> {
            Document doc = new Document();
            doc.add(new Page());
            s.save(doc);
            return doc.getId();
        });

        // The document saved on its own has no parent and is not a batch, so it is removed; the
        // batch keeps its single document.
        OrphanNodeCleanup.cleanupOrphanNodes();

        assertNull(find(WNode.class, orphan));
        assertNotNull(find(Batch.class, batch.getId()));
        assertEquals(1, find(Batch.class, batch.getId()).getChildCount());
    }
}
