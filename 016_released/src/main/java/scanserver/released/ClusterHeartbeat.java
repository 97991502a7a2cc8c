/*
 * Keeps this release instance marked alive in a shared cluster table. Once a startup grace period
 * has passed, it also finds sibling instances in the same cluster whose heartbeat has gone stale
 * and takes over their unfinished release work. The constructor reads the interval and the fail
 * multiplier from properties. Each pass of run() first upserts the instance's own heartbeat row,
 * using database time. It then checks the siblings, marks stale ones DOWN and reassigns their
 * pending batch runs to this instance in one transaction, and restarts those nodes on a separate
 * thread. stopRunning() and run() share the mutex and the keepRunning and running flags, and
 * stopRunning() blocks until the loop has acknowledged the stop.
 */
package scanserver.released;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.Session;

import daltetec.util.SafeMethods;

import scanserver.model.ReleaseInstance;
import scanserver.released.rdpi.ReleaseException;
import scanserver.util.hibernate.HibernateUtil;

public class ClusterHeartbeat extends Thread {
    
    /**
     * Heartbeat interval in seconds; also scales the stale-sibling threshold and the startup grace
     * period.
     */
    private static final String PROPERTY_INTERVAL = "released.cluster.interval";
    
    /**
     * Number of missed heartbeats after which a sibling counts as failed.
     */
    private static final String PROPERTY_FAIL_MULTIPLIER = "released.cluster.failheartbeats";
    
    private static final int DEFAULT_INTERVAL = 10;
    
    /**
     * With the default interval, six missed beats give a 60-second stale threshold.
     */
    private static final int DEFAULT_FAIL_MULTIPLIER = 6;
    
    private static final Logger LOG = LogManager.getLogger(ClusterHeartbeat.class);
    
    /**
     * Seconds slept between loop passes; multiplied by failMultiplier for both the grace period
     * and the stale threshold.
     */
    private final int interval;
    
    private final int failMultiplier;
    
    private final ReleaseInstance releaseInstance;
    
    /**
     * Guards keepRunning and running, and is the monitor for both the timed sleep in run() and the
     * stop handshake in stopRunning().
     */
    private final Object mutex = new Object();
    
    /**
     * Cleared only by stopRunning(); run() checks it while sleeping and after each sleep.
     */
    private boolean keepRunning = true;
    
    /**
     * True from the start of run() until the loop exits; if the thread was never started it stays
     * false, and stopRunning() then returns at once.
     */
    private boolean running = false;
    
    /**
     * Values are taken as parsed, with no range check; a malformed number fails construction with
     * a RuntimeException, while a missing property falls back to the default.
     */
    ClusterHeartbeat(Properties props, ReleaseInstance releaseInstance) {
        super("ClusterHeartbeatThread");
        
        // Read heartbeat interval and multiplier
        String value = props.getProperty(PROPERTY_INTERVAL);
        if (value != null) {
            try {
                interval = Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                throw new RuntimeException("Cannot parse property " + PROPERTY_INTERVAL, ex);
            }
        } else {
            interval = DEFAULT_INTERVAL;
        }
        LOG.info("Using heartbeat interval " + interval + " sec");
        
        value = props.getProperty(PROPERTY_FAIL_MULTIPLIER);
        if (value != null) {
            try {
                failMultiplier = Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                throw new RuntimeException("Cannot parse property " + PROPERTY_FAIL_MULTIPLIER, ex);
            }
        } else {
            failMultiplier = DEFAULT_FAIL_MULTIPLIER;
        }
        LOG.info("Using fail heartbeat count " + failMultiplier);
        
        this.releaseInstance = releaseInstance;
    }
    
    /**
     * Sets the stop flag and then blocks until run() has cleared running, so on return the
     * heartbeat loop has exited; interrupts of the caller are swallowed and do not end the wait.
     */
    void stopRunning() {
        LOG.debug("Stopping cluster heartbeat thread...");
        
        synchronized (mutex) {
            keepRunning = false;
            
            // Loops because wait() can return before run() has cleared running; each notify wakes
            // run() out of its timed sleep.
            while (running) {
                LOG.debug("Notifying cluster heartbeat thread...");
                mutex.notify();
                try {
                    LOG.debug("Will wait to be notified back by exiting cluster heartbeat thread...");
                    // wait() releases the mutex, which lets run() enter its synchronized block and
                    // answer with its own notify.
                    mutex.wait();
                    LOG.debug("Notified back by exiting cluster heartbeat thread");
                } catch (InterruptedException ex) {
                    // Ignored; keep waiting until the heartbeat thread has exited
                }
            }
            LOG.debug("Cluster heartbeat thread stopped.");
        }
    }
    
