package scanserver;
import com.miriria.utils.batchfilter.IBatchFilter;
import com.miriria.workflow.Process;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import scanclient.comm.BatchInfo;
import scanclient.model.auth.User;
import scanclient.model.notification.BatchUnlockedNotification;
import daltetec.licensing.License;
import daltetec.licensing.LicenseAttribute;
import daltetec.model.workflow.ProcessImpl;
import daltetec.model.workflow.StepImpl;
import daltetec.model.workflow.SubprocessImpl;
import daltetec.util.SafeMethods;

import scanserver.clientapi.WebService;
import scanserver.licensing.Licensing;
import scanserver.model.PageCounter;
import scanserver.model.ScanServerException;
import scanserver.model.UserSession;
import scanserver.stats.StatsDelegate;
import scanserver.util.AuditLogKeeper;
import scanserver.util.ConnectionPool;
import scanserver.util.IBatchFilterProviderImpl;
import scanserver.util.TomcatConnectionPool;
import scanserver.util.hibernate.ConfigurationProperties;
import scanserver.util.hibernate.HibernateUtil;
import scanserver.util.hibernate.NullSafeString;
import scanserver.workflow.WorkflowEngineImpl;

@SuppressWarnings("unchecked")
public class AdminServiceImpl extends BaseServerService {
	private static Logger logger;
	private Timer timer = null;
	private ConnectionPool connectionPool;
	private JdbcTemplate jdbcTemplate;
	private DataSourceTransactionManager transactionManager;
	private String baseUrl = null;
	private WebService webService2;
	private WorkflowEngineImpl workflowEngine = null;
	private BatchManager.MiriRiaClientActor actor = null;
	private boolean offlineSessionActive = false;
	private int offlineSessionActiveHours = -1;
	private int pageCountLimit = -1;
	private List<IBatchFilter> batchFilters = null;
	private IBatchFilterProviderImpl batchFilterProvider;
	private static final String[] strings;

	AdminServiceImpl() {
		logger.debug(strings[74]);
	}

	@Override
	public void initWebService(WebService webService) {
		logger.debug(strings[17]);
		super.initWebService(webService);
		this.webService2 = webService;
	}

	@Override
	protected void initConfiguration(ConfigurationProperties props) {
		logger.debug(strings[563]);

		try {
			String dataSrcName = strings[272];
			connectionPool = new TomcatConnectionPool(dataSrcName);

			DataSource dataSrc = (DataSource) InitialContext.doLookup(dataSrcName);
			this.jdbcTemplate = new JdbcTemplate(dataSrc);
			this.transactionManager = new DataSourceTransactionManager(dataSrc);

		} catch (Exception e) {
			AdminServiceImpl.logger.error(strings[419], e);
			throw new RuntimeException(e);
		}

		try {
			Object wObj = InitialContext.doLookup(strings[539]);
			this.workflowEngine = (WorkflowEngineImpl) wObj;
			// A null lookup result gets its own error; a wrong type throws ClassCastException,
			// which this catch does not handle.
			if (this.workflowEngine == null) {
				throw new RuntimeException(strings[216]);
			}

		} catch (NamingException e) {
			AdminServiceImpl.logger.error(strings[372], e);
			throw new RuntimeException(e);
		}
		// The actor is registered only after the engine lookup has succeeded, since registration
		// needs a non-null engine.
		this.actor = new BatchManager.MiriRiaClientActor(this);
		this.workflowEngine.registerActorIntern(this.actor, strings[65]);

		try {
			baseUrl = (String) InitialContext.doLookup(strings[564]);
		} catch (NamingException e) {
			AdminServiceImpl.logger.error(strings[249], e);
			throw new RuntimeException(e);
		}
		// offline
		License lic = Licensing.getLicense();
		Integer offlineSessionActiveHoursAttr = (Integer) lic.getAttribute(LicenseAttribute.OFFLINE_SESSION_ACTIVE_HOURS);
		// Without the attribute, offlineSessionActive stays false and offlineSessionActiveHours
		// stays -1.
		if (offlineSessionActiveHoursAttr != null) {
			offlineSessionActive = true;
			offlineSessionActiveHours = offlineSessionActiveHoursAttr;
		}
		// page count
		Integer pageCountLimitAttr = (Integer) lic.getAttribute(LicenseAttribute.PAGE_COUNT_LIMIT);
		Boolean pageCountLimitMonthlyAttr = (Boolean) lic.getAttribute(LicenseAttribute.PAGE_COUNT_LIMIT_MONTHLY);
		// The limit applies only when the attribute is positive; otherwise pageCountLimit stays
		// -1.
		if (pageCountLimitAttr != null && pageCountLimitAttr > 0) {
			pageCountLimit = pageCountLimitAttr;
			// check initial count
			Session session = HibernateUtil.openThreadSession();
			// A failure here is logged and rolled back but does not abort startup, unlike the
			// lookups above.
			try {
				session.beginTransaction();
				PageCounter counter = PageCounterDelegate.getCounter();
				// The counter's monthly flag is brought in line with the license and committed
				// below.
				if (pageCountLimitMonthlyAttr != null && pageCountLimitMonthlyAttr) {
					if (!counter.isResetMonthly()) {
						counter.setResetMonthly(true);
					}
					logger.info(String.format(strings[496], pageCountLimit, counter.getPageCount(), new Date(counter.getLastResetTime()), counter.getResetPageCount(), counter.getTotalPageCount()));
				} else {
					if (counter.isResetMonthly()) {
						counter.setResetMonthly(false);
					}
					logger.info(String.format(strings[46], pageCountLimit, counter.getPageCount()));
				}
				session.getTransaction().commit();
			} catch (Exception e) {
				SafeMethods.rollback(session.getTransaction());
				AdminServiceImpl.logger.error(strings[119], e);
			} finally {
				HibernateUtil.closeThreadSession();
			}
		}
		// tasks
		scheduleTasks(props);

		// batch filters
		loadBatchFilters(props);
	}

