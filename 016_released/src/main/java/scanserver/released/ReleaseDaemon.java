package scanserver.released;

import com.miriria.workflow.InvokingActor;
import com.miriria.workflow.Process;
import com.miriria.workflow.WorkflowEngine;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.StaleObjectStateException;
import org.hibernate.criterion.Restrictions;

import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Folder;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.WNode;
import scanclient.model.index.IndexClass;
import scanclient.model.index.IndexClassReleaseConf;

import daltetec.model.release.ReleaseConfiguration;
import daltetec.model.release.ReleaseDestination;
import daltetec.model.workflow.ExportStepConfiguration;
import daltetec.model.workflow.ProcessImpl;
import daltetec.model.workflow.SystemSecurityContext;
import daltetec.util.SafeMethods;

import scanserver.model.ReleaseInstance;
import scanserver.released.rdpi.ConfigurationException;
import scanserver.released.rdpi.LifecycleException;
import scanserver.released.rdpi.ReleaseException;
import scanserver.stats.StatsDelegate;
import scanserver.util.hibernate.HbHelpers;
import scanserver.util.hibernate.HibernateUtil;
import scanserver.util.hibernate.Interceptors;
import scanserver.workflow.WorkflowEngineImpl;

public class ReleaseDaemon
{
	/**
	 * Keys read by the constructor: max attempts and polling interval must parse as integers, or
	 * it throws ReleaseException; the max count falls back to 100 when absent.
	 */
	public final static String PROPERTY_PAGE_IMAGE_DIRECTORY = "released.page.image.directory";
	public final static String PROPERTY_BATCH_MAX_ATTEMPTS = "released.batch.release.max.attempts";
	public final static String PROPERTY_BATCH_POLL_INTERVAL = "released.batch.polling.interval";
	public final static String PROPERTY_MAX_BATCH_COUNT = "released.batch.max.count";

	private final static Logger LOG = LogManager.getLogger(ReleaseDaemon.class);

	/**
	 * Set exactly once by initialize under the class lock; instance() reads it without locking.
	 */
	private static ReleaseDaemon instance = null;

	/**
	 * INITED lasts from construction until shutdown; in any other state the public entry points
	 * throw ReleaseDaemonStoppingException instead of starting work.
	 */
	private enum State
	{
		INITED, STOPPING, STOPPED
	}

	/**
	 * Per-destination holder whose monitor serializes creating, reconfiguring and stopping the
	 * handler, so slow start and stop calls never hold the lock on the handlers map.
	 */
	private static class ReleaseHandlerEntry
	{
		private ReleaseHandler handler;
	}

	private final File imageDir;
	/**
	 * Keyed by ReleaseDestination, so lookups rely on its equals and hashCode; the entry of an
	 * inactive destination is removed when it is next looked up.
	 */
	private final Map<ReleaseDestination, ReleaseHandlerEntry> handlers;
	/**
	 * Nodes this instance is currently releasing, keyed by node id; its size is compared against
	 * maxBatchCount, and every access synchronizes on the map itself.
	 */
	private final Map<Long, NodeRunEntry> nodeRuns;
	/**
	 * -1 means no limit; otherwise a run with this many attempts is no longer retried.
	 */
	private final int maxAttempts;
	private final int maxBatchCount;
	/**
	 * In seconds; the wait calls multiply it by 1000.
	 */
	private final int batchPollingInterval;

	/**
	 * Guards batchPollingThread, keepBatchPolling and shouldPollEarly, and carries the wait/notify
	 * traffic between the polling thread, stopPolling and notifyPollingThread.
	 */
	private final Object pollingMutex = new Object();

	private final WorkflowEngineImpl wflowEngine;

	/**
	 * Filled in by ReleaseDActor.register and passed to every workflow engine callback made by
	 * this class.
	 */
	private String actorId;

	private Thread batchPollingThread = null;
	private boolean keepBatchPolling = false;
	/**
	 * Set by notifyPollingThread when a slot in nodeRuns frees up, so the polling thread's wait
	 * ends early; the polling thread clears it again.
	 */
	private boolean shouldPollEarly = false;

	/**
	 * Its id is bound in every query and stored on new NodeReleaseRuns, and its name prefixes
	 * error messages and stats labels.
	 */
	private ReleaseInstance relInfo;

	/**
	 * Volatile so that the change made by shutdown is seen by the polling and handler threads
	 * without taking a lock.
	 */
	private volatile State state;

	private ReleaseListener lsnr = null;

	private boolean statsEnabled = false;



	private ReleaseDaemon(final Properties props) throws ReleaseException
	{
		this.imageDir = new File(props.getProperty(PROPERTY_PAGE_IMAGE_DIRECTORY));

		if (!this.imageDir.exists() || !this.imageDir.isDirectory() || !this.imageDir.canRead())
		{
			throw new ReleaseException("Specified Page Image directory is not accessible: " + this.imageDir.getAbsolutePath());
		}

		try
		{
			int value = Integer.parseInt(props.getProperty(PROPERTY_BATCH_MAX_ATTEMPTS));

			// If not positive, no max value
			if (value <= 0)
			{
				value = -1;
			}

			// Example: a configured value of 0 or -5 becomes -1, which findAndReleaseBatches turns
			// into noMaxAttempts = 1, removing the attempts filter from the query.
			this.maxAttempts = value;
		}
		catch (NumberFormatException ex)
		{
			throw new ReleaseException("Invalid value for property " + PROPERTY_BATCH_MAX_ATTEMPTS + ": "
					+ props.getProperty(PROPERTY_BATCH_MAX_ATTEMPTS), ex);
		}

		try
		{
			this.batchPollingInterval = Integer.parseInt(props.getProperty(PROPERTY_BATCH_POLL_INTERVAL));

			// This ReleaseException is not caught by the NumberFormatException handler below, so
			// it reaches the caller directly.
			if (this.batchPollingInterval <= 0)
			{
				throw new ReleaseException("Invalid value for property " + PROPERTY_BATCH_POLL_INTERVAL
						+ ": " + this.batchPollingInterval);
			}
		}
		catch (NumberFormatException ex)
		{
			throw new ReleaseException("Invalid value for property " + PROPERTY_BATCH_POLL_INTERVAL
					+ ": " + props.getProperty(PROPERTY_BATCH_POLL_INTERVAL), ex);
		}

		String str = props.getProperty(PROPERTY_MAX_BATCH_COUNT);

		// With the property absent, at most 100 nodes are released at the same time.
		if (str == null)
		{
			this.maxBatchCount = 100;
		}
		else
		{
			try
			{
				this.maxBatchCount = Integer.parseInt(str);

				if (this.maxBatchCount <= 0)
				{
					throw new ReleaseException("Invalid value for property " + PROPERTY_MAX_BATCH_COUNT
							+ ": " + str);
				}
			}
			catch (NumberFormatException ex)
			{
				throw new ReleaseException("Invalid value for property " + PROPERTY_MAX_BATCH_COUNT
						+ ": " + str);
			}
		}

		this.wflowEngine = new WorkflowEngineImpl(imageDir, 0);

		String actorId = "ExportActor-" + props.getProperty("released.instance.uuid");

		// ReleaseDActor.register stores the id it is given in the actorId field, which the engine
		// callbacks throughout this class pass back.
		this.wflowEngine.registerActorIntern(new ReleaseDActor(), actorId);

		this.handlers = new HashMap<ReleaseDestination, ReleaseDaemon.ReleaseHandlerEntry>();
		this.nodeRuns = new HashMap<Long, NodeRunEntry>();

		// Started with the same properties here and stopped again in shutdown.
		ReleaseDispatcher.initialize(props);

		this.state = State.INITED;
	}