    @Override
    public void run() {
        LOG.info("Cluster heartbeat thread started");
        
        synchronized (mutex) {
            // Set under the mutex so that a concurrent stopRunning() sees the thread as live and
            // waits for it.
            running = true;
        }
        
        // Wait for failMultiplier heartbeats after starting thread to perform sibling node check
        final long checkStart = System.currentTimeMillis() + interval * 1000 * failMultiplier;
        // Flag to report when siblings are discovered
        boolean noSiblings = false;
        // Flag to report initially discovered siblings (only done once at startup)
        boolean firstReported = false;
        
        // Each pass writes the heartbeat, optionally checks siblings and starts a takeover, then
        // sleeps in the finally block; only a stop request leaves the loop.
        for (;;) {
            LOG.debug("Heartbeat loop started");
            try {
                LOG.debug("Performing heartbeat");
                // Uses database time rather than the host clock, so every instance's heartbeat is
                // measured against the same clock that the stale check later uses.
                HibernateUtil.execHbAction(new HibernateUtil.HbAction<Void>() {
                    @Override
                    public Void doAction(Session session) throws Exception {
                        
                        Timestamp dbNow = HibernateUtil.getDbTime(session);
                        if (LOG.isDebugEnabled()) LOG.debug("DB time for heartbeat: " + dbNow);
                        
                        int updCount =
                        session.createSQLQuery(
                            "update ReleaseClusterMembers" +
                            "   set lastHeartbeat = :lastHeartbeat, status = :status" +
                            " where instanceId = :instanceId")
                            .setTimestamp("lastHeartbeat", dbNow)
                            .setString("status", "UP")
                            .setLong("instanceId", releaseInstance.getId())
                            .executeUpdate();
                        // Any count other than one, for example zero on this instance's first
                        // beat, leads to inserting a new row for the instance.
                        if (updCount != 1) {
                            LOG.debug("No heartbeat record for instance, inserting.");
                            
                            session.createSQLQuery(
                                "insert into ReleaseClusterMembers (instanceId, lastHeartbeat, status)" +
                                " values (:instanceId, :lastHeartbeat, :status)")
                                .setLong("instanceId", releaseInstance.getId())
                                .setTimestamp("lastHeartbeat", dbNow)
                                .setString("status", "UP")
                                .executeUpdate();
                        }
                        return null;
                    }
                });
                
                // Collects node IDs taken over from failed siblings; it is read only after the
                // transaction has committed.
                final List<Integer> items = new ArrayList<Integer>();
                if (checkStart < System.currentTimeMillis()) {
                    LOG.debug("Performing sibling nodes check");
                    // Uses a separate session with an explicit transaction, so that DOWN marks and
                    // run reassignments commit or roll back together.
                    Session session = HibernateUtil.getSession();
                    try {
                        session.beginTransaction();
                        try {
                            // Each row holds [0] instanceId, [1] lastHeartbeat, [2] status and [3]
                            // name for every other member of this instance's cluster; the cast
                            // requires releaseInstance to be a ReleaseClusterMember.
                            List<?> nodes =
                            session.createSQLQuery(
                                "select rcm.instanceId, rcm.lastHeartbeat, rcm.status, ri.name" +
                                "  from ComponentInstances ri join ReleaseClusterMembers rcm" +
                                "         on ri.id = rcm.instanceId where ri.clusterId = :clusterId" +
                                "   and rcm.instanceId != :ownInstanceId")
                                .addScalar("instanceId", Hibernate.LONG)
                                .addScalar("lastHeartbeat", Hibernate.TIMESTAMP)
                                .addScalar("status", Hibernate.STRING)
                                .addScalar("name", Hibernate.STRING)
                                .setLong("clusterId", ((ReleaseInstance.ReleaseClusterMember) releaseInstance).getCluster().getId())
                                .setLong("ownInstanceId", releaseInstance.getId())
                                .list();
                            if (LOG.isDebugEnabled())
                                LOG.debug("Siblings to check: " + nodes.size());
                            if (nodes.isEmpty()) {
                                if (!noSiblings) {
                                    ReleaseInstance.ReleaseCluster cluster = ((ReleaseInstance.ReleaseClusterMember) releaseInstance).getCluster();
                                    LOG.warn("No siblings found for cluster " +
                                        cluster.getName() + " (ID = " + cluster.getId() + ")");
                                    noSiblings = true;
                                }
                            } else {
                                // Case trace: if the first check finds no siblings and a later one
                                // does, this branch logs only the count; firstReported is still
                                // false, so the next pass lists the names.
                                if (noSiblings) {
                                    LOG.info(nodes.size() + " siblings showed up");
                                    noSiblings = false;
                                } else if (!firstReported) {
                                    StringBuilder sb = new StringBuilder("Siblings in cluster: ");
                                    for (Object node : nodes)
                                        sb.append(((Object[])node)[3]).append(", ");
                                    // Removes the trailing ", "; the node list is non-empty here,
                                    // so at least one name was appended.
                                    LOG.info(sb.delete(sb.length() - 2, sb.length()).toString());
                                    firstReported = true;
                                }
                                
                                // A sibling is stale when its last heartbeat is older than
                                // database time minus interval * failMultiplier seconds, which is
                                // 60 seconds with the defaults.
                                Timestamp dbNow = HibernateUtil.getDbTime(session);
                                Calendar cal = new GregorianCalendar();
                                cal.setTime(dbNow);
                                cal.add(Calendar.SECOND, -interval * failMultiplier);
                                Date threshold = cal.getTime();
                                
                                // Parallel to nodes; a null entry means there is nothing to take
                                // over for that sibling.
                                Object[][] failedNodes = new Object[nodes.size()][];
                                for (int i = 0; i < nodes.size(); i++) {
                                    Object[] row = (Object[])nodes.get(i);
                                    // Only rows still marked UP can newly fail; rows already DOWN
                                    // are just logged, so a failed sibling is handled once, when
                                    // it goes from UP to DOWN.
                                    if (row[2].equals("UP")) {
                                        if (((Date)row[1]).before(threshold)) {
                                            failedNodes[i] = row;
                                            LOG.warn("Instance " + row[3] + " is DOWN");
                                        } else {
                                            failedNodes[i] = null;
                                            if (LOG.isDebugEnabled())
                                                LOG.debug("Instance " + row[3] + " is UP");
                                        }
                                    } else {
                                        failedNodes[i] = null;
                                        LOG.warn("Instance " + row[3] + " continues to be DOWN");
                                    }
                                }
                                
                                for (int i = 0; i < failedNodes.length; i++) {
                                    Object[] failedNode = failedNodes[i];
                                    if (failedNode != null) {
                                        
                                        // Marks the sibling DOWN within the same transaction as
                                        // the reassignment below.
                                        session.createSQLQuery(
                                            "update ReleaseClusterMembers" +
                                            "   set status = 'DOWN'" +
                                            " where instanceId = :instanceId")
                                            .setLong("instanceId", (Long)failedNode[0])
                                            .executeUpdate();
                                        
                                        // For each node, takes the failed instance's latest
                                        // unfinished BatchReleaseRun, keeping only those whose
                                        // workflow process is in the release activity step and in
                                        // the PROCESSING state.
                                        List<?> itemIds =
                                        session.createSQLQuery(
                                            "select brr.nodeId" +
                                            "  from (select nodeId, max(id) lastId" +
                                            "          from BatchReleaseRuns" +
                                            "         where releaseInstanceId = :relInstanceId" +
                                            "           and finished = 'N'" +
                                            "         group by nodeId" +
                                            "       ) brr" +
                                            "         join WFProcesses p on brr.nodeId = p.nodeId" +
                                            "         join WFSteps s on p.currentStepId = s.id" +
                                            " where s.activity = 'com.miriria.release'" +
                                            "   and p.stepState = '" + com.miriria.workflow.Process.StepState.PROCESSING.name() + "'")
                                            .addScalar("nodeId", Hibernate.INTEGER)
                                            .setLong("relInstanceId", (Long)failedNode[0])
                                            .list();
                                        LOG.info("Items in process by failed instance " + failedNode[3] + " (" + failedNode[0] + "): " + itemIds.size());
                                        if (!itemIds.isEmpty()) {
                                            // Update batch run records for items being released
                                            int updCount =
                                            session.createSQLQuery(
                                                "update BatchReleaseRuns" +
                                                "   set releaseInstanceId = :myInstanceId" +
                                                " where id in (" +
                                                "         select brr.lastId" +
                                                "           from (select nodeId, max(id) lastId" +
                                                "                   from BatchReleaseRuns" +
                                                "                  where releaseInstanceId = :failedInstanceId" +
                                                "                    and finished = 'N'" +
                                                "                  group by nodeId" +
                                                "                ) brr" +
                                                "                  join WFProcesses p on brr.nodeId = p.nodeId" +
                                                "                  join WFSteps s on p.currentStepId = s.id" +
                                                "          where s.activity = 'com.miriria.release'" +
                                                "            and p.stepState = '" + com.miriria.workflow.Process.StepState.PROCESSING.name() + "'" +
                                                "       )")
                                                .setLong("myInstanceId", releaseInstance.getId())
                                                .setLong("failedInstanceId", (Long)failedNode[0])
                                                .executeUpdate();
                                            // On a mismatch the exception rolls back the whole
                                            // transaction, DOWN marks included, so the sibling
                                            // stays UP and is looked at again on the next pass; no
                                            // takeover thread starts.
                                            if (updCount != itemIds.size())
                                                throw new Exception("Update count of BatchReleaseRuns (" +
                                                    updCount + ") does not match discovered items (" +
                                                    itemIds.size() + ") for detected failed ReleaseInstance " + failedNode[0]);
                                            LOG.info("Took over release of " + updCount + " items");
                                            
                                            // Add discovered release items to list to perform take-over in new thread
                                            for (Object itemId : itemIds) {
                                                // Items are added only after the count check has
                                                // passed for this sibling.
                                                items.add((Integer)itemId);
                                            }
                                        }
                                    }
                                }
                            }
                            
                            // Commits before the takeover thread starts, so the reassigned rows
                            // are already stored when the releases restart.
                            session.getTransaction().commit();
                        } catch (Exception ex) {
                            SafeMethods.rollback(session.getTransaction());
                            // Rethrown to the outer catch, which logs it; the loop goes on.
                            throw ex;
                        }
                    } finally {
                        SafeMethods.close(session);
                    }
                } else {
                    LOG.info("Waiting for " + (checkStart - System.currentTimeMillis()) / 1000 + " sec to check for siblings");
                }
                
                // Restarts the items on their own thread, so the heartbeat is not delayed by the
                // takeover; each item is tried on its own, and a failure is logged without
                // stopping the rest.
                if (!items.isEmpty()) {
                    // Handle case where items to be taken over
                    Thread thread = new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                for (Integer itemId : items) {
                                    try {
                                        ReleaseDaemon.instance().startNodeRelease(itemId, true);
                                    } catch (ReleaseException ex) {
                                        LOG.error("Failed to take over batch " + itemId, ex);
                                    }
                                }
                            }
                        }, "ClusterBatchTakeoverThread");
                    thread.start();
                }
            } catch (Exception ex) {
                // Errors never end the loop; the finally block still sleeps before the next
                // attempt.
                LOG.error("Error while performing heartbeat", ex);
            } finally {
                // The sleep is measured from the end of this pass, and the remaining time is
                // worked out again after every wakeup.
                long sleptAt = System.currentTimeMillis();
                long now;
                boolean shouldStop;
                synchronized (mutex) {
                    // Waits only for the time left, for example, with a 10 s interval and a wakeup
                    // after 3 s, it waits a further 7000 ms; a stop request ends the wait early.
                    while (keepRunning && (now = System.currentTimeMillis()) < sleptAt + interval * 1000) {
                        try {
                            mutex.wait(sleptAt + interval * 1000 - now);
                        } catch (InterruptedException ex) {
                            // Ignored; the loop re-checks the remaining wait time
                        }
                    }
                    // Answers the notify from stopRunning() and clears running; stopRunning()
                    // resumes once this block releases the mutex.
                    if (shouldStop = !keepRunning) {
                        // Notify caller (already waiting for this notify) that the thread exited
                        mutex.notify();
                        running = false;
                    }
                }
                if (shouldStop) {
                    LOG.info("Cluster heartbeat thread stopping");
                    // Returning from the finally block ends the thread.
                    return;
                }
            }
        }
    }
}