	private void scheduleTasks(ConfigurationProperties props) {
		// Tasks may be scheduled only once per instance; a second call throws instead of starting
		// a second timer.
		if (timer != null) {
			throw new RuntimeException(strings[529]);
		}

		// batches
		int batches = 0;
		Integer batchDaysAttr = null;
		try {
			String batchDaysAttrStr = props.getPropertyValue(strings[424]);
			if (batchDaysAttrStr != null) {
				batchDaysAttr = Integer.valueOf(batchDaysAttrStr);
			}
		} catch (Exception e) {
			AdminServiceImpl.logger.warn(strings[148], e);
		}
		// A missing, unparseable, zero or negative value leaves batches at 0 for the task.
		if (batchDaysAttr != null && batchDaysAttr > 0) {
			batches = (int) batchDaysAttr;
		}
		if (batches > 0) {
			AdminServiceImpl.logger.info(strings[257] + batchDaysAttr + strings[357]);
		}

		// logins
		int logins = 0;
		Integer loginDaysAttr = null;
		try {
			String loginDaysAttrStr = props.getPropertyValue(strings[51]);
			if (loginDaysAttrStr != null) {
				loginDaysAttr = Integer.valueOf(loginDaysAttrStr);
			}
		} catch (Exception e) {
			AdminServiceImpl.logger.warn(String.format(strings[393], strings[51]), e);
		}
		// Missing, unparseable or non-positive values leave logins at 0, the same as for batches.
		if (loginDaysAttr != null && loginDaysAttr > 0) {
			logins = (int) loginDaysAttr;
		}
		if (logins > 0) {
			AdminServiceImpl.logger.info(String.format(strings[489], logins));
		}

		// The timer thread is a daemon, so it never keeps the JVM alive on its own; shutdown()
		// cancels it.
		this.timer = new Timer(strings[105], true);
		// first run after one minute, then hourly
		this.timer.schedule(new BatchManager.DaemonTask(this, logins, batches), 60000L, 3600000L);
	}

	private void loadBatchFilters(ConfigurationProperties props) {
		String batchFiltersAttr = props.getPropertyValue(strings[446]);
		if (batchFiltersAttr != null && !batchFiltersAttr.isEmpty()) {
			String[] batchFiltersArr = batchFiltersAttr.split(strings[251]);
			if (batchFiltersArr != null && batchFiltersArr.length > 0) {
				List<IBatchFilter> filters = new ArrayList<IBatchFilter>(batchFiltersArr.length);
				IBatchFilterProviderImpl provider = new IBatchFilterProviderImpl();
				for (String batchFilterName : batchFiltersArr) {
					try {
						logger.debug(strings[467] + batchFilterName);
						@SuppressWarnings("rawtypes")
						Class batchFilterClass = Class.forName(batchFilterName);
						if (!IBatchFilter.class.isAssignableFrom(batchFilterClass)) {
							logger.warn(String.format(strings[558], batchFilterClass.getName(), IBatchFilter.class.getName()));
							continue;
						}
						logger.debug(strings[204] + batchFilterName);
						// This requires an accessible no-argument constructor; any failure is
						// logged and only this filter is skipped.
						IBatchFilter filter = (IBatchFilter) batchFilterClass.newInstance();
						filter.initialize(provider);
						filters.add(filter);
						logger.info(strings[345] + batchFilterName);
					} catch (Exception e) {
						logger.error(String.format(strings[242], batchFilterName), e);
					}
				}
				// Filters and provider are installed only if at least one filter loaded; otherwise
				// batchFilters stays null, which shutdown() checks.
				if (!filters.isEmpty()) {
					this.batchFilterProvider = provider;
					this.batchFilters = filters;
				}
			}
		}
	} 
	