	public static void initialize(final Properties properties) throws ReleaseException
	{
		// The class lock makes a second call fail with IllegalStateException; if the constructor
		// throws, instance stays null and initialize can be called again.
		synchronized (ReleaseDaemon.class)
		{
			if (instance != null)
			{
				throw new IllegalStateException("ReleaseDaemon already initialized");
			}

			instance = new ReleaseDaemon(properties);
		}
	}

	public static ReleaseDaemon instance()
	{
		if (instance == null)
		{
			throw new IllegalStateException("ReleaseDaemon not initialized");
		}

		return instance;
	}

	public void setReleaseInstanceInfo(final ReleaseInstance relInfo)
	{
		this.relInfo = relInfo;
	}

	public ReleaseInstance getReleaseInstanceInfo()
	{
		return this.relInfo;
	}

	public void setReleaseListener(final ReleaseListener lsnr)
	{
		this.lsnr = lsnr;
	}

	public void setStatsEnabled(boolean enable)
	{
		this.statsEnabled = enable;
		LOG.info(String.format("Statistics for release destinations: enabled=%s", this.statsEnabled));
	}

	/**
	 * Returns a started handler for an active destination, or null after tearing down the handler
	 * of an inactive one. The first phase finds or creates the entry under the map lock (active)
	 * or removes it (inactive); the second phase works under the entry's own lock. A handler whose
	 * configuration version is older than the destination's is stopped, reconfigured and
	 * restarted: handler at version 3 and destination at version 4 triggers a restart, equal
	 * versions do not.
	 */
	private ReleaseHandler releaseHandlerForDestination(final ReleaseDestination relDest)
			throws ReleaseException
	{
		ReleaseHandlerEntry handlerEntry = null;

		synchronized (this.handlers)
		{
			if (relDest.isActive())
			{
				handlerEntry = this.handlers.get(relDest);

				if (handlerEntry == null)
				{
					handlerEntry = new ReleaseHandlerEntry();
					this.handlers.put(relDest, handlerEntry);
				}
			}
			else
			{
				// Removing the entry means a later reactivation starts from a fresh entry and a
				// new handler.
				handlerEntry = this.handlers.remove(relDest);

				if (handlerEntry == null)
				{
					return null;
				}
			}
		}

		synchronized (handlerEntry)
		{
			ReleaseHandler handler = handlerEntry.handler;

			if (relDest.isActive())
			{
				// Checked only after the entry lock is held, so no handler is created or restarted
				// once shutdown has begun.
				if (this.state != State.INITED)
				{
					throw new ReleaseDaemonStoppingException();
				}

				try
				{
					if (handler == null)
					{
						LOG.info("Creating Release Destination " + relDest.getName());
						handler = new ReleaseHandler();

						handler.configure(relDest);
						// Stored before start(): if start throws, the next call finds this
						// handler, sees it is not STARTED at the check below and configures and
						// starts it again.
						handlerEntry.handler = handler;
						handler.start();

						LOG.info("Successfully started Release Destination " + relDest.getName());
					}
					else if (handler.getConfiguration().getVersion() < relDest.getVersion())
					{
						LOG.info("Reconfiguring Release Destination " + relDest.getName());

						if (handler.getState() == ReleaseHandlerState.STARTED)
						{
							LOG.info("Stopping Release Destination " + relDest.getName());

							try
							{
								handler.stop();
							}
							catch (LifecycleException ex)
							{
								LOG.warn("Exception while stopping Release Destination " + relDest.getName()
										+ ", ignoring.", ex);
							}
						}

						handler.configure(relDest);

						LOG.info("Successfully reconfigured Release Destination " + relDest.getName());
						handler.start();
						LOG.info("Successfully restarted Release Destination " + relDest.getName());
					}

					// Catches a handler left unstarted by an earlier failed start or stop,
					// retrying configure and start on every lookup until it succeeds.
					if (handler.getState() != ReleaseHandlerState.STARTED)
					{
						LOG.warn("Release Destination " + relDest.getName()
								+ " not started, will attempt to reconfigure and start...");
						handler.configure(relDest);
						LOG.warn("Successfully reconfigured Release Destination " + relDest.getName());
						handler.start();
						LOG.warn("Successfully started Release Destination " + relDest.getName());
					}

					return handler;
				}
				catch (ConfigurationException ex)
				{
					LOG.error("Error while configuring Release Destination " + relDest.getName(), ex);
					throw ex;
				}
				catch (LifecycleException ex)
				{
					LOG.error("Error while starting Release Destination " + relDest.getName(), ex);
					throw ex;
				}
			}
			else if (handler != null)
			{
				LOG.info("Terminating Release Destination " + relDest.getName());

				// A LifecycleException from stop propagates to the caller and leaves the handler
				// in the entry.
				if (handler.getState() != ReleaseHandlerState.STOPPED)
				{
					LOG.info("Stopping Release Destination " + relDest.getName());
					handler.stop();
				}

				handlerEntry.handler = null;

				LOG.info("Terminated Release Destination " + relDest.getName());
			}

			return null;
		}
	}

	/**
	 * Throws if a polling thread already exists. The thread calls findAndReleaseBatches, then
	 * waits out the interval. Every third consecutive error doubles the wait, capped at 60
	 * seconds: with a 10-second interval, errors 3, 6 and 9 give 20, 40 and 60 seconds; the first
	 * success restores the configured interval.
	 */
	public void startPollingForBatches()
	{
		synchronized (this.pollingMutex)
		{
			if (this.batchPollingThread != null)
			{
				throw new IllegalStateException("Already polling for Batches to Release!");
			}

			this.keepBatchPolling = true;

			this.batchPollingThread = new Thread("BatchPollingThread")
			{
				@Override
				public void run()
				{
					LOG.info("Release polling thread started");

					int errorCount = 0;
					int waitSecs = ReleaseDaemon.this.batchPollingInterval;

					while (true)
					{
						try
						{
							ReleaseDaemon.this.findAndReleaseBatches();

							if (errorCount > 0)
							{
								LOG.debug("Resetting error count");
								errorCount = 0;

								if (waitSecs > ReleaseDaemon.this.batchPollingInterval)
								{
									LOG.info("Resetting polling interval to " + ReleaseDaemon.this.batchPollingInterval + " seconds");
									waitSecs = ReleaseDaemon.this.batchPollingInterval;
								}
							}
						}
						catch (Exception ex)
						{
							// Stopping exceptions are not counted, so shutdown does not lengthen
							// the interval.
							if (!(ex instanceof ReleaseDaemonStoppingException))
							{
								LOG.error("Error while looking for items to Release", ex);
								errorCount++;
							}
						}

						if (errorCount > 0 && errorCount % 3 == 0)
						{
							if (waitSecs < 60)
							{
								waitSecs = Math.min(waitSecs * 2, 60);

								LOG.warn(String.format("%d consecutive errors, increasing polling interval to %d seconds.", errorCount, waitSecs));
							}
							else
							{
								LOG.warn(errorCount + " consecutive errors");
							}
						}

						synchronized (ReleaseDaemon.this.pollingMutex)
						{
							long now, waitUntil = System.currentTimeMillis() + (waitSecs * 1000);

							// Looping over the deadline absorbs spurious wakeups and ignored
							// interrupts; the wait ends on a stop request, an early-poll request
							// or when the interval runs out.
							while (ReleaseDaemon.this.keepBatchPolling
									&& (now = System.currentTimeMillis()) < waitUntil
									&& !ReleaseDaemon.this.shouldPollEarly)
							{
								try
								{
									ReleaseDaemon.this.pollingMutex.wait(waitUntil - now);
								}
								catch (InterruptedException ex)
								{
									// IGNORED
								}
							}

							if (!ReleaseDaemon.this.keepBatchPolling)
							{
								// Clearing the field and notifying wakes stopPolling, which waits
								// on the same mutex until it sees the thread field become null.
								ReleaseDaemon.this.batchPollingThread = null;
								ReleaseDaemon.this.pollingMutex.notifyAll();

								break;
							}

							if (ReleaseDaemon.this.shouldPollEarly)
							{
								// Cleared only after the wait, so a request raised while the
								// thread was busy querying still makes the next wait end at once.
								ReleaseDaemon.this.shouldPollEarly = false;
							}
						}
					}

					LOG.info("Release polling thread stopping");
				}
			};

			// Daemon thread, so it does not keep the JVM running.
			this.batchPollingThread.setDaemon(true);
			this.batchPollingThread.start();
		}
	}

