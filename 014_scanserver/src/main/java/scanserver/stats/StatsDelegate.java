/*
 * Records statistics rows through Hibernate: one StatsClientSession row per user session, and
 * StatsBatch rows that are appended rather than updated for batches and their nodes. The insert
 * methods look up the newest StatsBatch row (highest id) for a batch or node, clone it and save
 * the changed copy, so history builds up as successive rows with rising version numbers. The one
 * in-place change is the SQL update that moves the latest PROCESSING rows of a batch to READY.
 * recordClientSession uses the thread session; every other method runs in the session and
 * transaction the caller passes in.
 */
package scanserver.stats;

import com.miriria.tc.model.object.BatchEnums;

import java.sql.Timestamp;
import java.util.Date;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.exception.ConstraintViolationException;

import scanclient.model.Batch;
import scanclient.model.WNode;
import scanclient.model.stats.StatsConst;

import daltetec.model.workflow.StepImpl;

import scanserver.model.StatsBatch;
import scanserver.model.StatsClientSession;
import scanserver.model.UserSession;
import scanserver.util.hibernate.HibernateUtil;

public class StatsDelegate
{
	private static Logger logger = Logger.getLogger(StatsDelegate.class);

	/**
	 * A constraint violation on save means a row for this session already exists. The new object
	 * is then evicted so the session does not keep it, and an eviction failure is only logged.
	 */
	public static void recordClientSession(UserSession us)
	{
		Session hs = HibernateUtil.getThreadSession();

		StatsClientSession scs = new StatsClientSession(us);

		try
		{
			hs.save(scs);
		}
		catch (ConstraintViolationException ex)
		{
			logger.debug(String.format("StatsClientSession already exists for user session with sessionId=%s", us.getSessionId()));
			try
			{
				hs.evict(scs);
			}
			catch (Exception e)
			{
				logger.debug("evict failed", e);
			}
		}
	}

	/**
	 * Takes the row with the highest id among all rows of the batch, whatever their nodeId.
	 * Returns null when the batch has none.
	 */
	private static StatsBatch getLatestRecordForBatch(Session session, long batchId)
	{
		return (StatsBatch)
				session
						.createQuery("from StatsBatch sbOuter where sbOuter.id=(select max(sbInner.id) from StatsBatch sbInner    where sbInner.batchId = :bid)")
						.setLong("bid", batchId).uniqueResult();
	}

	/**
	 * Matches rows whose nodeId is either the node or the batch itself, so a node with no rows of
	 * its own falls back to the batch-level row. For example, batch 10 and node 25 select the
	 * highest id among rows with nodeId 25 or 10.
	 */
	private static StatsBatch getLatestRecordForNode(Session session, long batchId, long nodeId)
	{
		return (StatsBatch)
				session
						.createQuery("from StatsBatch sbOuter where sbOuter.id=(select max(sbInner.id) from StatsBatch sbInner    where sbInner.batchId = :bid and          sbInner.nodeId in (:nid, :bid))")
						.setLong("bid", batchId).setLong("nid", nodeId).uniqueResult();
	}

	/**
	 * Only rows of the batch's highest version that are still in PROCESSING are changed. Their
	 * queue becomes the name of the current step of the workflow process whose nodeId is the
	 * batch, and endDate becomes now.
	 */
	public static void setBatchStatsRecordFromLOCKEDModeToREADY(Session session, long batchid)
	{
		session
				.createSQLQuery(
						"update StatsBatch   set queueMode = :modeReady,       queue = (select cs.name                  from WFProcesses p join WFSteps cs on p.currentStepId = cs.id                 where p.nodeId = :batchId),       endDate = :endDate where batchId = :batchId and queueMode = :modeLocked   and version = (select max(version) from StatsBatch where batchId = :batchId)")
				.setLong("batchId", batchid)
				.setString("modeReady", com.miriria.workflow.Process.StepState.READY.name())
				.setString("modeLocked", com.miriria.workflow.Process.StepState.PROCESSING.name())
				.setTimestamp("endDate", new Date()).executeUpdate();
	}