	@Override
	public void shutdown() {
		logger.debug(strings[313]);

		if (this.timer != null) {
			logger.debug(strings[304]);
			this.timer.cancel();
		}

		if (this.batchFilters != null) {
			logger.debug(strings[477]);
			for (IBatchFilter filter : this.batchFilters) {
				try {
					filter.shutdown();
				} catch (Exception e) {
					logger.warn(strings[115] + filter.getClass().getName(), e);
				}
			}
		}
	}

	/**
	 * @see #buildUrlWithVersion(int, int, String)
	 */

	private String buildUrl(int extractorId, String remoteName) {
		// Version 0 means extractorId must be positive here.
		return buildUrlWithVersion(extractorId, 0, remoteName);
	}

	/**
	 * Builds path to remote file
	 * 
	 * @param version
	 *            if > 0, this is COMPUTED PATH for version numbers
	 */
	private String buildUrlWithVersion(int extractorId, int version, String remoteName) {
		// A positive version takes precedence over extractorId. For example, version 3 and name
		// "a" give baseUrl + strings[169] + "3/a". If both values are 0 or less, this throws.
		if (version > 0)
			return baseUrl + strings[169] + version + "/" + remoteName;
		else if (extractorId > 0)
			return baseUrl + extractorId + "/" + remoteName;
		else
			throw new RuntimeException(strings[178]);
	}

	/**
	 * If array item is != 0, corresponding value from values will be added to
	 * result.
	 */
	private Long[] selectIds(final int[] flags, final long[] values) {
		// Values must be at least as long as flags. For example, flags {1, 0, -2} with values {10,
		// 20, 30} give {10, 30}. A JDBC count of -2 (SUCCESS_NO_INFO) is non-zero, so it counts as
		// selected.
		final List<Long> result = new ArrayList<Long>();
		for (int i = 0; i < flags.length; i++) {
			if (flags[i] != 0) {
				result.add(values[i]);
			}
		}
		final Long[] resultA = new Long[result.size()];
		result.toArray(resultA);
		return resultA;
	}

	public Long[] unlockBatches(List<String> batchIds) throws ScanServerException {
		checkSession();
		User user = getUser2();

		if (batchIds == null || batchIds.isEmpty())
			return new Long[0];

		List<Long> result = new ArrayList<Long>(batchIds.size());

		for (String batchId : batchIds) {

			// Ids that deserialize to null are skipped and do not appear in the result.
			BatchInfo binfo = (BatchInfo) deserialize(batchId, new Class[0]);
			if (binfo == null)
				continue; // batch id has been maybe processed before, we
							// continue

			checkBatchManagerForJob(user, binfo.jobInstanceId);

			Session session = HibernateUtil.openThreadSession();
			try {
				session.beginTransaction();
				ProcessImpl process = WorkflowDelegate.loadProcess(binfo.processId, binfo.processVersion);
				// Only a PROCESSING process is unlocked; any other state is rolled back and left
				// out of the result.
				if (process == null || process.getStepState() != Process.StepState.PROCESSING) {
					// not locked, nothing to unlock
					session.getTransaction().rollback();
					continue;
				}

				// The notification is saved only if the lock-holder's session row still exists;
				// the unlock goes ahead either way.
				UserSession uSession = (UserSession) session.createCriteria(UserSession.class).add(Restrictions.eq(strings[323], process.getUserSessionId())).uniqueResult();
				if (uSession != null) {
					BatchUnlockedNotification notification = new BatchUnlockedNotification(binfo.id, uSession, true);
					session.save(notification);
				}

				workflowEngine.unlockProcess(process);
				StatsDelegate.setBatchStatsRecordFromLOCKEDModeToREADY(session, binfo.id);

				session.getTransaction().commit();

				result.add(binfo.id);

			} catch (Exception e) {
				logger.error(strings[281], e);
				SafeMethods.rollback(session.getTransaction());
				// An exception ends the whole call. Batches committed earlier in the loop stay
				// committed, but their ids are not returned.
				throw (e instanceof ScanServerException) ? (ScanServerException) e : new ScanServerException(e);
			} finally {
				HibernateUtil.closeThreadSession();
			}
		}

		return result.toArray(new Long[result.size()]);
	}