	/**
	 * Clears keepBatchPolling and waits for the polling thread to acknowledge. The thread only
	 * sees the flag once it reaches its wait block, so a poll in progress delays its reply; each
	 * round waits at most one polling interval, and a round that times out ends the loop.
	 */
	public void stopPolling()
	{
		LOG.debug("Stopping polling thread...");

		synchronized (this.pollingMutex)
		{
			this.keepBatchPolling = false;

			if (this.batchPollingThread == null)
			{
				LOG.debug("No polling thread exists, returning.");

				return;
			}

			do
			{
				LOG.debug("Notifying polling thread...");
				this.pollingMutex.notifyAll();
				LOG.debug("Will wait to be notified back by exiting polling thread...");

				try
				{
					long tsWait = System.currentTimeMillis();

					this.pollingMutex.wait(this.batchPollingInterval * 1000);

					// Returning before the full interval elapsed is taken as a notification from
					// the exiting thread; a timeout is not.
					if (tsWait + (this.batchPollingInterval * 1000) > System.currentTimeMillis())
					{
						LOG.debug("Notified back by exiting polling thread...");
					}
					else
					{
						LOG.info("Not notified back by polling thread, assuming it has stopped.");

						break;
					}
				}
				catch (InterruptedException ex)
				{
					LOG.debug("Was interrupted, will repeat notification.");
				}
			}
			while (!this.keepBatchPolling && this.batchPollingThread != null);

			LOG.debug("Polling thread stopped.");
		}
	}

	public void shutdown()
	{
		// Only the first call from INITED does anything; later calls return at once.
		if (this.state != State.INITED)
		{
			return;
		}

		LOG.info("Release Daemon shutting down...");

		// Set first so that concurrent polling and item processing throw
		// ReleaseDaemonStoppingException instead of starting new work during teardown.
		this.state = State.STOPPING;

		List<ReleaseHandlerEntry> entries;

		synchronized (this.handlers)
		{
			// Snapshot taken under the map lock; each handler is then stopped without holding it,
			// reading the handler under its entry lock.
			entries = new ArrayList<ReleaseHandlerEntry>(this.handlers.values());
		}

		for (ReleaseHandlerEntry rhentry : entries)
		{
			ReleaseHandler handler;

			synchronized (rhentry)
			{
				handler = rhentry.handler;
			}

			if (handler != null)
			{
				LOG.debug("Stopping Release Destination " + handler.getConfiguration().getName());

				try
				{
					handler.stop();
				}
				catch (LifecycleException ex)
				{
					LOG.error("Error while stopping Release Destination "
							+ handler.getConfiguration().getName(), ex);
				}
			}
		}

		ReleaseDispatcher.stop();

		try
		{
			if (this.wflowEngine != null)
			{
				LOG.debug("Shutting down the workflow engine");
				this.wflowEngine.shutdown();
			}
		}
		catch (Exception ex)
		{
			LOG.warn("Error while shutting down the workflow engine", ex);
		}

		this.state = State.STOPPED;
		LOG.info("Release Daemon shutdown complete");
	}