	/**
	 * Appends a row marking the node or batch as deleted. Nothing is written when no earlier row
	 * exists to clone.
	 */
	public static void insertStatsBatchRecordForDeletion(Session hSession, long batchId, long nodeId, String nodeUuid, long userId, String sessionid,
	  StatsConst.StatsBatchReason reason, StepImpl step, BatchEnums.Mode mode)
	{
		StatsBatch lastSb = null;
		if (batchId == nodeId)
		{
			lastSb = getLatestRecordForBatch(hSession, batchId);
		}
		else
		{
			lastSb = getLatestRecordForNode(hSession, batchId, nodeId);
		}
		if (lastSb == null)
		{
			return;
		}

		StatsBatch sb = (StatsBatch) lastSb.clone();

		// The latest row belongs to another node, which here can only be the batch-level fallback
		// row. Its counts do not describe this node, so they are set to -1.
		if (lastSb.getNodeId() != nodeId)
		{
			sb.setFldCount(-1);
			sb.setDocCount(-1);
			sb.setPageCount(-1);
			sb.setIndexedBatchCount(-1);
			sb.setIndexedFldCount(-1);
			sb.setIndexedDocCount(-1);
		}
		sb.setStatsBatchSession(null);

		sb.setDeleted(true);
		sb.setReason(reason != null ? reason.name() : "");

		Date d = new Date();
		sb.setStartDate(d);
		sb.setEndDate(d);
		sb.setUserId(userId);
		sb.setSessionId(sessionid);
		// The version continues only when the batch itself is deleted and the previous row was its
		// own; every other case starts at 0. For example, batch 10 deleting node 10 after version
		// 3 writes 4, while node 25 writes 0.
		if ((batchId == nodeId) && (lastSb.getNodeId() == batchId))
		{
			sb.setVersion(sb.getVersion() + 1L);
		}
		else
		{
			sb.setVersion(0L);
		}
		sb.setBatchReleaseRunId(0L);
		sb.setNodeId(nodeId);
		sb.setNodeUuid(nodeUuid);
		// A null step or mode keeps the queue and mode cloned from the previous row.
		if (step != null)
		{
			sb.setQueue(step.getName());
		}
		if (mode != null)
		{
			sb.setMode(mode.name());
		}

		hSession.save(sb);
	}

	/**
	 * Adds a batch related record to the StatsBatch table, with the mode set to READY.
	 * 
	 * @param hSession
	 * @param batch
	 * @param workNode
	 * @param startDate
	 * @param sessionid
	 * @param batchReleaseRunId
	 * @param queue
	 */
	public static void insertStatsBatchRecordAfterRelease(Session hSession, Batch batch, WNode workNode, Timestamp startDate, String sessionid,
	  long batchReleaseRunId, String queue)
	{
		long batchId = batch.getId();
		long nodeId = workNode.getId();

		StatsBatch lastSb = null;
		// An earlier row is used only when the work node is the batch itself, and only if that row
		// was the batch's own row. Nodes always get a fresh record built by updateStats.
		if (batchId == nodeId)
		{
			lastSb = getLatestRecordForBatch(hSession, batchId);
			if (lastSb != null && lastSb.getNodeId() != batchId)
			{
				lastSb = null;
			}
		}

		StatsBatch sb = null;
		if (lastSb == null)
		{
			sb = new StatsBatch();
			sb.updateStats(batch, workNode, startDate);
		}
		else
		{
			// The clone keeps the previous counts. The start date comes from the caller, the end
			// date is now, and the version goes up by one.
			sb = (StatsBatch) lastSb.clone();
			sb.setStatsBatchSession(null);

			Date d = new Date();
			sb.setStartDate(startDate);
			sb.setEndDate(d);
			sb.setVersion(sb.getVersion() + 1L);
			sb.setNodeId(nodeId);
			sb.setNodeUuid(workNode.getUuid());
		}

		// Both paths end with these values: mode READY, user 0, reason EXPORT and the caller's
		// release run id.
		sb.setMode(BatchEnums.Mode.READY.name());
		sb.setUserId(0L);
		sb.setQueue(queue);
		sb.setSessionId(sessionid);
		sb.setReason(StatsConst.StatsBatchReason.EXPORT.name());
		sb.setBatchReleaseRunId(batchReleaseRunId);

		hSession.save(sb);
	}
}