	/**
	 * Updates list of batches.
	 * 
	 * @param batchIds
	 *        list of batch identifiers of batches to be updated
	 * @param stepName
	 *        Name of the step process this batch will be moved to. If null or
	 *        empty string, step won't be changed.
	 * @param state
	 *        New state for this step process. If the value is null or empty
	 *        string it doesn't get changed.
	 * @param priority
	 *        New priority for this batch. If the
	 *        value is -1, the priority doesn't get changed.
	 * @param remarks
	 *        New remarks for this batch. If the value is null, the remarks don't
	 *        get changed.
	 */
	public Long[] updateBatches(List<String> batchIds, String stepName, String state, int priority, String remarks) throws ScanServerException {
		checkSession();
		User user = getUser2();

		Process.StepState stateConverted = null;
		// The state name is checked before any batch is touched, so an unknown name fails the
		// whole call.
		if (state != null && !state.equals(""))
			try {
				stateConverted = Process.StepState.valueOf(state);
			} catch (IllegalArgumentException e) {
				logger.error(String.format(strings[258], stepName, state, priority), e);
				throw new RuntimeException(strings[176] + state, e);
			}

		if (batchIds == null || batchIds.isEmpty())
			return new Long[0];

		List<Long> result = new ArrayList<Long>(batchIds.size());

		for (String batchId : batchIds) {

			BatchInfo binfo = (BatchInfo) deserialize(batchId, new Class[0]);
			if (binfo == null)
				continue; // batch id has been maybe processed before, unknown
							// batch in fact, we continue

			checkBatchManagerForJob(user, binfo.jobInstanceId);

			if (logger.isDebugEnabled()) {
				logger.debug(String.format(strings[147], binfo.id, binfo.batchId, stepName, state, priority, remarks));
			}

			Session session = HibernateUtil.openThreadSession();
			try {
				session.beginTransaction();
				// get process from DB
				ProcessImpl proc = WorkflowDelegate.loadProcess(binfo.processId, binfo.processVersion);
				if (proc == null) {
					session.getTransaction().rollback();
					continue;
				}

				if (logger.isDebugEnabled()) {
					logger.debug(String.format(strings[224], binfo.id, binfo.batchId, proc.getId(), proc.getStepCurrent() != null ? proc.getStepCurrent().getName() : null, proc.getStepState(),
							(proc instanceof SubprocessImpl) ? ((SubprocessImpl) proc).getForkStepImpl().getId() : -1L));
				}

				// store info here if step changed and state was "PROCESSING" -
				// we will need to notify the users holding the lock
				boolean stepChangedWhileProcessing = false;
				// update step
				if (stepName != null && !stepName.equals("")) {
					StepImpl step = proc.getWorkflowUsed().getStepByName(stepName);
					if (step == null) {
						throw new ScanServerException(strings[286] + stepName);
					}
					// step already set
					if (proc.getStepCurrent() == step) {
						if (logger.isDebugEnabled()) {
							logger.debug(String.format(strings[442], binfo.id, step.getName()));
						}
					} else {
						// This must be read before the step state is reset below.
						stepChangedWhileProcessing = proc.getStepState() == Process.StepState.PROCESSING;

						proc.setStepCurrent(step);
						proc.setAssignedActor(null);
						proc.setAssignedAt(null);
						proc.setAssignedUser(null);
						proc.setUserSessionId(null);

						// A step change without an explicit state makes the process READY.
						if (stateConverted == null)
							proc.setStepState(Process.StepState.READY);
					}
				}

				// update state
				Process.StepState stateLocalCopy = proc.getStepState();
				if (stateConverted != null) {
					// An explicit state is never applied over PROCESSING or a null state. A step
					// change from PROCESSING combined with an explicit state therefore keeps
					// PROCESSING.
					if (stateLocalCopy == null || stateLocalCopy == Process.StepState.PROCESSING) {
						{
							if (logger.isDebugEnabled()) {
								logger.debug(String.format(strings[588], binfo.id, stateLocalCopy, stateConverted));
							}
						}
					} else {
						proc.setStepState(stateConverted);
						stateLocalCopy = stateConverted;
					}
				}

				// update remarks directly in the DB; the batch is skipped while
				// it is being processed or when it is a subprocess
				if (remarks != null) {
					// The rollback also discards any step or state change made above, and the
					// batch is left out of the result.
					if (stateLocalCopy == Process.StepState.PROCESSING || proc instanceof SubprocessImpl) { 
						if (logger.isDebugEnabled()) {
							logger.debug(String.format(strings[129], binfo.id, stateLocalCopy, binfo.batchId, remarks));
						}
						session.getTransaction().rollback();
						continue;
					}
					// Remarks are matched by batchId, while priority below is matched by id.
					Query query = session.createSQLQuery(strings[578]).setString(strings[534], NullSafeString.writeDbString(remarks)).setLong(strings[192], binfo.batchId);
					// Exactly one row must change; anything else throws, rolls back and ends the
					// call.
					if (query.executeUpdate() != 1) {
						throw new ScanServerException(strings[433] + binfo.batchId);
					}
				}

				// update batch priority
				if (priority != -1) {
					Query query = session.createSQLQuery(strings[190]).setInteger(strings[33], priority).setLong(strings[420], binfo.id);
					if (query.executeUpdate() != 1) {
						throw new ScanServerException(strings[465] + binfo.id);
					}
				}

				// Every session found gets a notification with the flag set to false, unlike the
				// true used by unlockBatches.
				if (stepChangedWhileProcessing && proc != null) {
					List<UserSession> uSessions = BatchManagerDelegate.findUserSessions(session, proc);
					if (uSessions != null) {
						if (logger.isDebugEnabled()) {
							logger.debug(String.format(strings[18], uSessions.size()));
						}
						for (UserSession uSession : uSessions) {
							BatchUnlockedNotification notification = new BatchUnlockedNotification(binfo.id, uSession, false);
							session.save(notification);
							if (logger.isDebugEnabled()) {
								logger.debug(String.format(strings[476], binfo.id, uSession.getUser().getUserName(), uSession.getId(), uSession.getSessionId()));
							}
						}
					}
				}

				session.getTransaction().commit();

				// The audit entry is written only after the commit succeeds.
				AuditLogKeeper.logAction(new AuditLogKeeper.Action(strings[145], user.getId(), null, Long.valueOf(binfo.id), stepName, state, remarks));

				result.add(binfo.id);

			} catch (Exception e) {
				logger.error(String.format(strings[297], stepName, state, priority, remarks), e);
				// Catch any exception, close session
				SafeMethods.rollback(session.getTransaction());
				// Anything that is not already a RuntimeException is wrapped in one, so this loop
				// never rethrows ScanServerException as it is.
				throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
			} finally {
				HibernateUtil.closeThreadSession();
			}
		}

		return result.toArray(new Long[result.size()]);
	}