	/**
	 * Free capacity is maxBatchCount minus the nodes already in flight: with a maximum of 100 and
	 * 97 running, maxLoadCount is 3. The query itself is not limited; instead the loop stops once
	 * nodeRuns reaches the maximum. A ReleaseDaemonStoppingException from any node ends the whole
	 * pass.
	 */
	public void findAndReleaseBatches() throws ReleaseDaemonStoppingException
	{
		if (this.state != State.INITED)
		{
			throw new ReleaseDaemonStoppingException();
		}

		LOG.trace("Will look for items to Release..");

		int currentNodeCount = 0;
		int maxLoadCount;

		synchronized (this.nodeRuns)
		{
			currentNodeCount = nodeRuns.size();

			maxLoadCount = this.maxBatchCount - currentNodeCount;
		}

		if (maxLoadCount <= 0)
		{
			LOG.info(String.format("Maximum number of items reached (%d), will not load any more at this time.", this.maxBatchCount));

			return;
		}

		List<Object[]> rows = null;

		Session session = HibernateUtil.getSession();

		try
		{
			session.beginTransaction();

			// Selects nodes whose process is in the release activity, joined with their latest
			// BatchReleaseRun if any. A node qualifies when its step is READY, or ERROR with no
			// run or an unfinished run under the attempt limit, and its job is unbound or bound to
			// this instance. Results are ordered by node priority, highest first, then by batch
			// creation date.
			rows = session.createSQLQuery(
					"select p.nodeId, p.stepState, brr.finished, brr.releaseEndTime, brr.attempts "
							+ " from WFProcesses p "
							+ "        join WFSteps s on p.currentStepId = s.id"
							+ "        join Nodes n on p.nodeId = n.id"
							+ "        join batches b on p.batchId = b.id"
							+ "        join Jobs j on b.jobId = j.id"
							+ "        left outer join BatchReleaseRuns brr on p.nodeId = brr.nodeId"
							+ " where s.activity = :actRelease"

							// Filter for non-existing or latest BatchReleaseRun
							+ " and ("
							+ "        brr.id is null"
							+ " or "
							+ "        brr.id = (select MAX(id) from BatchReleaseRuns where nodeId = p.nodeId)"
							+ "      )"

							// Filter for ready nodes or failed ones with an unfinished BatchReleaseRun
							+ " and ("
							+ "       p.stepState = :ssReady"
							+ " or "
							+ "       (p.stepState = :ssError and ("
							+ "          brr.id is null or ("
							+ "             brr.finished = 'N' and ("
							+ "                brr.attempts < :maxAttempts"
							+ " or "
							+ "                1 = :noMaxAttempts"
							+ "                                  )"
							+ "                               )"
							+ "                                  )"
							+ "       )"
							+ "      )"

							// Job not bound to a release instance
							// or bound to the current one
							+ " and ("
							+ "       j.releaseInstanceId is null or"
							+ "       j.releaseInstanceId = :relInstanceId"
							+ "      )"

							+ " order by n.priority desc, b.createDate")
					.addScalar("nodeId", Hibernate.LONG)
					.addScalar("stepState", Hibernate.STRING)
					.addScalar("finished", Hibernate.STRING)
					.addScalar("releaseEndTime", Hibernate.TIMESTAMP)
					.addScalar("attempts", Hibernate.INTEGER)
					.setString("actRelease", "com.miriria.release")
					.setString("ssReady", Process.StepState.READY.name())
					.setString("ssError", Process.StepState.ERROR.name())
					.setInteger("maxAttempts", this.maxAttempts)
					.setInteger("noMaxAttempts", this.maxAttempts < 0 ? 1 : 0)
					.setLong("relInstanceId", this.relInfo.getId())
					.list();

			// The transaction only reads, and it is committed and the session closed before any
			// node is started, so nothing holds the session during release.
			session.getTransaction().commit();
		}
		catch (Exception ex)
		{
			SafeMethods.rollback(session.getTransaction());

			throw (ex instanceof RuntimeException) ? (RuntimeException) ex : new RuntimeException(ex);
		}
		finally
		{
			SafeMethods.close(session);
		}

		if (rows.isEmpty())
		{
			LOG.trace("No nodes to be released");

			return;
		}

		if (LOG.isDebugEnabled())
		{
			LOG.debug(String.format("Query returned %d nodes to be released, currently releasing %d nodes (max=%d), will load up to %d nodes",
					rows.size(), currentNodeCount, this.maxBatchCount, maxLoadCount));
		}

		for (int i = 0; i < rows.size(); ++i)
		{
			Object[] row = rows.get(i);

			long nodeId = ((Number) row[0]).longValue();
			String stepState = (String) row[1];
			String finished = (String) row[2];
			Date relEndTime = (Date) row[3];
			// Null when the node has no BatchReleaseRun yet, which counts as 0 attempts.
			int attempts = (row[4] != null) ? ((Number) row[4]).intValue() : 0;

			if (stepState.equals(Process.StepState.READY.name()))
			{
				if ("Y".equals(finished))
				{
					LOG.info("Node " + nodeId + " was released on " + relEndTime.toString() + ", will release again.");
				}
				else if ("N".equals(finished))
				{
					LOG.info("Node " + nodeId + " failed to release last time, will  start over.");
				}
				else
				{
					LOG.info("Node " + nodeId + " is ready to be released for the first time.");
				}
			}
			else if (stepState.equals(Process.StepState.ERROR.name()))
			{
				LOG.info("Node " + nodeId + " has failed " + attempts + " times to release, will retry.");
			}

			try
			{
				// Other failures are logged per node so that one bad node does not stop the rest
				// of the list.
				startNodeRelease(nodeId, false);
			}
			catch (Exception ex)
			{
				if (ex instanceof ReleaseDaemonStoppingException)
				{
					LOG.info("Release Daemon is stopping, cannot process anything until restarted.");

					throw (ReleaseDaemonStoppingException) ex;
				}

				LOG.error("Failed to release node " + nodeId, ex);
			}

			// Re-read after every start, because a node with no items, or one that fails, leaves
			// nodeRuns before startNodeRelease returns.
			synchronized (this.nodeRuns)
			{
				currentNodeCount = this.nodeRuns.size();

				if (currentNodeCount >= this.maxBatchCount)
				{
					LOG.debug(String.format("Reached %d nodes (max=%d). Cannot release more nodes at this time.", currentNodeCount, this.maxBatchCount));
					break;
				}
			}
		}
	}

	/**
	 * Picks up nodes this instance left unfinished, for example after a restart. For a cluster
	 * member it first refreshes the heartbeat row. It then selects nodes whose latest unfinished
	 * run belongs to this instance and whose process is still PROCESSING in the release activity,
	 * and restarts each one with resume = true.
	 */
	public void resumeLockedBatches() throws ReleaseDaemonStoppingException
	{
		if (this.state != State.INITED)
		{
			throw new ReleaseDaemonStoppingException();
		}

		final List<Long> lockedNodeIds = new ArrayList<Long>();

		Session session = HibernateUtil.getSession();

		try
		{
			session.beginTransaction();

			if (this.relInfo instanceof ReleaseInstance.ReleaseClusterMember)
			{
				LOG.debug("Instance is in a cluster, updating ReleaseClusterMembers.");

				final Timestamp dbNow = HibernateUtil.getDbTime(session);
				int updCount = session.createSQLQuery(
						"update ReleaseClusterMembers"
								+ "   set lastHeartbeat = :lastHeartbeat, status = 'UP' where instanceId = :instanceId")
						.setTimestamp("lastHeartbeat", dbNow)
						.setLong("instanceId", this.relInfo.getId())
						.executeUpdate();

				// No row updated means this member has no row yet, so one is inserted with the
				// same timestamp.
				if (updCount != 1)
				{
					session.createSQLQuery("insert into ReleaseClusterMembers (instanceId, lastHeartbeat, status)"
							+ " values (:instanceId, :lastHeartbeat, 'UP')")
							.setLong("instanceId", this.relInfo.getId())
							.setTimestamp("lastHeartbeat", dbNow)
							.executeUpdate();
				}
			}

			// The latest unfinished run is taken per node among this instance's runs only, so
			// nodes locked by other instances are left alone.
			final List<?> items = session.createSQLQuery(
					// Find unfinished batch release runs of this instance still being processed
					"select brr.nodeId "
							+ " from (select nodeId, max(id) lastId "
							+ "         from BatchReleaseRuns "
							+ "        where releaseInstanceId = :relInstanceId "
							+ "          and finished = 'N' "
							+ "        group by nodeId"
							+ "      ) brr "
							+ "        join WFProcesses p on brr.nodeId = p.nodeId"
							+ "        join WFSteps s on p.currentStepId = s.id"
							+ " where s.activity = 'com.miriria.release'"
							+ "   and p.stepState = '" + Process.StepState.PROCESSING.name() + "'")
					.addScalar("nodeId", Hibernate.LONG)
					.setLong("relInstanceId", this.relInfo.getId())
					.list();

			if (LOG.isDebugEnabled())
			{
				LOG.debug("Items locked by instance: " + items.size());
			}

			for (Object o : items)
			{
				lockedNodeIds.add((Long) o);
			}

			session.getTransaction().commit();
		}
		catch (Exception ex)
		{
			SafeMethods.rollback(session.getTransaction());

			throw (ex instanceof RuntimeException) ? (RuntimeException) ex : new RuntimeException(ex);
		}
		finally
		{
			SafeMethods.close(session);
		}

		if (!lockedNodeIds.isEmpty())
		{
			LOG.info("Resuming release of " + lockedNodeIds.size() + " locked items");

			for (long nodeId : lockedNodeIds)
			{
				try
				{
					startNodeRelease(nodeId, true);
				}
				catch (Exception ex)
				{
					if (ex instanceof ReleaseDaemonStoppingException)
					{
						LOG.info("Release Daemon is stopping, cannot process anything until restart.");

						throw (ReleaseDaemonStoppingException) ex;
					}

					LOG.error("Failed to release node " + nodeId, ex);
				}
			}
		}
	}

	/**
	 * Reserves the node in nodeRuns, then in one transaction validates the process, tells the
	 * engine it is starting or resuming, and creates or reuses the run and its item runs. After
	 * commit it either lets the engine move the process on when there are no items, or pushes each
	 * item run through processItemRun. Any failure removes the reservation and, except for
	 * concurrency conflicts, marks the process as errored.
	 */
	public void startNodeRelease(final long nodeId, final boolean resume) throws ReleaseException
	{
		if (this.state != State.INITED)
		{
			throw new ReleaseDaemonStoppingException();
		}

		NodeRunEntry nodeRunEntry;

		synchronized (this.nodeRuns)
		{
			// A duplicate call returns normally, so callers cannot tell it apart from a successful
			// start.
			if (this.nodeRuns.containsKey(nodeId))
			{
				LOG.error("Got node " + nodeId + " to release, but it is already being released, ignoring.");

				return;
			}

			// Inserted before any database work so that it blocks concurrent starts of the same
			// node and counts against maxBatchCount; every exception below removes it again in the
			// outer handler.
			nodeRunEntry = new NodeRunEntry();
			this.nodeRuns.put(nodeId, nodeRunEntry);

			if (LOG.isTraceEnabled())
			{
				LOG.trace("Added node " + nodeId + " to NodeReleaseRun map");
			}
		}

		if (this.lsnr != null)
		{
			try
			{
				this.lsnr.startRelease(nodeId);
			}
			catch (Exception ex)
			{
				LOG.error("Error while notifying listener", ex);
			}
		}

		try
		{
			Batch batch = null;
			Job batchJob = null;
			Set<ItemReleaseRun> itemRuns;
			// Thread-bound session using the batch-loading interceptor; closeThreadSession in the
			// finally block releases it on every path.
			final Session session = HibernateUtil.openThreadSession(Interceptors.get(Interceptors.Kind.LoadBatch));

			try
			{
				session.beginTransaction();

				ProcessImpl process = (ProcessImpl) session.createCriteria(ProcessImpl.class)
						.add(Restrictions.eq("nodeId", nodeId))
						.uniqueResult();

				if (process == null)
				{
					throw new ReleaseException("No process exists for node " + nodeId);
				}
				else if (process.getStepCurrent() == null)
				{
					throw new ReleaseException("Process has finished for node " + nodeId);
				}
				else if (!process.getStepCurrent().getActivity().equals("com.miriria.release"))
				{
					LOG.info("Node " + nodeId + " was removed from the RELEASE queue, ignoring.");

					throw new ConcurrencyException("Removed from RELEASE queue");
				}
				else if (!resume && process.getStepState() == Process.StepState.PROCESSING)
				{
					LOG.info("Node " + nodeId + " is being processed by another instance, ignoring.");

					throw new ConcurrencyException("Locked by other instance");
				}
				else
				{
					NodeReleaseRun nodeRun = null;

					// A retried or resumed node reuses its newest existing run, which is first
					// because of the descending id order; a READY node always gets a new one.
					if (process.getStepState() == Process.StepState.ERROR
							|| (resume && process.getStepState() == Process.StepState.PROCESSING))
					{
						Iterator<NodeReleaseRun> brrIter = session
								.createQuery("from NodeReleaseRun where nodeId = :nodeId order by id desc")
								.setParameter("nodeId", nodeId)
								.iterate();

						if (brrIter.hasNext())
						{
							nodeRun = brrIter.next();
						}
					}

					if (resume)
					{
						this.wflowEngine.actorResumingWithProcess(this.actorId, SystemSecurityContext.INSTANCE, process);
					}
					else
					{
						this.wflowEngine.actorStartingWithProcess(this.actorId, SystemSecurityContext.INSTANCE, process);
					}

					LOG.debug("Loading parent batch with id={} for node with id={}",
							process.getBatchId(), process.getNodeId());

					// Eagerly load the Batch along with its sub-nodes
					batch = HbHelpers.toDTO(
							(Batch) session.load(Batch.class, process.getBatchId()), HbHelpers.batchLoadingFilter);

					LOG.debug("Loaded batch with id={}", process.getBatchId());

					// Make sure node exists
					final WNode releaseNode = batch.findSubnodeById(nodeId);

					if (releaseNode == null)
					{
						throw new ReleaseException(String.format("Could not find node %d in batch %d", nodeId, process.getBatchId()));
					}

					// Used only in log and error messages: anything that is neither Document nor
					// Folder is labelled Batch.
					final String nodeType = ((releaseNode instanceof Document) ? "Document"
							: ((releaseNode instanceof Folder) ? "Folder" : "Batch"));

					// Get the batches, folders and documents whose IndexClass has release
					// configurations of its own or in this step
					final Map<Long, WNode> releasables = this.getReleasableItems(releaseNode, process);

					if (nodeRun == null)
					{
						nodeRun = new NodeReleaseRun(process, releaseNode, releasables.size(), this.relInfo.getId());
						session.save(nodeRun);

						LOG.info(String.format("Starting release: nodeType=%s, nodeId=%d, processId=%d",
								nodeType, nodeId, process.getId()));

						// Sized so the default 0.75 load factor needs no rehash: 6 items give a
						// capacity of ceil(8.0) = 8.
						itemRuns = new HashSet<ItemReleaseRun>((int) Math.ceil(releasables.size() / 0.75));

						for (WNode item : releasables.values())
						{
							final String itemType = ((item instanceof Document) ? "Document"
									: ((item instanceof Folder) ? "Folder" : "Batch"));
							final ItemReleaseRun itemRun = new ItemReleaseRun(item, nodeRun, process);

							session.save(itemRun);
							itemRuns.add(itemRun);

							if (LOG.isDebugEnabled())
							{
								LOG.debug(String.format("Created ItemReleaseRun %d for %s %d in %s %d", itemRun.getId(), itemType, item.getId(), nodeType, nodeId));
							}
						}
					}
					else
					{
						if (nodeRun.isFinished())
						{
							throw new ReleaseException(String.format("%s %d has already been released",
									nodeType, nodeId));
						}
						else if (!resume && this.maxAttempts > 0 && nodeRun.getAttempts() >= this.maxAttempts)
						{
							throw new ReleaseException(String.format("Too many attempts to release %s %d",
									nodeType, nodeId));
						}
						else
						{
							LOG.info(String.format("Resuming release: nodeType=%s, nodeId=%d, processId=%d",
									nodeType, nodeId, process.getId()));
						}

						// Binds the persisted run and its item runs to the process and nodes
						// loaded in this session, which processItemRun later uses.
						nodeRun.setProcess(process);
						nodeRun.setReleaseNode(releaseNode);

						itemRuns = new HashSet<ItemReleaseRun>(session
								.createQuery("from ItemReleaseRun where batchReleaseRunId = :batchReleaseRunId")
								.setParameter("batchReleaseRunId", nodeRun.getId())
								.list());

						for (ItemReleaseRun itemRun : itemRuns)
						{
							// Rebind itemRun to the wnode instance loaded above
							itemRun.setItem(releasables.get(itemRun.getWnodeId()));
							itemRun.setReleaseNodeId(nodeRun.getNodeId());
						}

						if (nodeRun.hasFailedItems())
						{
							// Failures of the previous attempt are dropped before its item runs
							// are sent out again.
							nodeRun.clearFailedItems();
						}
					}

					// Set before commit so that processItemRun, which looks the entry up by node
					// id, finds the run.
					nodeRunEntry.nodeRun = nodeRun;

					// With nothing to release, the process is finished and its stats record
					// written within this same transaction, and the reservation is released at
					// once; the engine is told to move on after the session closes.
					if (itemRuns.isEmpty())
					{
						LOG.info(String.format("%s %d has no items to release", nodeType, nodeId));

						final String queue = process.getStepCurrent().getName();
						this.wflowEngine.actorFinishedWithProcess(this.actorId, process);
						insertStatsBatchRecordAfterRelease(session, nodeRun, queue);

						synchronized (this.nodeRuns)
						{
							this.nodeRuns.remove(nodeId);
						}
					}
					else
					{
						// The job is loaded only when there is something to release, and attached
						// to the batch once the session is closed.
						batchJob = HbHelpers.toDTO((Job) session.load("JobTpl", batch.getJobId()));

						// Counted once per start or resume, before any item is sent, and saved by
						// the commit below.
						nodeRun.increaseAttemptCount();

						if (LOG.isDebugEnabled())
						{
							LOG.debug(String.format("%d attempts to release %s %d in batch %d", nodeRun.getAttempts(),
									nodeType, releaseNode.getId(), batch.getId()));
						}
					}

					session.getTransaction().commit();
				}
			}
			catch (StaleObjectStateException ex)
			{
				SafeMethods.rollback(session.getTransaction());

				final String entityName = ex.getEntityName();

				// A stale ProcessImpl means another writer changed the process; as a
				// ConcurrencyException it is logged and swallowed later without marking the
				// process errored.
				if (entityName != null && entityName.equals(ProcessImpl.class.getName()))
				{
					throw new ConcurrencyException("Concurrent process modification");
				}

				throw ex;
			}
			catch (Exception ex)
			{
				SafeMethods.rollback(session.getTransaction());

				throw ex;
			}
			finally
			{
				HibernateUtil.closeThreadSession();
			}

			if (itemRuns.isEmpty())
			{
				if (this.lsnr != null)
				{
					try
					{
						this.lsnr.endRelease(nodeId);
					}
					catch (Exception ex)
					{
						LOG.error("Error while notifying listener", ex);
					}
				}

				if (LOG.isDebugEnabled())
				{
					LOG.debug(String.format("Letting workflow engine deal with process %d for node %d in batch %d",
							nodeRunEntry.nodeRun.getProcess().getId(),
							nodeRunEntry.nodeRun.getNodeId(),
							nodeRunEntry.nodeRun.getProcess().getBatchId()));
				}

				// Runs after the session is closed, so the engine sees the committed finished
				// state.
				this.wflowEngine.dealWithProcess(nodeRunEntry.nodeRun.getProcess());

				return;
			}

			if (batchJob != null)
			{
				// Attach the loaded batch to its job
				batchJob.add(batch);
			}

			for (ItemReleaseRun itemRun : itemRuns)
			{
				itemRun.setPageImageDir(this.imageDir);
				// processItemRun moves each item to its next release configuration and enqueues it
				// on that destination's handler, so this loop returns once all items are queued,
				// not once they are released.
				this.processItemRun(itemRun);
			}
		}
		catch (Exception ex)
		{
			NodeRunEntry errorNodeRunEntry = null;

			synchronized (this.nodeRuns)
			{
				errorNodeRunEntry = this.nodeRuns.remove(nodeId);
			}

			// The error is reported only when a run was attached to the entry and the failure is
			// not a concurrency conflict; an error already on the run is kept in preference to
			// this one.
			if (errorNodeRunEntry != null && errorNodeRunEntry.nodeRun != null
					&& !(ex instanceof ConcurrencyException))
			{
				try
				{
					final Exception relError = new ReleaseException(String
							.format("[%s] Error exporting node %d (of batch %d)", this.relInfo.getName(),
									nodeId, errorNodeRunEntry.nodeRun.getProcess().getBatchId()), ex);

					if (errorNodeRunEntry.nodeRun.getError() == null)
					{
						errorNodeRunEntry.nodeRun.setError(relError);
					}

					this.wflowEngine.actorHitErrorWithProcess(this.actorId,
							errorNodeRunEntry.nodeRun.getProcess(),
							errorNodeRunEntry.nodeRun.getError());
				}
				catch (Exception ex1)
				{
					LOG.error("Error while updating process for node " + nodeId, ex1);
				}
			}

			if (ex instanceof ConcurrencyException)
			{
				LOG.info("Node " + nodeId + " was concurrently modified, ignoring.");
			}
			else if (ex instanceof ReleaseException)
			{
				throw (ReleaseException) ex;
			}
			else
			{
				throw (ex instanceof RuntimeException) ? (RuntimeException) ex : new RuntimeException(ex);
			}
		}
	}