	public Long[] batchUpdateByIds(long[] ids) throws ScanServerException {
		checkSession();
		User user = getUser2();

		checkBatchManager(user);

		logger.debug(strings[91] + ids.length + strings[270]);

		String sql = strings[475];

		BatchPreparedStatementSetter bpss = new BatchPreparedStatementSetter() {

			public int getBatchSize() {
				return ids.length;
			}

			public void setValues(PreparedStatement ps, int i) throws SQLException {
				ps.setLong(1, ids[i]);
			}
		};

		// Ids whose statement reported 0 rows are left out, and only the returned ids are audited.
		Long[] result = selectIds(jdbcTemplate.batchUpdate(sql, bpss), ids);
		for (Long id : result) {
			long idValue = id;
			AuditLogKeeper.logAction(new AuditLogKeeper.Action(strings[149], user.getId(), null, Long.valueOf(idValue)));
		}
		return result;
	}

	public Long[] unlockBatchesAndNotify(List<String> batchIds) throws ScanServerException {
		return unlockBatchesInternal(batchIds, true, true);
	}

	public Long prepareKey(String batchId) throws ScanServerException {
		// This path is marked as called from a user but sends no unlock notification.
		Long[] result = unlockBatchesInternal(Arrays.asList(new String[] { batchId }), true, false);
		// An id is returned only when exactly one batch was handled; otherwise the result is -1.
		return result.length == 1 ? result[0].longValue() : -1L;
	}

	private Long[] unlockBatchesInternal(List<String> batchIds, boolean calledFromUser, boolean unlockNotify) throws ScanServerException {
		checkSession();
		User user = getUser2();

		List<BatchInfo> batches = new ArrayList<BatchInfo>();
		for (String batchId : batchIds) {
			// Null and empty ids are skipped before deserializing.
			if (batchId == null || batchId.equals(""))
				continue;
			batches.add((BatchInfo) deserialize(batchId, new Class[0]));
		}

		return deleteBatches(user, batches, calledFromUser, unlockNotify);
	}
}