	/**
	 * Walks the subtree breadth-first from the release node and collects, by node id, each Batch,
	 * Folder or Document whose IndexClass has non-deleted release configurations of its own or has
	 * an entry in the current export step's configuration. The walk stops at the first Page it
	 * meets, so nodes after it in breadth-first order are not examined.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Map<Long, WNode> getReleasableItems(final WNode releaseNode, final ProcessImpl proc)
	{
		final ExportStepConfiguration stepConf = (ExportStepConfiguration) proc.getStepCurrent().getConfiguration();
		final Map<IndexClass, IndexClassReleaseConf> stepICconfs;

		if (stepConf != null)
		{
			stepICconfs = stepConf.getIndexClassConfs();
		}
		else
		{
			stepICconfs = Collections.EMPTY_MAP;
		}

		final Map<Long, WNode> relItems = new HashMap<Long, WNode>();
		final Enumeration enumer = releaseNode.breadthFirstEnumeration();

		while (enumer.hasMoreElements())
		{
			WNode node = (WNode) enumer.nextElement();

			if (node instanceof Batch || node instanceof Folder || node instanceof Document)
			{
				IndexClass ic = node.getIndexClass();

				if ((ic != null && !ic.getNonDeletedReleaseConfigurations().isEmpty())
						|| stepICconfs.get(ic) != null)
				{
					relItems.put(node.getId(), node);
				}
			}
			else if (node instanceof Page)
			{
				break;
			}
		}

		return relItems;
	}

	/**
	 * Called once per hop of an item. It reattaches the item run, saves audit records when stats
	 * are on, and advances it to its next configuration. With none left, it deletes the item run
	 * and, under the node's lock, records the item as finished and checks node progress, all in
	 * one transaction. After commit it enqueues the item on the next handler, or lets the engine
	 * move a finished node's process on. Any failure marks the process errored, discards the node
	 * and is rethrown as ReleaseException.
	 */
	@SuppressWarnings("resource")
	void processItemRun(final ItemReleaseRun itemRun) throws ReleaseException
	{
		final long nodeId = itemRun.getReleaseNodeId();

		if (itemRun.getCurrentReleaseConfiguration() != null)
		{
			LOG.info(String.format("Released %s %d in node %d (of batch %d) to destination '%s'",
					itemRun.getItemType(), itemRun.getWnodeId(), nodeId, itemRun.getBatchId(),
					itemRun.getCurrentReleaseConfiguration().getDestination().getName()));
		}

		ReleaseConfiguration nextRelConfig = null;
		NodeRunEntry nodeRunEntry;
		Lock nodeRunMutex;
		boolean shouldDiscardNodeRun, finished;

		synchronized (this.nodeRuns)
		{
			// Null once the node has already been discarded, for example after another item's
			// error; the item still advances, but node progress is not updated.
			nodeRunEntry = this.nodeRuns.get(nodeId);
			nodeRunMutex = null;
			shouldDiscardNodeRun = false;
			finished = false;
		}

		try
		{
			Session session = HibernateUtil.openThreadSession();

			try
			{
				session.beginTransaction();

				try
				{
					session.update(itemRun);

					if (this.statsEnabled)
					{
						// Statistics for Release destinations
						itemRun.saveAuditRecords(session);
					}

					itemRun.clearAuditRecords();

					nextRelConfig = itemRun.nextReleaseConfiguration();

					if (nextRelConfig == null) // Finished with this item
					{
						LOG.info(String.format("Finished release of %s %d in node %d (of batch %d)",
								itemRun.getItemType(), itemRun.getWnodeId(), nodeId, itemRun.getBatchId()));

						session.delete(itemRun);

						if (nodeRunEntry != null)
						{
							// Held until the finally block, after commit, so items of the same
							// node that finish concurrently update its NodeReleaseRun one at a
							// time.
							nodeRunMutex = nodeRunEntry.mutex;
							nodeRunMutex.lock();

							if (LOG.isTraceEnabled())
							{
								LOG.trace("Acquired mutex for node " + nodeId);
							}

							session.update(nodeRunEntry.nodeRun);
							nodeRunEntry.nodeRun.itemReleaseFinished(itemRun.getItem());

							// True once no items remain, whether the node finished or failed; the
							// entry is then removed in the finally block.
							shouldDiscardNodeRun = this.checkNodeReleaseProgress(nodeRunEntry.nodeRun, session, null);
							finished = nodeRunEntry.nodeRun.isFinished();
						}
					}

					session.getTransaction().commit();
				}
				catch (Exception ex)
				{
					SafeMethods.rollback(session.getTransaction());

					throw ex;
				}
			}
			finally
			{
				HibernateUtil.closeThreadSession();
			}

			if (nextRelConfig != null)
			{
				// Checked after commit, so an item whose next configuration was already saved is
				// not handed to a handler during shutdown.
				if (this.state != State.INITED)
				{
					throw new ReleaseDaemonStoppingException();
				}

				ReleaseDestination relDest = nextRelConfig.getDestination();
				ReleaseHandler handler = this.releaseHandlerForDestination(relDest);

				if (handler == null)
				{
					throw new ReleaseException("No ReleaseHandler for ReleaseDestination " + relDest.getName());
				}

				try
				{
					// A refused enqueue is reported as stopping if shutdown began meanwhile,
					// otherwise as a plain failure.
					if (!handler.enqueueItem(itemRun))
					{
						if (this.state != State.INITED)
						{
							throw new ReleaseDaemonStoppingException();
						}

						throw new ReleaseException("Unable to add to queue of ReleaseHandler " + relDest.getName());
					}
				}
				catch (ReleaseHandlerStateException ex)
				{
					throw new ReleaseException(ex);
				}
			}
			else
			{
				// Only a finished node is passed to the engine here; a node that ended with failed
				// items was already reported by checkNodeReleaseProgress.
				if (nodeRunEntry != null && finished)
				{
					if (LOG.isDebugEnabled())
					{
						LOG.debug(String.format("Letting workflow engine deal with process %d for node %d in batch %d",
								nodeRunEntry.nodeRun.getProcess().getId(),
								nodeRunEntry.nodeRun.getNodeId(),
								itemRun.getBatchId()));
					}

					this.wflowEngine.dealWithProcess(nodeRunEntry.nodeRun.getProcess());
				}
			}
		}
		catch (Throwable t)
		{
			final Exception relError = new ReleaseException(String.format("[%s] Error while post-processing %s %d in node %d (of batch %d)",
					this.relInfo.getName(), itemRun.getItemType(), itemRun.getWnodeId(), nodeId, itemRun.getBatchId()), t);

			LOG.error(relError.getMessage(), t);

			if (nodeRunEntry != null)
			{
				try
				{
					if (nodeRunEntry.nodeRun.getError() == null)
					{
						nodeRunEntry.nodeRun.setError(relError);
					}

					this.wflowEngine.actorHitErrorWithProcess(this.actorId,
							nodeRunEntry.nodeRun.getProcess(), nodeRunEntry.nodeRun.getError());
				}
				catch (Exception ex1)
				{
					LOG.error(String.format("Error while updating process for %s %d in node %d (of batch %d)",
							itemRun.getItemType(), itemRun.getWnodeId(), nodeId, itemRun.getBatchId()), ex1);
				}
			}

			// Always discard node run in case of errors
			shouldDiscardNodeRun = true;

			if (t instanceof ReleaseException)
			{
				throw (ReleaseException) t;
			}
			else
			{
				throw new ReleaseException(t);
			}
		}
		finally
		{
			// The lock is released first, then the entry is removed and the poller woken, on both
			// the normal and the error path.
			if (nodeRunMutex != null)
			{
				nodeRunMutex.unlock();

				if (LOG.isTraceEnabled())
				{
					LOG.trace("Released mutex for node " + nodeId);
				}
			}

			if (shouldDiscardNodeRun)
			{
				synchronized (this.nodeRuns)
				{
					this.nodeRuns.remove(nodeId);
				}

				if (LOG.isTraceEnabled())
				{
					LOG.trace("Removed node " + nodeId + " from NodeReleaseRun map");
				}

				// Let the polling thread load more nodes
				this.notifyPollingThread();
			}
		}

		// Reached only on the normal path, since the error path rethrows; a node with failed items
		// also ends here with endRelease.
		if (shouldDiscardNodeRun && this.lsnr != null)
		{
			try
			{
				this.lsnr.endRelease(nodeId);
			}
			catch (Exception ex)
			{
				LOG.error("Error while notifying listener", ex);
			}
		}
	}

	/**
	 * Records that the item failed at its current destination, which must be non-null since it is
	 * dereferenced in the log line. The item run is kept, the node run marks the item failed under
	 * the node's lock, and the progress check gets the error, keeping the first one. When that
	 * leaves no items, the node is discarded and the listener gets errorReleasing.
	 */
	void processItemRunError(final ItemReleaseRun itemRun, final Throwable error) throws ReleaseException
	{
		final long nodeId = itemRun.getReleaseNodeId();

		LOG.info(String.format("Failed to release %s %d in node %d (of batch %d) to destination '%s': %s",
				itemRun.getItemType(), itemRun.getWnodeId(), nodeId, itemRun.getBatchId(),
				itemRun.getCurrentReleaseConfiguration().getDestination().getName(), error));

		NodeRunEntry nodeRunEntry;

		synchronized (this.nodeRuns)
		{
			nodeRunEntry = this.nodeRuns.get(nodeId);
		}

		Lock nodeRunMutex = null;
		boolean shouldDiscardNodeRun = false;
		Session session = HibernateUtil.openThreadSession();

		try
		{
			session.beginTransaction();

			try
			{
				session.update(itemRun);
				itemRun.clearAuditRecords();

				if (nodeRunEntry != null)
				{
					nodeRunMutex = nodeRunEntry.mutex;
					nodeRunMutex.lock();

					if (LOG.isTraceEnabled())
					{
						LOG.trace("Acquired mutex for node " + nodeId);
					}

					session.update(nodeRunEntry.nodeRun);
					nodeRunEntry.nodeRun.itemReleaseFailed(itemRun.getItem());

					shouldDiscardNodeRun = this.checkNodeReleaseProgress(nodeRunEntry.nodeRun, session, error);
				}

				session.getTransaction().commit();
			}
			catch (Exception ex)
			{
				SafeMethods.rollback(session.getTransaction());

				throw ex;
			}
			finally
			{
				HibernateUtil.closeThreadSession();
			}
		}
		catch (Throwable t)
		{
			final Exception relError = new ReleaseException(String.format("[%s] Error while post-processing %s %d in node %d (of batch %d)",
					this.relInfo.getName(), itemRun.getItemType(), itemRun.getWnodeId(), nodeId, itemRun.getBatchId()), t);

			LOG.error(relError.getMessage(), t);

			if (nodeRunEntry != null)
			{
				try
				{
					if (nodeRunEntry.nodeRun.getError() == null)
					{
						nodeRunEntry.nodeRun.setError(relError);
					}

					this.wflowEngine.actorHitErrorWithProcess(this.actorId,
							nodeRunEntry.nodeRun.getProcess(), nodeRunEntry.nodeRun.getError());
				}
				catch (Exception ex1)
				{
					LOG.error(String.format("Error while updating process for %s %d in node %d (of batch %d)",
							itemRun.getItemType(), itemRun.getWnodeId(), nodeId, itemRun.getBatchId()), ex1);
				}
			}

			// Always discard node run in case of errors
			shouldDiscardNodeRun = true;

			if (t instanceof ReleaseException)
			{
				throw (ReleaseException) t;
			}
			else
			{
				throw new ReleaseException(t);
			}
		}
		finally
		{
			if (nodeRunMutex != null)
			{
				nodeRunMutex.unlock();

				if (LOG.isTraceEnabled())
				{
					LOG.trace("Released mutex for node " + nodeId);
				}
			}

			if (shouldDiscardNodeRun)
			{
				synchronized (this.nodeRuns)
				{
					this.nodeRuns.remove(nodeId);
				}

				if (LOG.isTraceEnabled())
				{
					LOG.trace("Removed node " + nodeId + " from NodeReleaseRun map");
				}

				// Let the polling thread load more nodes
				this.notifyPollingThread();
			}
		}

		if (shouldDiscardNodeRun && this.lsnr != null)
		{
			try
			{
				this.lsnr.errorReleasing(nodeId);
			}
			catch (Exception ex)
			{
				LOG.error("Error while notifying listener", ex);
			}
		}
	}

	/**
	 * The flag is what the polling loop checks, so even if this notify arrives while the thread is
	 * busy querying, its next wait ends at once. Repeat calls before the thread clears the flag do
	 * nothing.
	 */
	private void notifyPollingThread()
	{
		boolean notified = false;

		synchronized (this.pollingMutex)
		{
			if (this.batchPollingThread != null && !this.shouldPollEarly)
			{
				this.shouldPollEarly = true;

				this.pollingMutex.notify();
				notified = true;
			}
		}

		if (notified)
		{
			LOG.trace("Can load more batches, notified polling thread.");
		}
	}

	/**
	 * Returns true once no items remain. A finished run completes the process and writes its stats
	 * in the caller's session; otherwise the process is marked errored with the run's first error.
	 * Example for the debug count: 10 items, 2 failed and 5 released leave 3 to release.
	 */
	private boolean checkNodeReleaseProgress(
			final NodeReleaseRun nodeRun,
			final Session session,
			final Object error)
	{
		if (error != null && nodeRun.getError() == null)
		{
			nodeRun.setError(error);
		}

		if (!nodeRun.hasMoreItemsToRelease())
		{
			if (nodeRun.isFinished())
			{
				ProcessImpl process = nodeRun.getProcess();
				final String queue = process.getStepCurrent().getName();
				this.wflowEngine.actorFinishedWithProcess(this.actorId, process);
				insertStatsBatchRecordAfterRelease(session, nodeRun, queue);
			}
			else
			{
				this.wflowEngine.actorHitErrorWithProcess(this.actorId, nodeRun.getProcess(), nodeRun.getError());

				LOG.info(String.format("Failed to release node %d in batch %d, some items failed to release.",
						nodeRun.getNodeId(), nodeRun.getProcess().getBatchId()));
			}

			return true;
		}
		else if (LOG.isDebugEnabled())
		{
			LOG.debug("Node " + nodeRun.getNodeId() + " has "
					+ (nodeRun.getItemsToRelease() - nodeRun.getBatchFailedItems().size()
							- nodeRun.getBatchReleasedItems().size()) + " more items to release");
		}

		return false;
	}

	private void insertStatsBatchRecordAfterRelease(
			Session hSession,
			NodeReleaseRun nodeRun,
			String queueName)
	{
		final WNode workNode = nodeRun.getReleaseNode();
		final Batch batch = workNode.getBatch();
		// Audit info is cleared before the batch is handed to the stats writer.
		batch.clearAuditInfo();

		// Labels the record with the singleton's instance name, so it requires
		// setReleaseInstanceInfo to have been called.
		StatsDelegate.insertStatsBatchRecordAfterRelease(hSession,
				batch, workNode,
				nodeRun.getReleaseStartTime(),
				"released:" + instance().relInfo.getName(),
				nodeRun.getId(), queueName);
	}



	/**
	 * nodeRun stays null until startNodeRelease attaches it; the reentrant lock serializes the
	 * progress updates made by processItemRun and processItemRunError.
	 */
	private static class NodeRunEntry
	{
		private NodeReleaseRun nodeRun;
		private Lock mutex = new ReentrantLock();
	}

	/**
	 * startRelease follows the node's reservation, endRelease follows a node that ends normally,
	 * and errorReleasing follows a node discarded after an item failure. Exceptions thrown by
	 * these callbacks are logged and ignored.
	 */
	public interface ReleaseListener
	{
		public void startRelease(final long nodeId);
		public void endRelease(final long nodeId);
		public void errorReleasing(final long nodeId);
	}

	/**
	 * Answers false to isNotifiable and ignores processesAvailable, so work reaches the daemon
	 * only through the database polling above; its single activity is the one named in those
	 * queries.
	 */
	private class ReleaseDActor implements InvokingActor
	{
		@Override
		public void register(WorkflowEngine engine, String actorId)
		{
			ReleaseDaemon.this.actorId = actorId;
		}

		@Override
		public boolean isNotifiable()
		{
			return false;
		}

		@Override
		public void processesAvailable(int count)
		{
		}

		@Override
		public Set<String> getActivities()
		{
			return new HashSet<String>(Arrays.asList(new String[] { "com.miriria.release" }));
		}
	}
}
