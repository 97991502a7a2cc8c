/*
 * Serves administrative and batch-management calls on top of ScanServerService. initConfiguration
 * wires the JNDI data source, the workflow engine and the client actor, applies license limits,
 * starts an hourly cleanup timer and loads batch filters; shutdown stops the timer and the
 * filters. Most public methods call checkSession and a rights check, open a Hibernate session,
 * work in one transaction, commit, and close the session in finally, rolling back and wrapping
 * errors on failure. Audit actions are usually logged after commit. Workflow data transactions are
 * committed, or reported as rolled back, after the Hibernate transaction ends. Fields set at
 * initialization, and actorId set through setWorkflowId, are shared by all calls.
 */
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
import com.miriria.tc.model.object.BatchEnums;
import com.miriria.util.BatchCleanup;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.springframework.dao.EmptyResultDataAccessException;
import scanclient.clientcomp.ClientComponentSecurity;
import scanclient.model.Batch;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.WNode;
import scanclient.model.meta.ObjectScanner;
import scanclient.model.meta.UniqueUuidEntities;
import scanclient.model.notification.BatchDeletedNotification;
import scanclient.model.stats.StatsConst;
import scanclient.util.Holder;
import scanclient.util.ObjUtils;
import scanserver.model.SplitInfo;
import scanserver.util.hibernate.HbHelpers;
import com.miriria.utils.batchfilter.IBatchInfo;
import com.miriria.workflow.WorkflowException;
import java.io.FileFilter;
import java.util.Set;
import javax.activation.DataHandler;
import org.hibernate.StaleObjectStateException;
import scanclient.util.FileUtils;
import scanclient.util.Pair;
import daltetec.filter.BatchInfoFilter;
import daltetec.model.workflow.UserSecurityContext;
import scanserver.util.IBatchInfoImpl;
import scanserver.util.hibernate.Interceptors;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;
import org.hibernate.Transaction;
import org.springframework.jdbc.support.lob.DefaultLobHandler;
import scanclient.comm.ConfigConst;
import scanclient.model.JobSetupDataDTO;
import scanserver.model.EndUserMessageException;
import scanserver.util.ImportJobUtil;
import scanserver.util.TempStorage;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.hibernate.jdbc.Work;
import scanclient.comm.TransferPack;
import scanclient.comm.TransferPack.ImportMode;
import scanclient.model.DataSourceDef;
import scanclient.model.FileResource;
import scanclient.model.ScanProfile;
import scanclient.model.Unique;
import scanclient.model.UuidUtil;
import scanclient.model.auth.AuthenticatorBase;
import scanclient.model.auth.Group;
import scanclient.model.auth.LicenseGroup;
import scanclient.model.auth.perm.CustomPermission;
import scanclient.model.auth.perm.Permission;
import scanclient.model.index.BatchClass;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.FieldType;
import scanclient.model.index.FolderClass;
import scanclient.model.index.IndexClass;
import scanclient.model.index.RecognitionProfile;
import scanclient.util.MD5Checksum;
import scanclient.util.StringUtils;
import daltetec.model.release.ReleaseDestination;
import daltetec.util.CustomFormUtils;
import scanclient.comm.JobInfo;
import scanclient.model.auth.perm.JobPermission;
import scanclient.model.notification.JobPublishedNotification;
import daltetec.model.cognition.ClassificationProject;
import daltetec.model.cognition.ClassificationProjectTrainingData;
import daltetec.util.DbUtils;
import scanserver.model.JobPublishChecks;
import scanserver.model.JobPublishEntities;
import scanserver.util.AuditLogKeeper.Action;
import scanserver.util.ConnectionManager;
import scanserver.util.SrvDbUtils;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.axis.AxisFault;
import scanclient.comm.UserSessionInfo;
import scanclient.interop.cyvaren.CyvarenBatch;
import scanclient.interop.cyvaren.CyvarenProxy;
import scanclient.model.auth.AuthUtils;
import scanclient.model.auth.WindowsAuthMatcher;
import scanclient.util.XTrustProvider;
import scanclient.util.translate.TrMessage;
import scanclient.model.EntityEditRequest;
import daltetec.licensing.NamedLicenseEntry;
import scanserver.model.NamedLicenseEntrySet;
import scanserver.model.OfflineSession;
import scanserver.util.UniqueDbidGenerator;
import com.miriria.workflow.Process.StepState;
import java.awt.geom.Rectangle2D;
import java.io.BufferedOutputStream;
import org.hibernate.SQLQuery;
import scanclient.comm.ConfigConst.PersistentDomain;
import scanclient.comm.NodeUploadInfo;
import scanclient.model.BarcodeData;
import scanclient.model.ExtractionData;
import scanclient.model.PageData;
import scanclient.model.index.BarcodeRecognitionProfile;
import scanclient.model.index.FeatureZone;
import scanclient.model.index.OCRProfile;
import scanclient.model.index.RecognitionZone;
import scanclient.util.AtomicFileOutputStream;
import daltetec.graphics.Freeable;
import daltetec.model.workflow.WorkflowImpl;
import daltetec.model.workflow.WorkflowImpl.MalformedWorkflowException;
import scanserver.dispatcher.core.DispatcherDelegate;

/**
 * The only constructor is package-private, so instances come from code in the scanserver package.
 * The loggers, the four text tables and allowedActivities are static, so every instance in the
 * class loader shares them; all other state belongs to the instance.
 */
@SuppressWarnings({"RedundantCast", "unchecked"})
public class AdminServiceImpl extends ScanServerService {

    // -------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------

    private static Logger logger;

    // Daemon timer that runs the hourly CleanupTask. It stays null until scheduleTasks creates it,
    // scheduleTasks refuses a second call, and shutdown cancels it.
    private Timer timer = null;

    // Pool built from the same JNDI data source name that initConfiguration also looks up for
    // jdbcTemplate and transactionManager.
    private ConnectionPool connectionPool;

    // Spring template over the JNDI data source, used for plain SQL outside Hibernate: JDBC batch
    // updates, counts, single-value lookups, LOB export, in-use checks in deleteEntity and id
    // generation.
    private JdbcTemplate jdbcTemplate;

    // Built on the same data source as jdbcTemplate; generateDbId passes both to
    // UniqueDbidGenerator.
    private DataSourceTransactionManager transactionManager;

    // String read from JNDI during initConfiguration. buildUrlWithVersion appends paths to it,
    // importTransferPack builds its temporary file path from it, and getStoredName returns it.
    private String baseUrl = null;

    // The WebService given to initWebService. It supplies the internal session id passed to the
    // workflow engine and to stats records, and the caller's remote address for log lines written
    // when a hash check fails.
    private WebService webService2;

    // Engine looked up in JNDI. initConfiguration fails when the lookup yields null, so later
    // methods call it without a null check.
    private WorkflowEngineImpl workflowEngine = null;
	// Client actor built around this service and registered with the workflow engine during
	// initConfiguration.
	private BatchManager$MiriRiaClientActor actor = null;
	// Set to true once the license carries an offline-session attribute; nothing in this class
	// resets it.
	private boolean offlineSessionActive = false;

	// Hours value from the license, or -1 when the attribute is absent. getActiveSessions passes
	// it unchanged to OfflineSessionDelegate.
	private int offlineSessionActiveHours = -1;

    // License page limit, or -1 for no limit; only a positive license value replaces -1.
    // saveBatchProcess enforces it, and describePageCounter and updateTotalPageCount do nothing
    // while it is -1.
    private int pageCountLimit = -1;
    // Filters that filterBatches applies in configured order. It stays null unless
    // loadBatchFilters loaded at least one filter, and null means listings pass through
    // unfiltered.
    private List<IBatchFilter> batchFilters = null;

    // Provider handed to every loaded filter at initialization. filterBatches sets the current
    // user on it for each filtering run and clears it afterwards.
    private IBatchFilterProviderImpl batchFilterProvider;
	// Static text table, read by index in the first group of methods for log messages, JNDI names,
	// configuration keys and query parameter names.
	private static String[] strings;

	// Only logs; the setup work happens in initWebService and initConfiguration.
	AdminServiceImpl() {
		logger.debug(strings[74]);
	}

	// Keeps a reference of its own after the superclass stores the service, because methods here
	// read the internal session id and the request directly from it.
	@Override
	public void initWebService(WebService webService) {
		logger.debug(strings[17]);
		super.initWebService(webService);
		this.webService2 = webService;
	}

	// Setup runs in a fixed order: data source, workflow engine, actor registration, base URL,
	// license attributes, page counter, then the cleanup timer and the batch filters. A JNDI
	// failure or a null engine aborts with a RuntimeException before the later steps run. A
	// failure while checking the page counter is only logged.
	@Override
	protected void initConfiguration(ConfigurationProperties props) {
		logger.debug(strings[563]);

		try {
			// One JNDI name serves both the connection pool and the direct lookup below, so both
			// reach the same data source.
			String dataSrcName = strings[272];
			connectionPool = new TomcatConnectionPool(dataSrcName);

			// The template and the transaction manager are both built on this one DataSource
			// instance.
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
			// A null engine is treated as a startup failure, since later methods call
			// workflowEngine without checking it.
			if (this.workflowEngine == null) {
				throw new RuntimeException(strings[216]);
			}

		} catch (NamingException e) {
			AdminServiceImpl.logger.error(strings[372], e);
			throw new RuntimeException(e);
		}
		// The actor is built only after workflowEngine is assigned, because it is registered on
		// that engine straight away under a name from the text table.
		this.actor = new BatchManager$MiriRiaClientActor(this);
		this.workflowEngine.registerActorIntern(this.actor, strings[65]);

		// A missing base URL binding aborts startup, like the other JNDI lookups.
		try {
			baseUrl = (String) InitialContext.doLookup(strings[564]);
		} catch (NamingException e) {
			AdminServiceImpl.logger.error(strings[249], e);
			throw new RuntimeException(e);
		}
		// offline
		License lic = Licensing.getLicense();
		// Any non-null value turns offline sessions on, including zero or a negative number. For
		// example, an attribute of 0 sets offlineSessionActive to true and
		// offlineSessionActiveHours to 0.
		Integer offlineSessionActiveHoursAttr = (Integer) lic.getAttribute(LicenseAttribute.OFFLINE_SESSION_ACTIVE_HOURS);
		if (offlineSessionActiveHoursAttr != null) {
			offlineSessionActive = true;
			offlineSessionActiveHours = offlineSessionActiveHoursAttr;
		}
		// page count
		Integer pageCountLimitAttr = (Integer) lic.getAttribute(LicenseAttribute.PAGE_COUNT_LIMIT);
		Boolean pageCountLimitMonthlyAttr = (Boolean) lic.getAttribute(LicenseAttribute.PAGE_COUNT_LIMIT_MONTHLY);
		// A missing or non-positive limit leaves pageCountLimit at -1, so no page checks run. For
		// example, 500 sets the limit to 500 and triggers the counter check below, while 0 does
		// not.
		if (pageCountLimitAttr != null && pageCountLimitAttr > 0) {
			pageCountLimit = pageCountLimitAttr;
			// check initial count
			Session session = HibernateUtil.openThreadSession();
			try {
				session.beginTransaction();
				PageCounter counter = PageCounterDelegate.getCounter();
				// The counter's monthly-reset flag is brought in line with the license: set when
				// the monthly attribute is true, cleared when it is false or missing. The setter
				// is only called when the flag actually differs.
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
				// A counter failure does not stop startup. pageCountLimit stays set, so
				// enforcement still runs later.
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

	// Reads two day counts from the configuration and sets each to zero when it is missing,
	// unparsable or not positive, then starts the cleanup timer with both. For example, 30 gives
	// 30, -5 gives 0, and non-numeric text logs a warning and gives 0.
	private void scheduleTasks(ConfigurationProperties props) {
		// A second call would otherwise create a second timer and lose the reference to the first
		// one, which shutdown could then never cancel.
		if (timer != null) {
			throw new RuntimeException(strings[529]);
		}

		// batches
		int batches = 0;
		Integer batchDaysAttr = null;
		try {
			String batchDaysAttrStr = props.getPropertyValue(strings[424]);
			if (batchDaysAttrStr != null) {
				// Integer.valueOf throws NumberFormatException for text that is not an integer;
				// the catch below turns that into a warning.
				batchDaysAttr = Integer.valueOf(batchDaysAttrStr);
			}
		} catch (Exception e) {
			AdminServiceImpl.logger.warn(strings[148], e);
		}
		// Only a positive value is used. Zero is also what CleanupTask receives when the setting
		// is absent.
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
		if (loginDaysAttr != null && loginDaysAttr > 0) {
			logins = (int) loginDaysAttr;
		}
		if (logins > 0) {
			AdminServiceImpl.logger.info(String.format(strings[489], logins));
		}

		// The second argument makes the timer thread a daemon, so it does not keep the JVM alive.
		// CleanupTask receives the login count before the batch count; both are plain ints, so the
		// compiler does not check their order.
		this.timer = new Timer(strings[105], true);
		// first run after one minute, then hourly
		this.timer.schedule(new CleanupTask(this, logins, batches), 60000L, 3600000L);
	}

	// Loads the batch filter classes named in one configuration property. Each class must
	// implement IBatchFilter and have an accessible no-argument constructor. It is created,
	// initialized with a provider that all the filters share, and kept in configuration order. A
	// class that fails any step is logged and skipped, and the fields are set only when at least
	// one filter loaded.
	private void loadBatchFilters(ConfigurationProperties props) {
		String batchFiltersAttr = props.getPropertyValue(strings[446]);
		// A missing or empty property leaves batchFilters null, so filterBatches passes listings
		// through unchanged.
		if (batchFiltersAttr != null && !batchFiltersAttr.isEmpty()) {
			// String.split treats the configured separator as a regular expression.
			String[] batchFiltersArr = batchFiltersAttr.split(strings[251]);
			if (batchFiltersArr != null && batchFiltersArr.length > 0) {
				List<IBatchFilter> filters = new ArrayList<IBatchFilter>(batchFiltersArr.length);
				// One provider instance is shared by all filters loaded in this call;
				// filterBatches later sets the current user on it.
				IBatchFilterProviderImpl provider = new IBatchFilterProviderImpl();
				for (String batchFilterName : batchFiltersArr) {
					try {
						logger.debug(strings[467] + batchFilterName);
						// Class.forName loads and initializes the named class. A name that cannot
						// be found throws ClassNotFoundException, which the catch below handles.
						@SuppressWarnings("rawtypes")
						Class batchFilterClass = Class.forName(batchFilterName);
						// Classes that do not implement IBatchFilter are skipped with a warning
						// instead of failing the whole list.
						if (!IBatchFilter.class.isAssignableFrom(batchFilterClass)) {
							logger.warn(String.format(strings[558], batchFilterClass.getName(), IBatchFilter.class.getName()));
							continue;
						}
						logger.debug(strings[204] + batchFilterName);
						// Class.newInstance needs an accessible no-argument constructor; any
						// exception it throws is caught below.
						IBatchFilter filter = (IBatchFilter) batchFilterClass.newInstance();
						// The filter is initialized before it is added, so a filter whose
						// initialize call fails is never used.
						filter.initialize(provider);
						filters.add(filter);
						logger.info(strings[345] + batchFilterName);
					} catch (Exception e) {
						// A failing filter is logged and skipped, and the remaining names are
						// still tried.
						logger.error(String.format(strings[242], batchFilterName), e);
					}
				}
				// If none loaded, the fields keep their previous values, which are null on first
				// setup.
				if (!filters.isEmpty()) {
					this.batchFilterProvider = provider;
					this.batchFilters = filters;
				}
			}
		}
	} 
	
	// Stops the cleanup timer first, then calls shutdown on every loaded filter. A filter that
	// throws is logged, so the others still get their shutdown call.
	@Override
	public void shutdown() {
		logger.debug(strings[313]);

		if (this.timer != null) {
			logger.debug(strings[304]);
			// Timer.cancel drops the scheduled runs; a CleanupTask run already in progress is
			// allowed to finish.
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
		// Passing version 0 makes buildUrlWithVersion use the extractor id path.
		return buildUrlWithVersion(extractorId, 0, remoteName);
	}

	/**
	 * Builds path to remote file
	 * 
	 * @param version
	 *            if > 0, this is COMPUTED PATH for version numbers
	 */
	private String buildUrlWithVersion(int extractorId, int version, String remoteName) {
		// A positive version wins over the extractor id. With baseUrl B, version 3 and name f give
		// B, then the table text, then 3/f. Version 0 with extractor 7 gives B7/f, with no
		// separator added between B and the id. If neither value is positive, the method throws.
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
		// Keeps the value at each position whose flag is non-zero, in order; values must be at
		// least as long as flags. For flags {1, 0, 1} and values {10, 20, 30} the result is {10,
		// 30}. With JDBC batch update counts, SUCCESS_NO_INFO (-2) also counts as selected, since
		// only zero is excluded.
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

	// Unlocks each listed batch whose process is in PROCESSING, one transaction per batch: it
	// notifies the session that held the lock, unlocks through the engine, moves the stats record
	// from LOCKED to READY, commits and records the id. Batches that do not deserialize, have no
	// process or are not locked are skipped. The first failure ends the call, and batches already
	// committed stay unlocked.
	public Long[] unlockBatches(List<String> batchIds) throws ScanServerException {
		checkSession();
		User user = getUser2();

		// A null or empty list still goes through checkSession and getUser2 above, then returns an
		// empty array.
		if (batchIds == null || batchIds.isEmpty())
			return new Long[0];

		List<Long> result = new ArrayList<Long>(batchIds.size());

		for (String batchId : batchIds) {

			// A null result from deserialize is skipped rather than treated as an error.
			BatchInfo binfo = (BatchInfo) deserialize(batchId, new Class[0]);
			if (binfo == null)
				continue; // batch id has been maybe processed before, we
							// continue

			checkBatchManagerForJob(user, binfo.jobInstanceId);

			// Each batch gets its own thread session, which finally closes before the next batch
			// starts.
			Session session = HibernateUtil.openThreadSession();
			try {
				session.beginTransaction();
				ProcessImpl process = WorkflowDelegate.loadProcess(binfo.processId, binfo.processVersion);
				// Nothing changes for a missing or unlocked process, so the transaction is rolled
				// back and the id is not returned.
				if (process == null || process.getStepState() != Process.StepState.PROCESSING) {
					// not locked, nothing to unlock
					session.getTransaction().rollback();
					continue;
				}

				// The session holding the lock is found by the process's user session id.
				// uniqueResult throws if more than one row matches; no match simply skips the
				// notification.
				UserSession uSession = (UserSession) session.createCriteria(UserSession.class).add(Restrictions.eq(strings[323], process.getUserSessionId())).uniqueResult();
				if (uSession != null) {
					// The notification is saved in the same transaction as the unlock, so it
					// exists only if the unlock commits.
					BatchUnlockedNotification notification = new BatchUnlockedNotification(binfo.id, uSession, true);
					session.save(notification);
				}

				workflowEngine.unlockProcess(process);
				// The stats record is switched after the engine unlock, so both changes commit or
				// roll back together.
				StatsDelegate.setBatchStatsRecordFromLOCKEDModeToREADY(session, binfo.id);

				session.getTransaction().commit();

				// The id is added only after commit, so the returned array lists only batches
				// whose unlock is stored.
				result.add(binfo.id);

			} catch (Exception e) {
				logger.error(strings[281], e);
				SafeMethods.rollback(session.getTransaction());
				// A ScanServerException is rethrown as it is; anything else is wrapped. Either way
				// the loop ends.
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
		// Parses the state first, then handles each batch in its own transaction: an optional step
		// change with the assignment cleared, an optional state change, remarks and priority
		// written with native SQL, and notices to the sessions that held the lock when the step
		// moved. Only batches whose transaction commits are audited and returned.
		checkSession();
		User user = getUser2();

		Process.StepState stateConverted = null;
		// The state is parsed before the list is examined, so an invalid state fails even for an
		// empty list. Enum valueOf is case-sensitive: READY parses, while ready throws and becomes
		// a RuntimeException.
		if (state != null && !state.equals(""))
			try {
				stateConverted = Process.StepState.valueOf(state);
			} catch (IllegalArgumentException e) {
				logger.error(String.format(strings[258], stepName, state, priority), e);
				throw new RuntimeException(strings[176] + state, e);
			}

		// A null or empty list returns an empty array, but only after the state check above.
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

			// One thread session per batch. A failure rolls back only the current batch, but it
			// also ends the call, so earlier batches stay committed.
			Session session = HibernateUtil.openThreadSession();
			try {
				session.beginTransaction();
				// get process from DB
				ProcessImpl proc = WorkflowDelegate.loadProcess(binfo.processId, binfo.processVersion);
				// A missing process skips the batch without an error, and its id is not returned.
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
					// The step is looked up by name in the workflow the process uses. An unknown
					// name throws and ends the whole call.
					StepImpl step = proc.getWorkflowUsed().getStepByName(stepName);
					if (step == null) {
						throw new ScanServerException(strings[286] + stepName);
					}
					// step already set
					if (proc.getStepCurrent() == step) {
						// Same step object: the step, assignment and state stay as they are.
						if (logger.isDebugEnabled()) {
							logger.debug(String.format(strings[442], binfo.id, step.getName()));
						}
					} else {
						// Recorded before the change, because the state may be reset below and the
						// lock holders are told only when the process was locked.
						stepChangedWhileProcessing = proc.getStepState() == Process.StepState.PROCESSING;

						// Moving to another step drops the actor, user, session and assignment
						// time, so nobody holds the process any more.
						proc.setStepCurrent(step);
						proc.setAssignedActor(null);
						proc.setAssignedAt(null);
						proc.setAssignedUser(null);
						proc.setUserSessionId(null);

						// Without an explicit state, the moved process becomes READY; with one,
						// the state block below decides.
						if (stateConverted == null)
							proc.setStepState(Process.StepState.READY);
					}
				}

				// update state
				Process.StepState stateLocalCopy = proc.getStepState();
				if (stateConverted != null) {
					// A process with no state, or in PROCESSING, keeps its state, and the
					// requested state is only logged. For example, a PROCESSING process moved to
					// another step with an explicit state stays PROCESSING; if no state had been
					// given, it would have become READY.
					if (stateLocalCopy == null || stateLocalCopy == Process.StepState.PROCESSING) {
						{
							if (logger.isDebugEnabled()) {
								logger.debug(String.format(strings[588], binfo.id, stateLocalCopy, stateConverted));
							}
						}
					} else {
						// In any other state, the requested state is applied.
						proc.setStepState(stateConverted);
						stateLocalCopy = stateConverted;
					}
				}

				// update remarks directly in the DB; the batch is skipped while
				// it is being processed or when it is a subprocess
				if (remarks != null) {
					// Remarks are refused for a process still in PROCESSING or for a subprocess.
					// The whole transaction for this batch is rolled back, which also undoes any
					// step or state change above, and its id is not returned.
					if (stateLocalCopy == Process.StepState.PROCESSING || proc instanceof SubprocessImpl) { 
						if (logger.isDebugEnabled()) {
							logger.debug(String.format(strings[129], binfo.id, stateLocalCopy, binfo.batchId, remarks));
						}
						session.getTransaction().rollback();
						continue;
					}
					// Remarks are keyed by binfo.batchId and written through NullSafeString.
					// Exactly one row must change, or the call fails.
					Query query = session.createSQLQuery(strings[578]).setString(strings[534], NullSafeString.writeDbString(remarks)).setLong(strings[192], binfo.batchId);
					if (query.executeUpdate() != 1) {
						throw new ScanServerException(strings[433] + binfo.batchId);
					}
				}

				// update batch priority
				if (priority != -1) {
					// Priority is keyed by binfo.id, unlike remarks, which use batchId; again
					// exactly one row must change.
					Query query = session.createSQLQuery(strings[190]).setInteger(strings[33], priority).setLong(strings[420], binfo.id);
					if (query.executeUpdate() != 1) {
						throw new ScanServerException(strings[465] + binfo.id);
					}
				}

				// Lock holders are told through notifications saved in this transaction, so the
				// notices exist only if the update commits.
				if (stepChangedWhileProcessing && proc != null) {
					List<UserSession> uSessions = BatchManagerDelegate.findUserSessions(session, proc);
					if (uSessions != null) {
						if (logger.isDebugEnabled()) {
							logger.debug(String.format(strings[18], uSessions.size()));
						}
						for (UserSession uSession : uSessions) {
							// The false flag here differs from unlockBatches, which passes true
							// for its notification.
							BatchUnlockedNotification notification = new BatchUnlockedNotification(binfo.id, uSession, false);
							session.save(notification);
							if (logger.isDebugEnabled()) {
								logger.debug(String.format(strings[476], binfo.id, uSession.getUser().getUserName(), uSession.getId(), uSession.getSessionId()));
							}
						}
					}
				}

				session.getTransaction().commit();

				// The audit entry is written after commit, so rolled-back batches are never
				// audited.
				AuditLogKeeper.logAction(new AuditLogKeeper.Action(strings[145], user.getId(), null, Long.valueOf(binfo.id), stepName, state, remarks));

				result.add(binfo.id);

			} catch (Exception e) {
				logger.error(String.format(strings[297], stepName, state, priority, remarks), e);
				// Catch any exception, close session
				SafeMethods.rollback(session.getTransaction());
				// Checked exceptions, including ScanServerException, reach the caller wrapped in a
				// RuntimeException; runtime exceptions pass through unchanged.
				throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
			} finally {
				HibernateUtil.closeThreadSession();
			}
		}

		return result.toArray(new Long[result.size()]);
	}

	// Runs one SQL statement once per id as a single JDBC batch through jdbcTemplate, then audits
	// and returns the ids whose update count was non-zero. It requires batch-manager rights. For
	// example, ids {5, 6, 7} with counts {1, 0, 1} return {5, 7}.
	public Long[] batchUpdateByIds(long[] ids) throws ScanServerException {
		checkSession();
		User user = getUser2();

		checkBatchManager(user);

		logger.debug(strings[91] + ids.length + strings[270]);

		String sql = strings[475];

		// The anonymous setter reads the effectively final ids parameter. The batch size equals
		// the number of ids, and each statement binds its id as the first parameter.
		BatchPreparedStatementSetter bpss = new BatchPreparedStatementSetter() {

			public int getBatchSize() {
				return ids.length;
			}

			public void setValues(PreparedStatement ps, int i) throws SQLException {
				ps.setLong(1, ids[i]);
			}
		};

		// Update counts line up with the ids by position, which is what selectIds expects.
		Long[] result = selectIds(jdbcTemplate.batchUpdate(sql, bpss), ids);
		for (Long id : result) {
			long idValue = id;
			AuditLogKeeper.logAction(new AuditLogKeeper.Action(strings[149], user.getId(), null, Long.valueOf(idValue)));
		}
		return result;
	}

	// Goes through unlockBatchesInternal and so through deleteBatches, with the skip for locked
	// processes turned off and lock holders notified.
	public Long[] unlockBatchesAndNotify(List<String> batchIds) throws ScanServerException {
		return unlockBatchesInternal(batchIds, true, true);
	}

	// Handles a single id through the same path as unlockBatchesAndNotify, but without
	// notifications. Returns the id when deleteBatches reports exactly one entry, otherwise -1.
	public Long prepareKey(String batchId) throws ScanServerException {
		Long[] result = unlockBatchesInternal(Arrays.asList(new String[] { batchId }), true, false);
		return result.length == 1 ? result[0].longValue() : -1L;
	}

	// Turns the serialized ids into BatchInfo objects, skipping null, empty and unresolvable
	// entries, then hands them to deleteBatches. calledFromUser becomes deleteBatches'
	// deleteDisabledUser argument; when it is true, processes in PROCESSING are handled too.
	private Long[] unlockBatchesInternal(List<String> batchIds, boolean calledFromUser, boolean unlockNotify) throws ScanServerException {
		checkSession();
		User user = getUser2();

		List<BatchInfo> batches = new ArrayList<BatchInfo>();
		for (String batchId : batchIds) {
			if (batchId == null || batchId.equals(""))
				continue;
			BatchInfo binfo = (BatchInfo) deserialize(batchId, new Class[0]);
			if (binfo == null)
				continue; // batch id has been maybe processed before, we continue
			batches.add(binfo);
		}

		return deleteBatches(user, batches, calledFromUser, unlockNotify);
	}

    // Second logger. Its debug level controls the timing and progress messages in getBatchJob,
    // isJsonSerialization and exportJobs.
    private static Logger auxLogger;

    // Id under which the client actor works with the workflow engine. It is null until
    // setWorkflowId runs, and releaseProcesses and startProcess compare it with a process's
    // assigned actor.
    private String actorId = null;
    // Static text table read by index from deleteBatches onward, including the job, license and
    // data-source methods.
    private static String[] messages2;

    /** The logger, for the clean-up task ({@link CleanupTask}). */
    static Logger getLogger() {
        // Returns the static logger, which all instances share.
        return logger;
    }

    /** The folder of the batches' images, which the clean-up task cleans. */
    static String getStoredName(AdminServiceImpl service) {
        // Returns the instance's baseUrl, the JNDI string from which buildUrlWithVersion and
        // importTransferPack build paths.
        return service.baseUrl;
    }

    /** The id that the clients' actor is registered under in the workflow engine. */
    static void setWorkflowId(AdminServiceImpl service, String workflowId) {
        // The only place in this class where actorId is assigned.
        service.actorId = workflowId;
    }

    /** The activities of the steps whose batches the clients work on: the clients' actor's activities. */
    static Set<String> getReservedNames() {
        // Returns the static set itself, not a copy, so a caller's changes affect exportBatches
        // and loadStartableProcess.
        return allowedActivities;
    }

	//=================================================================================================    
	
	private Long[] deleteBatches(User user, List<BatchInfo> infoList, boolean deleteDisabledUser, boolean notifyUsers) throws ScanServerException
	{
		// Deletes each batch or subnode in its own transaction: resolves a missing id from the
		// uuid, checks delete rights, detaches the process from its step or deletes processless
		// rows, removes the node, notifies lock holders if asked, writes a deletion stats record
		// and commits. Entries that are not found or are locked are skipped. Any exception ends
		// the call, and earlier entries stay committed. After the loop, root batch ids go to
		// BatchCleanup when readBooleanServerProperty is true.
		ArrayList<Long> ret = new ArrayList<Long>(infoList.size());
		List<Long> removedBatches=new ArrayList<Long>();
		
		// Entries are handled in list order, each with a session from HibernateUtil.getSession
		// that finally closes.
		for (BatchInfo info : infoList)
		{
			Session session = HibernateUtil.getSession();
			try {
				session.beginTransaction();
				
				if (logger.isDebugEnabled() && info!=null) {
					logger.debug( String.format(messages2[434], info.id, info.uuid, info.batchId, info.processId, info.processVersion, info.newBatch));
				}
				
				// An id of 0 means only the uuid is known, so the id is looked up by uuid and the
				// newBatch flag.
				if (info.id == 0)
				{ // only the uuid is known, try to load the batch id
					if (info.uuid==null || info.uuid.isEmpty()) {
						throw new ScanServerException(messages2[580], false);
					}
					
					// A result of -1 means no match: the entry is logged, rolled back and skipped.
					long id = BatchManagerDelegate.findIdByNameAndFlag(session, info.uuid, info.newBatch);
					
					if (id == -1)
					{// not found
						logger.warn(String.format(messages2[40], info.uuid));
						session.getTransaction().rollback();						
						continue;
					} else {
						// Both id and batchId get the found id, so the entry is handled as a root
						// batch below.
						info.id=id;
						info.batchId=id;
						
						if (logger.isDebugEnabled()) {
							logger.debug(String.format(messages2[201], info.uuid, info.id));
						}
					}
		
				}
				
				// Any zero id left at this point is an error that ends the whole call.
				if (info.id == 0 || info.batchId==0) {
					throw new ScanServerException(messages2[449], false);
				}
				
				// A SecurityException from the rights check is caught below and turned into a
				// ScanServerException with the false flag.
				BatchManagerDelegate.checkCanDeleteBatch(session, user, info);
				
				// set only for new batches or batches without a process
				Boolean sysBatchFlag=null;
				
				ProcessImpl proc = null;
				StepImpl step=null;
				BatchEnums.Mode mode = null;
				
				// The flag is read only for new batches or for entries without a process.
				if (info.newBatch==true || info.processId<=0)
				{
					String sysBatchFlagString=(String)session.createSQLQuery(messages2[332])
					.addScalar(messages2[570], Hibernate.STRING)
					.setLong(messages2[192], info.batchId)
					.uniqueResult();
					
					if(sysBatchFlagString!=null)
					{					
						if(logger.isDebugEnabled()){
							logger.debug(String.format(messages2[421], info.batchId, sysBatchFlagString));
						}
						
						// Exact, case-sensitive match on Y.
						sysBatchFlag=sysBatchFlagString.equals("Y");
					}
				}
				// With a process, the process row is kept and detached from its step; without one,
				// the branch below deletes processless rows.
				if(info.processId > 0)
				{
					Criteria criteria = session.createCriteria(ProcessImpl.class);
					criteria = criteria.add(Restrictions.eq(messages2[545], info.processId));
					criteria = criteria.add(Restrictions.eq(messages2[278], info.processVersion));
					try
					{
						// A HibernateException here, for example when several rows match, is only
						// logged. proc then stays null, and the entry is skipped below.
						proc = (ProcessImpl)criteria.uniqueResult();
					}
					catch (HibernateException e)
					{
						logger.warn(String.format(messages2[256], info.processId, info.processVersion));
							
					}
					
					if (proc!=null)
					{
						// When deleteDisabledUser is false, a process in PROCESSING with a current
						// step is skipped unless its flag read as Y. An entry with a process and
						// without the newBatch flag never has its flag read, so it is skipped
						// whenever it is locked.
						if(!deleteDisabledUser){
							if (proc.getStepState() == Process.StepState.PROCESSING && proc.getStepCurrent() != null && (sysBatchFlag==null || !sysBatchFlag.booleanValue())){
							   logger.info(String.format(messages2[472], info.getId()));
							   session.getTransaction().rollback();
							   continue;
							}
						}
						// Step and mode are captured before they are cleared, so the stats record
						// below still shows where the batch was.
						step = proc.getStepCurrent();				
						mode = proc.getStepState() != null ? proc.getStepState().toMode() : null;
						// Clearing step, state and assignment leaves the process row in place with
						// no step; the row is not deleted here.
						proc.setStepCurrent(null);
						proc.setStepState(null);	
						proc.setAssignedActor(null);
						proc.setAssignedAt(null);
						proc.setAssignedUser(null);
						proc.setUserSessionId(null);
					}
					else
					{
						logger.warn(messages2[416]);
						session.getTransaction().rollback();
						continue;
					}				
				} else {
			 		// Without a process, rows are deleted only when the flag is null or Y; a flag
			 		// read as anything else skips the entry.
			 		if(sysBatchFlag==null || sysBatchFlag.booleanValue()){
						// batch without a process
						int sysDeleted=session.createSQLQuery(messages2[555])
						.setLong(messages2[420], info.id)
						.executeUpdate();	
						
						if(logger.isDebugEnabled()){
							logger.debug(String.format(messages2[92], sysDeleted, info.id));
						}
					} else {
						logger.warn(messages2[64]+ info.batchId +messages2[159]);
						session.getTransaction().rollback();
						continue;
					}
				}
				
									
				// Equal ids mean the entry is a root batch, which two native statements remove;
				// otherwise it is a subnode, removed through the entity graph.
				if(info.id==info.batchId)
				{
					session.createSQLQuery(
							messages2[367]).setLong(messages2[192],info.batchId).executeUpdate();
					
					session.createSQLQuery(
							messages2[456]).setLong(messages2[192],info.batchId).executeUpdate();
										
				} else{
					// The root batch's saved version is raised before the subnode is removed.
					Batch batch = (Batch) session.load(Batch.class, info.getBatchId());
					batch.setSavedVersion(batch.getSavedVersion()+1);
					WNode bo = batch.findSubnodeById(info.id);
					WNode parent = (WNode)bo.getParent();
					bo.removeFromParent();
					session.delete(bo);
					// The parent's version is raised too, unless the parent is the batch itself,
					// which was already raised. Deleting a document inside a folder raises both
					// batch and folder; deleting a folder directly under the batch raises the
					// batch once.
					if (parent !=batch)
					{
						parent.setSavedVersion(parent.getSavedVersion()+1);
					}
				}
				
				// Lock holders are looked up only when notifications are requested and a process
				// exists.
				if (notifyUsers && proc!=null)
				{
					List<UserSession> sessions=BatchManagerDelegate.findUserSessions(session, proc);
					
					if(sessions!=null)
					{
						if(logger.isDebugEnabled()){
							logger.debug(String.format(messages2[136], sessions.size()));
						}
						
						for(UserSession userSession : sessions)
						{
							// One deletion notice per session holding the process, saved in the
							// same transaction.
							BatchDeletedNotification nobj = new BatchDeletedNotification(info.id, userSession);
							session.save(nobj);
							
							if(logger.isDebugEnabled()){
								logger.debug(String.format(messages2[114], info.id, userSession.getUser().getUserName(), userSession.getId(), userSession.getSessionId()));
							}							
						}
					}
				}
				
				// insert STATS_BATCH record for DELETION
				StatsDelegate.insertStatsBatchRecordForDeletion(
						session, 
						info.batchId, 
						info.id, 
						info.uuid, 
						user.getId(), 
						webService2!=null?webService2.getInternalSessionId():"",
						StatsConst.StatsBatchReason.DELETE, 
						step, 
						mode);


				// The id is added after commit, so the returned array lists only committed
				// deletions.
				session.getTransaction().commit();
				ret.add(info.id);
				
				// Only root batches are passed to the file cleanup after the loop.
				if(info.id ==info.batchId){
					removedBatches.add(info.batchId);
				}

			} catch(Exception e) {
				logger.error( String.format(messages2[479], info.id, info.uuid, info.batchId), e);
				SafeMethods.rollback(session.getTransaction()); 
				// A SecurityException is rethrown as a ScanServerException with the false flag;
				// other errors are wrapped or rethrown.
				if (e instanceof SecurityException) {
					throw new ScanServerException(e, false);
				} else {
					throw (e instanceof ScanServerException ? (ScanServerException) e : new ScanServerException(e));
				}
				
			} finally {
				SafeMethods.close(session);
			}		
			
		}
		// File cleanup runs after all transactions. If it fails, the caller gets an exception even
		// though the database deletions are already committed.
		if(readBooleanServerProperty() && !removedBatches.isEmpty()){			
			try{
				BatchCleanup.deleteBatches(removedBatches);
			}catch(Exception e){
				logger.error(messages2[76], e);
				throw new ScanServerException(messages2[76], e, false);
			}
		}
		
		return ret.toArray(new Long[ret.size()]);
	}
	
	
	//=================================================================================================    
	// GUI impl.
	
	/**
	 * Removes the processes of the given users that are still assigned to this actor in the processing state.
	 */
	public void releaseProcesses(List<String> userNames)  
	{
		// For each user name, in its own transaction, lists that user's batch rows with a native
		// query and deletes the matching processes. A match is flagged Y, sits at the step named
		// by the table text, is in PROCESSING, and is assigned to this actor and to the id of
		// getUser2's user. The transaction commits only if something was deleted; a failure for
		// one user is logged, and the next user is tried.
		final String loggPrefix = messages2[185];
		// The joined name list is built only when debug logging is on.
		if (logger.isDebugEnabled())
		{
			StringBuilder sb = new StringBuilder();
			sb.append(messages2[158]);
			for (String name : userNames)
			{
				sb.append(name).append(messages2[86]);
			}
			sb.delete(sb.length()-2, sb.length());
			logger.debug(sb.toString());
		}
		
		for (String userName : userNames)
		{
			Session session = HibernateUtil.getSession();
			
			try {
				session.beginTransaction();
				boolean isFinished = false;
				
				// Columns are read by position below in the order of the addScalar calls: batch
				// id, process id, workflow key, step name, state, assignment, user id and flag.
				List<Object[]> currentWfProcesses=session.createSQLQuery(
						messages2[388])
						.addScalar(messages2[420], Hibernate.LONG)					
						.addScalar(messages2[369], Hibernate.LONG)
						.addScalar(messages2[331], Hibernate.STRING)
						.addScalar(messages2[213], Hibernate.STRING)
						.addScalar(messages2[289], Hibernate.STRING)
						.addScalar(messages2[239], Hibernate.STRING)
						.addScalar(messages2[197], Hibernate.LONG)
						.addScalar(messages2[570], Hibernate.STRING)
						.setString(messages2[68], userName)
						.list();
				
				if (!currentWfProcesses.isEmpty())
				{
					for (Object[] newWfProcessInfo : currentWfProcesses)
					{						
						long batchId = ((Number)newWfProcessInfo[0]).longValue();
						// A null process id becomes 0.
						long processId = (newWfProcessInfo[1]!=null ? ((Number)newWfProcessInfo[1]).longValue() : 0);
						
						// A row without a process ends the scan for this user: break leaves the
						// loop, so later rows are not checked.
						if (processId == 0)
						{ // no process: stop here
							if (logger.isDebugEnabled()) {
								logger.debug(loggPrefix + String.format(messages2[282], batchId, userName));
							}
							break;
						}
						
						// Only rows flagged exactly Y are candidates; all others are skipped.
						boolean fromBatchMan="Y".equals(newWfProcessInfo[7]);
					
						if(!fromBatchMan)
						{
							if (logger.isDebugEnabled()) {
								logger.debug(String.format(messages2[15], processId, batchId, userName));
							}
							
							continue;
						} 
					
						
						String workflowKey =  (String)newWfProcessInfo[2];
						String stepName = (String)newWfProcessInfo[3];
						String stepState = (String)newWfProcessInfo[4];
						String userAssignment = (String)newWfProcessInfo[5];
						long userId = (newWfProcessInfo[6]!=null ? ((Number)newWfProcessInfo[6]).longValue() : 0);
						// getUser2 supplies the user whose id is compared below, not the user
						// named in the loop.
						User user = getUser2();
						
						// Only a process whose step name equals the table text and whose state is
						// PROCESSING is released.
						if (stepName == null || !stepName.equals(messages2[223]) || stepState== null || !stepState.equals(Process.StepState.PROCESSING.name()))
						{
							logger.info(loggPrefix + String.format(messages2[19], processId, workflowKey, stepState, batchId, userName));
							continue;
						}
						// The process must be assigned to this actor and to that user id;
						// otherwise it is left alone.
						if (userAssignment == null || !userAssignment.equals(this.actorId) || userId!=user.getId())
						{
							logger.info(loggPrefix + String.format(messages2[407], processId, workflowKey, stepState));
							continue;
						}
					
						logger.info(loggPrefix + String.format(messages2[63],processId, workflowKey, stepState,batchId, userName, user.getUserName(), user.getId()));
						// session.load gives a reference by id, which the delete then removes in
						// this transaction.
						ProcessImpl proc = (ProcessImpl)session.load(ProcessImpl.class, processId);
						
						session.delete(proc);
						
						isFinished = true;
						
					} // for process			
					
				} else { // no process found for the user
					if (logger.isDebugEnabled()) {
						logger.debug(loggPrefix + messages2[445] + userName);
					}					
				}
				
				// Rolled back when nothing was deleted, so a user without matching rows leaves no
				// changes.
				if (isFinished)
				{
					session.getTransaction().commit();
				} else {
					SafeMethods.rollback(session.getTransaction());
				}
				
			} catch (Exception e)
			{
				// Errors are swallowed per user, so the remaining users are still processed.
				logger.error(loggPrefix + messages2[343] + userName, e);
				SafeMethods.rollback(session.getTransaction());  
			} finally {
				SafeMethods.close(session);
			}
		} // for each user
	}
	
	
	/**
	 * Saves the batch sent by the client within the data transaction of the given process.
	 */
	public String saveBatchProcess(String batchXmlStr, long  processId, long trxId, boolean commit, String message, boolean lastStep) throws ScanServerException  
	{
		// Saves the client's job and batch inside an open workflow data transaction, in two
		// phases. Inside a Hibernate transaction it checks visibility, the page limit and the
		// node, saves through WorkflowDelegate and collects the saved objects' state. After that
		// transaction commits, it commits the data transaction. Returns XML of an array holding
		// that state and a DTO of the process.
		checkSession();
		
		Job job = (Job)deserialize (batchXmlStr, new Class[0]);
				
		Batch batch=job.getBatch();
		long  jobId=batch.getJobId();
		
		// A batch whose job id is 0 is rejected before any session is opened.
		if(jobId==0){
			throw new ScanServerException(messages2[502]);
		}
		
		long  batchId=batch.getId();
		String  stepName= batch.getClientStepName();
		String nextBranchName = batch.getNextBranchName();
		
		if (logger.isDebugEnabled())   	{
			logger.debug(String.format(messages2[364], batchId, batch.getUuid(), jobId, processId, trxId, stepName, nextBranchName, commit, message, lastStep));
		}
		
		// The job graph is scanned before saving and read after the flush below, so the returned
		// state reflects what saving assigned to the picked objects.
		ObjectScanner scanner = new ObjectScanner(job, UniqueUuidEntities.picker());
		scanner.scan();
		Session session = HibernateUtil.openThreadSession();
		Collection objsState  = null;
		ProcessImpl processDto = null;
		
		ProcessImpl process = null;
		
		try
		{
			session.beginTransaction();
			
			// The process must still be in the given data transaction; otherwise the save is
			// refused.
			process = WorkflowDelegate.loadProcessInTransaction (processId, trxId);
			
			if (process == null)
			{
				throw new ScanServerException(messages2[397]);
			}
			
			User user = getRequestUser();

			String sessionId = getSessionId2();
			
			// check visibility. If process is for a node, check if user can still see the node.
			// Otherwise check if step is visible
			WNode node;
			long nodeId = process.getNodeId();
			// For a process tied to a node, the user must still see that node; for a process
			// without one, the user needs access to its current step in the job.
			if (nodeId != 0)
			{
				BatchManagerDelegate.checkBatchVisible(session, user, nodeId);
			}
			else
			{
				BatchManagerDelegate.checkStepAccess(session, user, job.getInstanceId(), process.getStepCurrent());
			}
			
			if (nodeId != 0)
			{
				// The node must exist inside the sent batch; otherwise the call fails.
				node = batch.findSubnodeById(nodeId);
				if (node == null)
					throw new ScanServerException(String.format(messages2[173], nodeId, batchId), false);

				if (logger.isDebugEnabled())
				{
					logger.debug(String.format(messages2[530], node.getId(), node.getUuid()));
				}
			}
			else {
				// A process without a node is valid only for a batch that has not been saved yet.
				// A batch id other than 0 is an error, and the whole batch serves as the node.
				if (batchId != 0)
					throw new ScanServerException(String.format(messages2[236], process.getId(), batchId), false);
				node = batch;
			}
			
			// Page limit: refuse when the counter is already above the limit, count pages with id
			// 0 as new, refuse when they would push the count past the limit, and otherwise add
			// them. With limit 1000 and count 990, 15 new pages give 1005 and are refused; 10 give
			// exactly 1000, are accepted, and the warning below is logged.
			if (this.pageCountLimit != -1)
			{
				PageCounter pcounter = PageCounterDelegate.getCounter();
				if (pcounter.getPageCount() > this.pageCountLimit)
				{
					throw new ScanServerException(String.format(messages2[565], pageCountLimit, pcounter.getPageCount()),false);
				}
				
				int newPages = 0;
				for (Page page : (ArrayList<Page>) (ArrayList) node.getPages())
				{
					// Pages not saved yet have id 0; only the node's own page list is counted.
					if (page.getId() == 0)
					{
						++newPages;
					}
				}
				
				if (newPages > 0)
				{
					if (pcounter.getPageCount() + newPages > pageCountLimit)
					{
						throw new ScanServerException(String.format(messages2[560], pcounter.getPageCount(), pageCountLimit, newPages), false);
					}
					
					// The counter changes in this transaction, so a later failure rolls the added
					// pages back.
					pcounter.add(newPages);
					logger.info(String.format(messages2[245], newPages, pcounter.getPageCount(), pageCountLimit));
				}
				
				// At or above the limit, only a warning is logged; the save still goes ahead.
				if (pcounter.getPageCount() >= this.pageCountLimit) {
					logger.warn(String.format(messages2[108], pageCountLimit, pcounter.getPageCount()));
				}
			}
			
			// The creator is set only for a batch that is new and has none.
			if ((batch.getId() == 0 || batch.isNewBatch()) && batch.getCreatedBy() == null)
			{
				batch.setCreatedBy(user);
			}
			// the batch is no longer new once saved
			batch.setNewBatch(false);
			
			// saveBatch receives the step name and branch taken from the batch, and the commit,
			// message and last-step values from the caller.
			WorkflowDelegate.saveBatch(batch, process, stepName, nextBranchName, user, sessionId, commit, message, lastStep ,false);
			// The flush pushes the save to the database before the picked objects' state and the
			// process DTO are read.
			session.flush();
			objsState =  scanner.getPickedObjectsState(UniqueUuidEntities.getter());
			
			// The DTO is taken without process data transaction data, before commit, while the
			// session is still open.
			processDto = HbHelpers.toDTO(process, HbHelpers.noProcessDataTrxData);
			
			session.getTransaction().commit();

		} catch (Exception e) {  
			logger.error(String.format(messages2[22], batch.getId(), batch.getUuid()),  e);
			SafeMethods.rollback(session.getTransaction());
			// The engine is told the data transaction was rolled back, with false as its flag;
			// splitProcess and cancelProcess pass true.
			if (process != null) { this.workflowEngine.dataTransactionRolledBack(process, trxId, false); }
			throw (e instanceof ScanServerException ? (ScanServerException)e : new ScanServerException(e));
		} finally {
			HibernateUtil.closeThreadSession();
		}

		try
		{
			// The data transaction is committed only after the Hibernate session has closed. If
			// this fails, the database changes are already committed and the caller gets a
			// ScanServerException.
			WorkflowDelegate.commitDataTransaction(process, trxId, commit, lastStep);
		
			Object[] result  = new Object[] { objsState, processDto };
			String resultXmlStr = ObjUtils.objToXml(result);
			return resultXmlStr;
		} catch (Exception e)
		{
			logger.error(String.format(messages2[22], batch.getId(), batch.getUuid()), e);
			throw new ScanServerException(e, false);
		}
	}
	

	/**
	 * Deletes the given files from the transaction directory of the process, returns the names of the deleted ones.
	 */
	public List<String> deleteTrxFiles(long processId, long trxId, List<String> fileNames, String secureHash) throws ScanServerException
	{
		// Refuses calls without a hash. Otherwise deletes the named files from the data
		// transaction directory, provided the process is still in that transaction, and returns
		// only the names actually deleted.
		if (secureHash == null || secureHash.isEmpty()) throw new ScanServerException(messages2[316]);
		// The hashed text is the process id, the transaction id and the list's toString joined
		// without separators; for 12, 345 and [a, b] it is 12345[a, b].
		String hash = ("" + processId + trxId + fileNames.toString());
		hash = ClientComponentSecurity.generateHash(hash);
		// A mismatch is logged with the caller's address and refused.
		if (!hash.equals(secureHash))
		{
			logger.error(messages2[516] + webService2.getRequest().getRemoteAddr());
			throw new ScanServerException(messages2[73]);
		}
		
		if (logger.isDebugEnabled()) logger.debug(String.format(messages2[298], processId, trxId, (fileNames != null ? fileNames.size() : 0)));
		
		// An empty list returns an empty list without opening a session.
		if (fileNames == null || fileNames.isEmpty()) return Collections.emptyList();
		
		Session session = HibernateUtil.openThreadSession();
		try
		{
			session.beginTransaction();
			
			List<String> deletedFileNames = new ArrayList<String>(fileNames.size());
		
			// check that the process is still in place
			ProcessImpl process = null;
			// If the process is no longer in that transaction, nothing is deleted and an empty
			// list is returned after a warning.
			process = WorkflowDelegate.loadProcessInTransaction (processId, trxId);
			
			if(process!=null)
			{
				// Directory of the data transaction; each name is resolved relative to it.
				File trxFilesDir=workflowEngine.trxDir(trxId);
				
				for (String fileName : fileNames)
				{
					File tmpFile = new File(trxFilesDir, fileName);
			
					// Names that resolve outside the directory, such as ../other, are skipped with
					// a warning.
					if (!isInsideDir(trxFilesDir, tmpFile))
					{
						logger.warn(String.format(messages2[387], tmpFile.getAbsolutePath()));
						continue;
					}
			
					if (tmpFile.exists())
					{
						// A failed delete is logged, and the name is left out of the result.
						boolean removed = tmpFile.delete();
						
						if (logger.isDebugEnabled()) {
							logger.debug(String.format(messages2[431], tmpFile.getAbsolutePath(), removed));
						}
						
						if (removed)
						{
							deletedFileNames.add(fileName);
						}
						else
						{
							logger.warn(String.format(messages2[28], tmpFile.getAbsolutePath(), processId, trxId));
						}
					}
					else
					{
						// Files that do not exist are also left out of the result.
						logger.warn(String.format(messages2[387], tmpFile.getAbsolutePath()));
					}
					
				} // for
				
			}
			else
			{
				logger.warn(String.format(messages2[425], processId, trxId));
			}
			
			// The commit only ends the transaction opened for the process lookup; the file
			// deletions are not part of it.
			session.getTransaction().commit();
			return deletedFileNames;
		} catch (Exception e) {  
			logger.error(messages2[1], e);
			SafeMethods.rollback(session.getTransaction());
			throw (e instanceof ScanServerException ? (ScanServerException)e : new ScanServerException(e));
		} finally {
			HibernateUtil.closeThreadSession();
		}
	}
	
	// Compares canonical paths, which resolve .. and symbolic links, and appends a separator to
	// the directory so that a sibling with a longer name does not match. For directory /t/12,
	// /t/123/f is outside and /t/12/f is inside. The directory itself does not count as inside,
	// and getCanonicalPath may throw IOException.
	private static boolean isInsideDir(File dir, File file) throws IOException
	{
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
		return filePath.startsWith(prefix);
	}
	
	// Counts rows for the job instance with a SQL query and refuses when the count differs from
	// the expected one. A mismatch and an EmptyResultDataAccessException are reported with the
	// false flag; other errors are logged and wrapped with true.
	public void verifyPageCount(long jobInstanceId, int expectedCount) throws ScanServerException
	{
		checkSession();
		
       	try {    		
    		int actualCount = jdbcTemplate.queryForInt(messages2[221],new Object[]{jobInstanceId});
    		if (expectedCount != actualCount)
    		{
    			throw new ScanServerException(String.format(messages2[460], jobInstanceId, expectedCount, actualCount), false);
    		}
    	} catch(Exception ex){
    		// The mismatch thrown above is not logged here; it passes through unchanged.
    		if(!(ex instanceof ScanServerException)){
    			logger.error(String.format(messages2[544], jobInstanceId, expectedCount), ex);
    		}
    		throw (ex instanceof ScanServerException ? (ScanServerException)ex : new ScanServerException(ex, !(ex instanceof EmptyResultDataAccessException)));
    	}
    }
	
	// Splits nodes of a batch into a new batch and process inside one Hibernate transaction, and
	// optionally finishes the source process and the new one. After commit it commits the new
	// process's data transaction. Returns XML of the source and new process DTOs, or null when the
	// split produced nothing.
	public String splitProcess(long batchId,
			String processXmlStr, long[] splitNodeIds, String finishStepName, String finishState,
			String nextAssignedStepName, String assignedStepStateNew, boolean processWithNewBatch,
			boolean commitNextProcess, boolean releaseNextProcess, boolean releaseSavedWorkflow, String splitName) throws Exception
	{
		checkSession();
		
		ProcessImpl newProcess = null;
		// Index 0 holds the source process DTO, index 1 the new one.
		ProcessImpl[] sourceNewProcesses = new ProcessImpl[2];
		long transactionId = 0;
		
		Session session = HibernateUtil.openThreadSession();
		
		try
		{
			session.beginTransaction();
			   
			User user = getUser2();
			
			// The caller must still see the batch before anything is loaded.
			BatchManagerDelegate.checkBatchVisible(session, user, batchId);
			
			// deserialize the process sent by the client
			ProcessImpl process = (ProcessImpl)ObjUtils.objFromXml(processXmlStr);
			 
			if(logger.isDebugEnabled())
			{
				StringBuilder sb = new StringBuilder(messages2[483]);
				for (long nodeId : splitNodeIds)
				{
					sb.append(nodeId).append(messages2[86]);
				}
				sb.delete(sb.length()-2, sb.length()).append(messages2[290]);
				logger.debug(String.format(messages2[153], batchId, process.getId(), process.getVersion(), finishStepName, nextAssignedStepName, processWithNewBatch, commitNextProcess, releaseNextProcess, releaseSavedWorkflow, sb.toString()));
			}
			
			// The stored process is loaded by the id and version the client sent. A changed
			// version yields null, and the call fails.
			ProcessImpl process1 = WorkflowDelegate.loadProcess(process.getId(), process.getVersion());
			if (process1 == null)
			{
				throw new ScanServerException(messages2[90]);
			}
			
			Batch batch1 = (Batch)session.load(Batch.class, batchId);
			
			Job job = BatchManagerDelegate.loadJob(session, batch1.getJobId());
			Holder outProcess = new Holder();
			Holder outBatch = new Holder();
			SplitInfo splitInfo = new SplitInfo();
			splitInfo.splitNodeIds=splitNodeIds;
			// splitBatch puts the new process and the new batch into the two holders.
			WorkflowDelegate.splitBatch(process1, batch1, job, splitInfo, this.actorId, user, getUserSession().getSessionId(), splitName, outProcess, outBatch);
			
			newProcess = (ProcessImpl)outProcess.get();
			Batch batch2 = (Batch)outBatch.get();
			
			// If the split gave no process or no batch, nothing is kept and null is returned.
			if (newProcess == null || batch2 == null)
			{
				session.getTransaction().rollback();
				return null;
			}
			// The transaction id is saved before it may be cleared below, so the rollback notice
			// and the final commit use the original id.
			transactionId = newProcess.getTrxId();
			// finish the source process
			if (processWithNewBatch)
			{
				// processWithNewBatch decides whether the source process is finished with the
				// given step and state.
				WorkflowDelegate.finishWithProcess(process1, finishStepName, finishState, releaseNextProcess, user, batch1.getJobId());
			}
			
			// process the new one
			if (commitNextProcess)
			{
				// commitNextProcess finishes the new process; otherwise its transaction id is set
				// to 0.
				WorkflowDelegate.finishWithProcess(newProcess, nextAssignedStepName, assignedStepStateNew, releaseSavedWorkflow, user, batch2.getJobId());
			}
			else
			{
				newProcess.setTrxId(0);
			}
			
			// Flushed before the DTOs are built, so they reflect the stored state.
			session.flush();
			sourceNewProcesses[0] = HbHelpers.toDTO(process1, HbHelpers.noProcessDataTrxData);
			sourceNewProcesses[1] = HbHelpers.toDTO(newProcess, HbHelpers.noProcessDataTrxData);
			
			session.getTransaction().commit();
		} catch (Exception e) {  
			logger.error(messages2[519], e);
			SafeMethods.rollback(session.getTransaction());
			
			if (newProcess != null)
			{
				this.workflowEngine.dataTransactionRolledBack(newProcess, transactionId, true);
			}
			// Runtime exceptions are rethrown as they are; checked ones are wrapped.
			throw (e instanceof RuntimeException ? (RuntimeException)e : new ScanServerException(e));
		} finally {
			HibernateUtil.closeThreadSession();
		}

		try
		{
			// Runs after the session is closed, with commit flag false and releaseSavedWorkflow as
			// the last-step flag; a failure here leaves the split committed.
			WorkflowDelegate.commitDataTransaction(newProcess, transactionId, false, releaseSavedWorkflow);
			return ObjUtils.objToXml(sourceNewProcesses);
			 
		} catch (Exception e)
		{
			logger.error(messages2[519], e);
			throw new ScanServerException(e);
		}
	}

    // Third static text table, read by index from listPages onward and in copyJobBatches and the
    // methods after it.
    private static String[] messages;
    /**
     * this set is used to filter looking batches
     */
    private static Set<String> allowedActivities;

    // Lists each page of a node as its file name and MD5 hash, in the order getPages returns them.
    // Id 0 is refused, and the session uses the LoadBatch interceptor.
    public List<String[]> listPages(long batchId) throws ScanServerException {
        checkSession();
        if (batchId == 0) {
            throw new ScanServerException(messages[569]);
        }
        Session session = HibernateUtil.getSession(Interceptors.get(Interceptors.Kind.LoadBatch));
        try {
            session.beginTransaction();
            // session.load returns a reference; a missing id fails when the pages are read, and
            // that failure is wrapped below.
            WNode batch = (WNode) session.load(WNode.class, batchId);
            List<Page> pages = batch.getPages();
            List<String[]> result = new ArrayList<String[]>(pages.size());
            for (Page p : pages) {
                result.add(new String[]{p.getFileName(), p.getMd5hash()});
            }
            session.getTransaction().commit();
            return result;
        } catch (Exception e) {
            logger.error(String.format(messages[32], batchId), e);
            SafeMethods.rollback(session.getTransaction());
            throw new ScanServerException(e);
        } finally {
            SafeMethods.close(session);
        }
    }

    // Lists the files in the directory trxDir gives for the id, skipping directories and names
    // ending with the MD5 or temporary suffix, and pairs each file with its MD5 hash. Returns null
    // when the directory is missing or holds no such files.
    public List<String[]> listTrxFiles(long batchId) throws ScanServerException {
        checkSession();
        if (batchId == 0) {
            throw new ScanServerException(messages[14] + batchId);
        }

        File dir = workflowEngine.trxDir(batchId);
        // listFiles returns null when the directory does not exist or cannot be read.
        File[] files = dir.listFiles(new FileFilter() {
            public boolean accept(File file) {
                String file_name = file.getName();
                return (file.isFile() && !file_name.endsWith(Constants.MD5)
                                        && !file_name.endsWith(Constants.TMP_SUFFIX));
            }
        });
        if (files == null || files.length == 0) {
            return null;
        }
        List<String[]> result = new ArrayList<String[]>(files.length);
        for (File trx : files) {
            String md5_hash;
            try {
                md5_hash = FileUtils.calculateOrReadMd5FileHash(trx);
            } catch (IOException e) {
                logger.error(messages[391] + trx);
                // A file whose hash cannot be read is still listed, with an empty hash.
                md5_hash = "";
            }
            result.add(new String[]{trx.getName(), md5_hash});
        }
        return result;
    }

    // Returns serialized batch details with job statuses, notes and, for a batch in ERROR, the
    // process's error detail. An unknown id returns null before the permission check and without a
    // commit; finally still closes the session.
    public String getBatchDetails(long batchId) throws ScanServerException {
        checkSession();
        Session session = HibernateUtil.getSession();
        try {
            session.beginTransaction();
            BatchInfo batch_info = BatchManagerDelegate.findBatchInfo(session, batchId);
            if (batch_info == null) {
                return null; //not found
            }
            checkBatchManagerForJob(getUser2(), batch_info.jobInstanceId);
            // The query result is copied into a new list on the BatchInfo.
            List jstatuses = session.createSQLQuery(messages[127]).setLong(messages[274], batch_info.jobId).list();
            batch_info.jobStatuses = new ArrayList<>(jstatuses);
            Object rn = session.createSQLQuery(messages[495]).addScalar(messages[246], Hibernate.TEXT).setLong(messages[192], batch_info.batchId).uniqueResult();
            // Notes are set only when the query returns a string; otherwise the value from
            // findBatchInfo stays.
            if (rn instanceof String) {
                batch_info.notes = (String) rn;
            }
            // The process is loaded only for batches in ERROR, to read its error detail.
            if (batch_info.stepState ==  Process.StepState.ERROR) {
                ProcessImpl err_process = (ProcessImpl) session.load(ProcessImpl.class, batch_info.processId);
                batch_info.stepError = err_process.getErrorDetail();
            }

            session.getTransaction().commit();
            return serialize(batch_info);
        } catch (Exception e) {
            logger.error(String.format(messages[10], batchId), e);
            SafeMethods.rollback(session.getTransaction());
            // Errors are wrapped in RuntimeException, not in ScanServerException.
            throw new RuntimeException(e);
        } finally {
            SafeMethods.close(session);
        }
    }

    // Optimistic update of batch name, description, notes and status. A native query checks the
    // process id and version the client sent, and the update runs only when that query returns 1;
    // otherwise false is returned and nothing changes.
    public boolean updateBatch(String batchInfoXml, String batchName, String description, String notes, String batchStatus) throws ScanServerException {
        checkSession();
        BatchInfo batch_info = (BatchInfo) deserialize(batchInfoXml, new Class[0]);
        checkBatchManagerForJob(getUser2(), batch_info.jobInstanceId);
        Session session = HibernateUtil.getSession();
        try {
            session.beginTransaction();
            // A null result here makes intValue throw, which reaches the caller as a
            // ScanServerException.
            Number vlock = (Number) session.createSQLQuery(messages[66]).addScalar(messages[329], Hibernate.INTEGER).setLong(messages[369], batch_info.getProcessId()).setInteger(messages[144], batch_info.getProcessVersion()).uniqueResult();
            if (vlock.intValue() == 1) {
                // A null argument keeps the value from the sent BatchInfo: with name null and
                // description x, the old name stays and the description becomes x.
                Query qbatches = session.createSQLQuery(messages[520]).setString(messages[571], NullSafeString.writeDbString(batchName != null ? batchName : batch_info.batchName)).setString(messages[70], NullSafeString.writeDbString(description != null ? description : batch_info.description)).setString(messages[246], NullSafeString.writeDbString(notes != null ? notes : batch_info.notes)).setString(messages[139], NullSafeString.writeDbString(batchStatus != null ? batchStatus : batch_info.status)).setLong(messages[192], batch_info.getBatchId());
                qbatches.executeUpdate();
                // A second statement keyed by the same batch id runs in the same transaction.
                session.createSQLQuery(messages[456]).setLong(messages[192], batch_info.getBatchId()).executeUpdate();
                session.getTransaction().commit();
                return true;
            } else {
                session.getTransaction().rollback();
                return false; //concurrent modification
            }
        } catch (Exception e) {
            logger.error(messages[271], e);
            SafeMethods.rollback(session.getTransaction());
            throw new ScanServerException(e);
        } finally {
            SafeMethods.close(session);
        }
    }

    /**
     * filter batches by providers
     */
    private List<BatchInfo> filterBatches(List<BatchInfo> bil, User user) throws ScanServerException {
        // Returns the list unchanged when no filters are loaded. Otherwise wraps each BatchInfo,
        // runs the filters in order with each taking the previous one's output, and unwraps the
        // result; 100 batches might become 60 after the first filter and 10 after the second.
        // Filters must return the IBatchInfoImpl objects they were given, because each element is
        // cast back.
        List<BatchInfo> result = bil;
        if (batchFilters != null) {
            List<IBatchInfo> dalist = new ArrayList<IBatchInfo>(bil.size());
            for (BatchInfo bi : bil) {
                dalist.add(new IBatchInfoImpl(bi));
            }
            // The provider carries the current user only while filtering runs; finally clears it
            // even when a filter fails.
            batchFilterProvider.setCurrentUser(user);
            try {
                for (IBatchFilter bf : batchFilters) {
                    try {
                        // A filter failure ends filtering, and the call, with a
                        // ScanServerException.
                        dalist = bf.filter(dalist);
                    } catch (Exception e) {
                        logger.error(String.format(messages[89], bf.getClass().getName()), e);
                        throw new ScanServerException(messages[541], e);
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug(String.format(messages[336], bf.getClass().getName(), dalist.size()));
                    }
                }
            } finally {
                batchFilterProvider.clearCurrentUser();
            }
            if (logger.isDebugEnabled()) {
                logger.debug(String.format(messages[171], bil.size(), dalist.size()));
            }
            result = new ArrayList<BatchInfo>(dalist.size());
            for (IBatchInfo ibi : dalist) {
                result.add(((IBatchInfoImpl) ibi).getInternalBatchInfo());
            }
        }
        return result;
    }

    // Lists the batches for an allowed activity with an optional deserialized filter, closes the
    // session, applies the batch filters and returns the list as a DataHandler.
    public DataHandler exportBatches(String activity, String batchFilterXml) throws ScanServerException {
        checkSession();
        // Null, or an activity outside allowedActivities, is refused.
        if (activity == null || !allowedActivities.contains(activity)) {
            throw new ScanServerException(messages[244] + activity);
        }
        User user = getUser2();
        BatchInfoFilter filter = null;
        if (batchFilterXml != null) {
            filter = (BatchInfoFilter) deserialize(batchFilterXml, new Class[0]);
        }
        List<BatchInfo> batches;
        Session session = HibernateUtil.getSession(Interceptors.get(Interceptors.Kind.GetBatches));
        try {
            session.beginTransaction();
            batches = BatchManagerDelegate.listBatches(session, user, activity, filter);
            session.getTransaction().commit();
        } catch (Exception e) {
            logger.error(messages[353], e);
            SafeMethods.rollback(session.getTransaction());
            throw (e instanceof ScanServerException) ? (ScanServerException) e : new ScanServerException(e);
        } finally {
            // The session is closed before filtering, so the filters run without an open Hibernate
            // session.
            SafeMethods.close(session);
        }
        List<BatchInfo> bil = filterBatches(batches, user);
        try {
            // Two null arguments go to toDataHandler; exportJobs passes a name as the second.
            return toDataHandler(bil, null, null);
        } catch (IOException e) {
            logger.error(messages[509], e);
            throw new ScanServerException(e);
        }
    }

    // Returns XML of the BatchInfo found for the id; when no batch matches, that is the XML for
    // null.
    public String getBatchXml(long batchId) throws ScanServerException {
        checkSession();
        Session session = HibernateUtil.getSession(Interceptors.get(Interceptors.Kind.GetBatches));
        try {
            session.beginTransaction();
            BatchInfo info = BatchManagerDelegate.findBatchInfo(session, batchId);
            session.getTransaction().commit();
            return ObjUtils.objToXml(info);
        } catch (Exception e) {
            logger.error(messages[485], e);
            SafeMethods.rollback(session.getTransaction());
            throw (e instanceof ScanServerException) ? (ScanServerException) e : new ScanServerException(e);
        } finally {
            SafeMethods.close(session);
        }
    }

    /**
     * export all batches visible to the current batch manager
     */
    public DataHandler exportAllBatches() throws ScanServerException {
        checkSession();
        List<BatchInfo> batches;
        User user = getUser2();
        // Requires batch-manager rights, then lists every batch the user may see and applies the
        // filters.
        checkBatchManager(user);
        Session session = HibernateUtil.getSession(Interceptors.get(Interceptors.Kind.GetBatches));
        try {
            session.beginTransaction();
            batches = BatchManagerDelegate.listBatches(session, user);
            session.getTransaction().commit();
        } catch (Exception e) {
            logger.error(messages[353], e);
            SafeMethods.rollback(session.getTransaction());
            throw (e instanceof ScanServerException) ? (ScanServerException) e : new ScanServerException(e);
        } finally {
            SafeMethods.close(session);
        }
        List<BatchInfo> bil = filterBatches(batches, user);
        try {
            return toDataHandler(bil, null, null);
        } catch (IOException e) {
            logger.error(messages[509], e);
            throw new ScanServerException(e);
        }
    }

    /**
     * find the first batch which matches the filter and user
     * and start its process
     * @param batchFilterXml serialized batch filter, may be null
     *
     * @return first batch with its started process, or null if nothing
     * @throws ScanServerException if unknown happens
     */
    public String findFirstBatch(String batchFilterXml) throws ScanServerException {
        // Finds batches for a fixed activity, applies the filters and tries each batch in order to
        // start its process. The first one that starts is committed and returned together with its
        // process; null is returned when none can be started.
        long start_time = System.currentTimeMillis();
        checkSession();
        Session session = HibernateUtil.openThreadSession();
        try {
            session.beginTransaction();

            BatchInfo batch_info = null;
            ProcessImpl process_result = null;
            User user = getUser2();
            BatchInfoFilter filter = null;
            if (batchFilterXml != null) {
                filter = (BatchInfoFilter) deserialize(batchFilterXml, new Class[0]);
            }
            List<BatchInfo> batches = BatchManagerDelegate.listBatches(session, user, messages[480], filter);
            batches = filterBatches(batches, user);
            // Attempt counter, used only in debug messages.
            int i = 0;
            //then repeat each batch until the suitable will be found
            for (BatchInfo bi : batches) {
                try {
                    i++;
                    if (logger.isDebugEnabled()) {
                        logger.debug(String.format(messages[543], i, batches.size(), bi.getId(), bi.getProcessId()));
                    }
                    batch_info = bi;
                    // A WorkflowException means the step's activity is not allowed; a
                    // StaleObjectStateException means another caller changed the process first.
                    process_result = loadStartableProcess(session, bi.getId());
                    // The commit happens inside the loop, so the first successful start ends the
                    // call.
                    session.getTransaction().commit();
                    long time2 = System.currentTimeMillis();
                    if (logger.isDebugEnabled()) {
                        logger.debug(String.format(messages[61], i, batches.size(), bi.getId(), bi.getProcessId(), time2 - start_time));
                    }
                    // The pair holds the BatchInfo and a DTO of the process, which
                    // loadStartableProcess had already converted.
                    return serialize(new Pair(batch_info, HbHelpers.toDTO(process_result)));
                } catch (Exception e) {
                    if (e instanceof WorkflowException || e instanceof StaleObjectStateException) {
                        //the batch is not startable or was taken concurrently: try the next one
                        if (logger.isDebugEnabled()) {
                            logger.debug(String.format(messages[383], bi.getId(), bi.getProcessId(), e));
                        }
                        // After a failed attempt, the transaction is rolled back, the session is
                        // cleared so the failed changes are not flushed again, and a new
                        // transaction begins for the next batch. For example, if batch 1 was taken
                        // concurrently and batch 2 starts, batch 2 is returned.
                        SafeMethods.rollback(session.getTransaction());
                        session.clear();
                        session.beginTransaction();
                        continue;
                    } else {
                        // Any other error ends the search.
                        throw new ScanServerException(String.format(messages[243], bi.getId(), bi.getProcessId(), e), e);
                    }
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debug(String.format(messages[227], System.currentTimeMillis() - start_time));
            }
            return null;
        } catch (Exception e) {
            logger.error(String.format(messages[218], e), e);
            SafeMethods.rollback(session.getTransaction());
            throw e instanceof ScanServerException ? (ScanServerException) e : new ScanServerException(e);
        } finally {
            HibernateUtil.closeThreadSession();
        }
    }

    /**
     * start the process of the given batch
     */
    public String startBatchProcess(long batchId) throws ScanServerException {
        // Checks visibility, then starts the batch's process through loadStartableProcess and
        // returns its serialized DTO.
        checkSession();
        if (logger.isDebugEnabled()) {
            logger.debug(String.format(messages[231], batchId));
        }
        Session session = HibernateUtil.openThreadSession(Interceptors.get(Interceptors.Kind.GetBatches));
        try {
            session.beginTransaction();
            BatchManagerDelegate.checkBatchVisible(session, getUser2(), batchId); //throws exception
            ProcessImpl process = loadStartableProcess(session, batchId);
            session.getTransaction().commit();
            return serialize(HbHelpers.toDTO(process));
        } catch (Exception e) {
            logger.error(String.format(messages[172], batchId), e);
            SafeMethods.rollback(session.getTransaction());
            throw (e instanceof ScanServerException) ? (ScanServerException) e : new ScanServerException(e);
        } finally {
            HibernateUtil.closeThreadSession();
        }
    }

    /**
     * assigning the actor to the process based on this process and batch lock revision
     * @param processXml serialized process
     * @param batchLockVersion expected batch lock version, or -1 to skip the check
     */
    public String resumeProcess(String processXml, int batchLockVersion) throws ScanServerException, BatchLockException {
        // Resumes or restarts work on a process the client holds. A query bound to the sent id,
        // version, current step id and the READY name must return it, and when a lock version is
        // given the batch must still have it; otherwise BatchLockException is thrown. The engine
        // resumes when the stored version equals the sent one and starts anew otherwise.
        checkSession();
        ProcessImpl process = (ProcessImpl) deserialize(processXml, new Class[0]);
        if (logger.isDebugEnabled() && process != null) {
            logger.debug(String.format(messages[524], process.getId(), process.getNodeId(), batchLockVersion));
        }

        Session session = HibernateUtil.openThreadSession();
        try {
            session.beginTransaction();
            //null means another user has already changed the process
            ProcessImpl pnow = (ProcessImpl) session.createQuery(messages[229]).setLong(messages[369], process.getId()).setInteger(messages[189], process.getVersion())
                    .setLong(messages[338], process.getStepCurrent().getId()).
                    setString(messages[25], Process.StepState.READY.name()).uniqueResult();
            // No match means the process changed after the client read it.
            if (pnow == null) {
                throw new BatchLockException(messages[437] + process.getNodeId() + messages[39]);
            }
            BatchManagerDelegate.checkBatchVisible(session, getUser2(), process.getNodeId());

            // A value of -1 skips the lock version check.
            if (batchLockVersion != -1) {
                Object check = session.createSQLQuery(messages[107]).setLong(messages[420], process.getNodeId()).setInteger(messages[450], batchLockVersion)
                        .uniqueResult();
                if (check == null) {
                    throw new BatchLockException(messages[437] + process.getNodeId() + messages[453]);
                }
            }
            // Same version: resume. A different version: start, as for a fresh start.
            if (pnow.getVersion() == process.getVersion()) {
                workflowEngine.actorResumingWithProcess(actorId, new UserSecurityContext(getUser2(), webService2.getInternalSessionId()), pnow);
            } else {
                //same as for start:
                workflowEngine.actorStartingWithProcess(actorId, new UserSecurityContext(getUser2(), webService2.getInternalSessionId()), pnow);
            }
            // Flushed before conversion so the DTO reflects the engine's changes.
            session.flush();
            process = HbHelpers.toDTO(pnow);
            session.getTransaction().commit();
            return serialize(HbHelpers.toDTO(process));
        } catch (Exception e) {
            logger.error(messages[296], e);
            SafeMethods.rollback(session.getTransaction());
            // ScanServerException and BatchLockException pass through unchanged; others are
            // wrapped.
            if (e instanceof ScanServerException) {
                throw (ScanServerException) e;
            } else if (e instanceof BatchLockException) {
                throw (BatchLockException) e;
            }
            throw new ScanServerException(e);
        } finally {
            HibernateUtil.closeThreadSession();
        }
    }

    /**
     * the method is called with the session opened
     * and must not close the session.
     * @param session opened session
     * @param batchId batch id(batch lock id)
     * @throws WorkflowException if the current step's activity is not allowed
     */
    private ProcessImpl loadStartableProcess(Session session, long batchId) throws WorkflowException {
        // Looks the process up by batch id. The activity check runs before any engine call, so a
        // refused batch leaves nothing changed.
        ProcessImpl process = (ProcessImpl) session.createCriteria(ProcessImpl.class).add(Restrictions.eq(messages[420], batchId)).uniqueResult();
        if (!allowedActivities.contains(process.getCurrentStep().getActivity())) {
            throw new WorkflowException(String.format(messages[94], process.getId()));
        }
        // The engine assigns the process to this actor and to the user in the security context.
        workflowEngine.actorStartingWithProcess(actorId, new UserSecurityContext(getUser2(), webService2.getInternalSessionId()), process);
        // Flushing here makes a concurrent change surface now as StaleObjectStateException, which
        // findFirstBatch catches before it tries the next batch.
        session.flush();
        return HbHelpers.toDTO(process);
    }

    /**
     * report an error for the given process
     * @param errorProcessXml serialized process
     * @param error error description
     */
    public void hitProcessError(String errorProcessXml, String error) throws ScanServerException {
        // Records an error on the process through the engine. A process no longer stored with that
        // id and version is ignored without an error.
        checkSession();
        ProcessImpl process = (ProcessImpl) deserialize(errorProcessXml, new Class[0]);
        if (logger.isDebugEnabled() && process != null) {
            logger.debug(String.format(messages[451], process.getId(), process.getNodeId(), process.getBatchId(), process.getTrxId(), error));
        }
        Session s = HibernateUtil.openThreadSession();
        try {
            s.beginTransaction();
            // Missing process: the transaction is rolled back and the method returns quietly.
            if (WorkflowDelegate.loadProcess(process.getId(), process.getVersion()) == null) {
                if (logger.isDebugEnabled()) {
                    logger.debug(messages[27]);
                }
                s.getTransaction().rollback();
                return;
            }

            // The deserialized client object, not a stored one, is what reaches the engine.
            workflowEngine.actorHitErrorWithProcess(actorId, process, error);
            s.getTransaction().commit();
        } catch (Exception e) {
            logger.error(messages[247], e);
            SafeMethods.rollback(s.getTransaction());
            throw e instanceof ScanServerException ? (ScanServerException) e : new ScanServerException(e);
        } finally {
            HibernateUtil.closeThreadSession();
        }
    }

    // Finds or creates the process for a batch and job name, then opens its data transaction.
    // Lookup order: the id of the client's process, then its node id, then the job name; more than
    // one match by node or by job is an error. A found process is used only when the rules below
    // allow it; if none is found, a new one is created from batchId. Returns XML of the process
    // DTO.
    public String startProcess(long batchId, String jobName, int version, String processXml) throws ScanServerException {
        // Prefix added to this method's log lines.
        String ctx = messages2[350];
        checkSession();
        ProcessImpl xml = null;
        if (processXml != null) {
            xml = (ProcessImpl) ObjUtils.objFromXml(processXml);
        }
        if (logger.isDebugEnabled()) {
            logger.debug(ctx + String.format(messages2[458], batchId, jobName, xml != null ? String.valueOf(xml.getId()) : messages2[557], xml != null ? String.valueOf(xml.getVersion()) : messages2[557]));
        }
        Session session = HibernateUtil.openThreadSession();
        try {
            session.beginTransaction();
            User modified = getRequestUser();
            String byProgress = getSessionId2();
            ProcessImpl processImpl = null;
            if (xml != null) {
                // First lookup: by the id of the process the client sent.
                processImpl = (ProcessImpl) session.createQuery(messages2[352]).setLong(messages2[369], xml.getId()).uniqueResult();
                if (processImpl != null && logger.isDebugEnabled()) {
                    logger.debug(ctx + String.format(messages2[373], processImpl.getId(), processImpl.getNodeId(), jobName, processImpl.getVersion()));
                }
                if (processImpl == null) {
                    logger.info(ctx + String.format(messages2[556], xml.getId(), xml.getNodeId(), jobName));
                    // Second lookup: by node id, only when the client's process has one.
                    if (xml.getNodeId() != 0) {
                        List<?> byCommittedData = session.createQuery(messages2[355]).setLong(messages2[420], xml.getNodeId()).list();
                        if (!byCommittedData.isEmpty()) {
                            // More than one process for the node is an error naming the node and
                            // the job.
                            if (byCommittedData.size() > 1) {
                                throw new ScanServerException(String.format(messages2[500], xml.getNodeId(), jobName));
                            }
                            processImpl = (ProcessImpl) byCommittedData.get(0);
                            logger.info(ctx + String.format(messages2[209], processImpl.getId(), xml.getNodeId(), jobName));
                        }
                    }
                }
            }
            // Third lookup: by job name, reading the process id and the node id. More than one row
            // is an error, and a null process id means there is no process.
            if (processImpl == null) {
                List policy = session.createSQLQuery(messages2[233]).addScalar(messages2[369], Hibernate.LONG).addScalar(messages2[420], Hibernate.LONG).setString(messages2[68], jobName).list();
                if (!policy.isEmpty()) {
                    Object[] objArr = (Object[]) policy.get(0);
                    if (policy.size() > 1) {
                        throw new ScanServerException(String.format(messages2[500], objArr[1], jobName));
                    }
                    if (objArr[0] != null) {
                        processImpl = (ProcessImpl) session.load(ProcessImpl.class, ((Number) objArr[0]).longValue());
                        logger.info(ctx + String.format(messages2[209], processImpl.getId(), processImpl.getNodeId(), jobName));
                    }
                }
            }
            // Whether the caller may continue with the found process.
            boolean z = false;
            if (processImpl != null) {
                // decide whether the caller may continue with the existing process
                if (xml != null && processImpl.equals(xml) && processImpl.getVersion() == xml.getVersion()) {
                    if (logger.isDebugEnabled()) {
                        logger.debug(ctx + messages2[342]);
                    }
                    // Same entity and same version as the client sent: continue without changes.
                    z = true;
                } else if (xml == null || (processImpl.getStepCurrent() != null && processImpl.getStepCurrent().equals(xml.getStepCurrent()))) {
                    // When no process was sent, continuing needs a Y flag from a query on the job
                    // name, a current step whose activity equals the table text, state PROCESSING,
                    // and assignment to this actor and this user.
                    if (xml == null) {
                        boolean z2 = "Y".equals(session.createSQLQuery(messages2[101]).addScalar(messages2[570], Hibernate.STRING).setString(messages2[68], jobName).uniqueResult());
                        z = z2 && processImpl.getStepCurrent() != null && processImpl.getStepCurrent().getActivity().equals(messages2[223]) && processImpl.getStepState() == Process.StepState.PROCESSING && processImpl.getAssignedActor() != null && processImpl.getAssignedActor().equals(this.actorId) && processImpl.getAssignedUser() != null && processImpl.getAssignedUser().equals(modified);
                    } else if (processImpl.getStepState() == Process.StepState.ERROR || processImpl.getStepState() == Process.StepState.READY) {
                        // A READY or ERROR process is restarted only when the version read for the
                        // job name equals the version argument.
                        if (((Number) session.createSQLQuery(messages2[121]).addScalar(messages2[450], Hibernate.INTEGER).setString(messages2[68], jobName).uniqueResult()).intValue() == version) {
                            this.workflowEngine.actorStartingWithProcess(this.actorId, new UserSecurityContext(modified, byProgress), processImpl);
                            z = true;
                        }
                    } else if (processImpl.getStepState() == Process.StepState.PROCESSING && processImpl.getAssignedActor() != null && processImpl.getAssignedActor().equals(this.actorId) && processImpl.getAssignedUser() != null && processImpl.getAssignedUser().equals(modified)) {
                        // A process already in PROCESSING and assigned to this actor and user is
                        // continued.
                        z = true;
                    }
                }
                // Any other case is refused with the false flag.
                if (!z) {
                    throw new ScanServerException(String.format(messages2[41], processImpl.getId(), processImpl.getNodeId(), jobName), false);
                }
                if (logger.isDebugEnabled()) {
                    logger.debug(ctx + String.format(messages2[573], processImpl.getId(), processImpl.getNodeId(), jobName));
                }
            } else {
                // No process found: the node id comes from the client's process, or 0 without one,
                // unless a row for the job name replaces it.
                long objectId = xml != null ? xml.getNodeId() : 0L;
                if (jobName != null) {
                    Object[] objArr2 = (Object[]) session.createSQLQuery(messages2[566]).addScalar(messages2[192], Hibernate.LONG).addScalar(messages2[570], Hibernate.STRING).setString(messages2[68], jobName).uniqueResult();
                    if (objArr2 != null) {
                        objectId = ((Number) objArr2[0]).longValue();
                        boolean z3 = objArr2[1] != null && objArr2[1].equals("Y");
                        // A row found for the job name must be flagged Y; otherwise the call
                        // fails.
                        if (!z3) {
                            throw new ScanServerException(String.format(messages2[59], objectId, jobName), false);
                        }
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug(ctx + String.format(messages2[37], objectId, jobName));
                    }
                }
                // The batch id must map to a value, which the step access check below uses; no
                // value is an error.
                Number number = (Number) session.createSQLQuery(messages2[58]).setLong(messages2[274], batchId).uniqueResult();
                if (number == null) {
                    throw new ScanServerException(messages2[481] + batchId);
                }
                // The engine creates the process for batchId; both its node id and its batch id
                // are then set to the object id found above.
                processImpl = (ProcessImpl) this.workflowEngine.newProcess(this.actorId, new UserSecurityContext(modified, byProgress), batchId);
                BatchManagerDelegate.checkStepAccess(session, modified, number.longValue(), processImpl.getStepCurrent());
                processImpl.setNodeId(objectId);
                processImpl.setBatchId(objectId);
            }
            // The version is saved before the data transaction starts and before the flush, so an
            // increase caused by either can be detected.
            int version2 = processImpl.getVersion();
            // A data transaction is started only when none is open.
            if (processImpl.getTrxId() == 0) {
                this.workflowEngine.startDataTransaction(this.actorId, processImpl);
            }
            session.flush();
            // The XML is built before the version update and before the commit.
            String objToXml = ObjUtils.objToXml(HbHelpers.toDTO(processImpl, HbHelpers.noProcessDataTrxData));
            // If the version rose, rows for the job name that hold the old version are updated to
            // the new one; the debug line reports how many changed.
            if (version2 != processImpl.getVersion()) {
                int executeUpdate = session.createQuery(messages2[43]).setString(messages2[68], jobName).setInteger(messages2[513], version2).setInteger(messages2[98], processImpl.getVersion()).executeUpdate();
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format(messages2[464], Integer.valueOf(version2), Integer.valueOf(processImpl.getVersion()), Integer.valueOf(executeUpdate)));
                }
            }
            session.getTransaction().commit();
            return objToXml;
        } catch (Exception e) {
            logger.error(ctx + messages2[356], e);
            SafeMethods.rollback(session.getTransaction());
            throw ((e instanceof ScanServerException) ? (ScanServerException) e : new ScanServerException(e));
        } finally {
            HibernateUtil.closeThreadSession();
        }
    }

    // Rolls back the process's data transaction when the hash of the node id and transaction id
    // matches; for 5 and 77 the hashed text is 577. A missing hash is refused. After commit the
    // engine is told of the rollback, and XML of the process DTO is returned.
    public String rollbackProcess(long nodeId, long trxId, String chkHash) throws ScanServerException {
        if (chkHash != null && !chkHash.isEmpty()) {
            if (!ClientComponentSecurity.generateHash("" + nodeId + trxId).equals(chkHash)) {
                logger.warn(messages2[354] + this.webService2.getRequest().getRemoteAddr());
                throw new ScanServerException(messages2[73]);
            }
            if (logger.isDebugEnabled()) {
                logger.debug(String.format(messages2[535], nodeId, trxId));
            }
            Session session = HibernateUtil.openThreadSession();
            try {
                session.beginTransaction();
                // The node id is passed as the first argument of loadProcessInTransaction; no
                // match is an error.
                ProcessImpl processImpl = WorkflowDelegate.loadProcessInTransaction(nodeId, trxId);
                if (processImpl == null) {
                    throw new ScanServerException(messages2[72]);
                }
                this.workflowEngine.rollbackDataTransaction(this.actorId, processImpl);
                session.flush();
                String objToXml = ObjUtils.objToXml(HbHelpers.toDTO(processImpl));
                session.getTransaction().commit();
                // The rollback notice comes after commit, so it is sent only when the database
                // changes are stored.
                this.workflowEngine.dataTransactionRolledBack(processImpl, trxId, true);
                return objToXml;
            } catch (Exception e) {
                logger.error(messages2[497], e);
                SafeMethods.rollback(session.getTransaction());
                throw ((e instanceof ScanServerException) ? (ScanServerException) e : new ScanServerException(e));
            } finally {
                HibernateUtil.closeThreadSession();
            }
        } else {
            throw new ScanServerException(messages2[316]);
        }
    }

    // Loads a process by id with a query bound to the current user; no result is reported with the
    // user name and the id.
    public String getProcess(long processId) throws ScanServerException {
        checkSession();
        if (logger.isDebugEnabled()) {
            logger.debug(String.format(messages2[3], Long.valueOf(processId)));
        }
        Session session = HibernateUtil.getSession();
        try {
            session.beginTransaction();
            ProcessImpl processImpl = (ProcessImpl) session.createQuery(messages2[174]).setEntity(messages2[402], getUser2()).setLong(messages2[320], processId).uniqueResult();
            if (processImpl == null) {
                throw new ScanServerException(messages2[412] + getUser2().getUserName() + messages2[69] + processId);
            }
            String objToXml = ObjUtils.objToXml(HbHelpers.toDTO(processImpl));
            session.getTransaction().commit();
            return objToXml;
        } catch (Exception e) {
            logger.error(String.format(messages2[322], Long.valueOf(processId)), e);
            SafeMethods.rollback(session.getTransaction());
            throw ((e instanceof ScanServerException) ? (ScanServerException) e : new ScanServerException(e));
        } finally {
            SafeMethods.close(session);
        }
    }

    // Rolls back the data transaction of the process the client sent. A process with no node is
    // deleted and null is returned; otherwise its DTO is returned as XML. The engine is told of
    // the rollback after commit.
    public String cancelProcess(String processXml) throws ScanServerException {
        checkSession();
        ProcessImpl processImpl = (ProcessImpl) ObjUtils.objFromXml(processXml);
        if (logger.isDebugEnabled() && processImpl != null) {
            logger.debug(String.format(messages2[168], processImpl.getId(), processImpl.getVersion(), processImpl.getNodeId(), processImpl.getTrxId()));
        }
        Session session = HibernateUtil.openThreadSession();
        try {
            session.beginTransaction();
            ProcessImpl loadProcess = WorkflowDelegate.loadProcess(processImpl.getId(), processImpl.getVersion());
            if (loadProcess == null) {
                throw new ScanServerException(messages2[90]);
            }
            // The transaction id is read before the rollback call, for the notice sent after
            // commit.
            long trxId = loadProcess.getTrxId();
            this.workflowEngine.rollbackDataTransaction(this.actorId, loadProcess);
            String str = null;
            // A process without a node is removed entirely.
            if (loadProcess.getNodeId() == 0) {
                if (logger.isDebugEnabled()) {
                    logger.debug(messages2[277] + loadProcess.getId() + messages2[210]);
                }
                session.delete(loadProcess);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format(messages2[152], loadProcess.getNodeId(), Long.valueOf(trxId), Long.valueOf(loadProcess.getId())));
                }
                session.flush();
                str = ObjUtils.objToXml(HbHelpers.toDTO(loadProcess));
            }
            session.getTransaction().commit();
            this.workflowEngine.dataTransactionRolledBack(loadProcess, trxId, true);
            return str;
        } catch (Exception e) {
            logger.error(messages2[368], e);
            SafeMethods.rollback(session.getTransaction());
            throw ((e instanceof ScanServerException) ? (ScanServerException) e : new ScanServerException(e));
        } finally {
            HibernateUtil.closeThreadSession();
        }
    }

    // Loads the batch with its job in a read-only transaction. Then, with the session closed, it
    // marks pages whose image file is missing and returns the serialized job.
    public String getBatchJob(long batchId) throws ScanServerException {
        checkSession();
        User user = getUser2();
        if (logger.isDebugEnabled()) {
            logger.debug(String.format(messages2[473], Long.valueOf(batchId), Long.valueOf(user != null ? user.getId() : -1)));
        }
        Session session = HibernateUtil.getSession(Interceptors.get(Interceptors.Kind.LoadBatch));
        Transaction transaction = null;
        Batch batch;
        try {
            transaction = session.beginTransaction();
            batch = BatchManagerDelegate.loadBatchWithJob(session, batchId);
            // Rolled back even on success, since the load only reads.
            transaction.rollback();
        } catch (Exception e) {
            logger.error(String.format(messages2[56], Long.valueOf(batchId)), e);
            if (transaction != null) {
                transaction.rollback();
            }
            throw ((e instanceof ScanServerException) ? (ScanServerException) e : new ScanServerException(e));
        } finally {
            session.close();
        }
        long id = batch.getId();
        File batchDir = this.workflowEngine.batchDir(id);
        // A missing directory is logged, and the loop below then marks every page as missing.
        if (!batchDir.exists()) {
            logger.error(messages2[371] + id);
        }
        for (Page page : (ArrayList<Page>) (ArrayList) batch.getPages()) {
            // A page is left unmarked only when both the directory and its file exist. For
            // example, with pages p1 and p2 and only p1 on disk, p2 is marked.
            if (batchDir.exists() && new File(batchDir, page.getFileName()).exists()) {
                continue;
            }
            logger.error(messages2[562] + page.getFileName() + messages2[590]);
            page.setFullImageMissing(true);
        }
        long startTime = 0L;
        // Timing is measured only when auxLogger has debug on; the messages themselves go to
        // logger.
        if (auxLogger.isDebugEnabled()) {
            startTime = System.currentTimeMillis();
            logger.debug(String.format(messages2[279], Long.valueOf(batch.getId())));
        }
        String jobXml = serialize(batch.getJob());
        if (auxLogger.isDebugEnabled()) {
            logger.debug(String.format(messages2[538], Long.valueOf(System.currentTimeMillis() - startTime)));
        }
        return jobXml;
    }

    // Writes the LOB selected by the key into a new temporary file through LobToFileExtractor and
    // returns the file as a DataHandler.
    public DataHandler exportLob(String str) throws ScanServerException {
        checkSession();
        DefaultLobHandler defaultLobHandler = new DefaultLobHandler();
        try {
            File createTempFile = File.createTempFile(messages2[463], null);
            this.jdbcTemplate.query(messages2[131], new LobToFileExtractor(this, defaultLobHandler, createTempFile), new Object[]{str});
            return toDataHandler(createTempFile);
        } catch (Exception e) {
            throw handleError(String.format(messages2[122], str), e);
        }
    }

    // Looks up one value per key with a single-value query. A key without a row gets an empty
    // string, so positions in the result match the input: keys a and b with no row for b give the
    // value of a, then an empty string.
    public List<String> lookupValues(List<String> list) throws ScanServerException {
        checkSession();
        ArrayList arrayList = new ArrayList();
        for (String str : list) {
            try {
                arrayList.add(this.jdbcTemplate.queryForObject(messages2[514], String.class, new Object[]{str}));
            } catch (EmptyResultDataAccessException e) {
                arrayList.add("");
            }
        }
        return arrayList;
    }

    // One existence check per key: true when the query returns a row, false on
    // EmptyResultDataAccessException.
    public List<Boolean> checkExists(List<String> list) throws ScanServerException {
        checkSession();
        ArrayList arrayList = new ArrayList();
        for (String str : list) {
            try {
                this.jdbcTemplate.queryForObject(messages2[587], String.class, new Object[]{str});
                arrayList.add(true);
            } catch (EmptyResultDataAccessException e) {
                arrayList.add(false);
            }
        }
        return arrayList;
    }

    // Stores the uploaded stream for a batch. A count query on the subtype and batch id sets the
    // flag passed to storeBatchStream, true when the count is positive.
    public void importData(long batchId, String mimeTp, String subtype, DataHandler dataHandler) throws ScanServerException {
        checkSession();
        Session session = HibernateUtil.openThreadSession();
        try {
            session.beginTransaction();
            if (logger.isDebugEnabled()) {
                logger.debug(String.format(messages2[576], Long.valueOf(batchId), mimeTp, subtype));
            }
            boolean z = ((Number) session.createSQLQuery(messages2[31]).setString(messages2[137], subtype).setLong(messages2[545], batchId).uniqueResult()).intValue() > 0;
            InputStream inputStream = dataHandler.getInputStream();
            try {
                BatchManagerDelegate.storeBatchStream(session, batchId, inputStream, mimeTp, subtype, z);
            } finally {
                // The upload stream is closed even when storing fails.
                inputStream.close();
            }
            session.getTransaction().commit();
        } catch (Exception e) {
            SafeMethods.rollback(session.getTransaction());
            logger.error(messages2[161], e);
            throw new ScanServerException(e);
        } finally {
            HibernateUtil.closeThreadSession();
        }
    }

    private DataHandler toDataHandler(File file) throws IOException {
        // Opens the file now, so a missing file fails here rather than when the handler is read.
        FileInputStream fis = new FileInputStream(file);
        return new DataHandler(new TempFileDataSource(this, fis, file));
    }

    // Returns serialized DTOs of a configuration domain's entries, or an empty string when the
    // list is null.
    public String getConfigData(String domainName, Long... ids) throws ScanServerException {
        checkSession();
        // valueOf is case-sensitive, and an unknown name throws before the session is opened.
        ConfigConst.PersistentDomain domain = ConfigConst.PersistentDomain.valueOf(domainName);
        // Job-administrator rights are needed unless specific ids are given for the datasources or
        // scanprofiles domain. Datasources with id 5 needs no rights; datasources with no ids, or
        // fieldtypes with ids, needs them.
        if (ids == null || ids.length == 0 || (domain != ConfigConst.PersistentDomain.datasources && domain != ConfigConst.PersistentDomain.scanprofiles)) {
            requireJobAdministrator(getUser2());
        }
        Session session = HibernateUtil.openThreadSession();
        Transaction transaction = null;
        try {
            transaction = session.beginTransaction();
            List listDomainEntries = HbHelpers.toDTO(BatchManagerDelegate.listDomainEntries(domain, ids));
            transaction.commit();
            return listDomainEntries == null ? "" : serialize(listDomainEntries);
        } catch (Exception e) {
            SafeMethods.rollback(transaction);
            throw handleError(String.format(messages2[553], domainName), e);
        } finally {
            HibernateUtil.closeThreadSession();
        }
    }

    // Builds a job setup bundle holding every configuration domain and the user's jobs, converts
    // it to DTOs without training data, and returns it as gzip-compressed XML. Requires
    // job-administrator rights.
    public DataHandler isJsonSerialization() throws EndUserMessageException, ScanServerException {
        checkSession();
        User user = getUser2();
        requireJobAdministrator(user);
        JobSetupDataDTO jobSetupDataDTO = new JobSetupDataDTO();
        Session session = HibernateUtil.openThreadSession();
        JobSetupDataDTO jobSetupDataDTO2;
        try {
            session.beginTransaction();
            auxLogger.debug(messages2[455]);
            jobSetupDataDTO.fieldTypes = BatchManagerDelegate.listDomainEntries(ConfigConst.PersistentDomain.fieldtypes, new Long[0]);
            auxLogger.debug(String.format(messages2[102], Integer.valueOf(jobSetupDataDTO.fieldTypes.size())));
            auxLogger.debug(messages2[259]);
            jobSetupDataDTO.recognitionProfiles = BatchManagerDelegate.listDomainEntries(ConfigConst.PersistentDomain.recognitionprofiles, new Long[0]);
            auxLogger.debug(String.format(messages2[179], Integer.valueOf(jobSetupDataDTO.recognitionProfiles.size())));
            auxLogger.debug(messages2[359]);
            jobSetupDataDTO.dataSourceDefs = BatchManagerDelegate.listDomainEntries(ConfigConst.PersistentDomain.datasources, new Long[0]);
            auxLogger.debug(String.format(messages2[104], Integer.valueOf(jobSetupDataDTO.dataSourceDefs.size())));
            auxLogger.debug(messages2[441]);
            jobSetupDataDTO.releaseDestinations = BatchManagerDelegate.listDomainEntries(ConfigConst.PersistentDomain.releaseDestinations, new Long[0]);
            auxLogger.debug(String.format(messages2[454], Integer.valueOf(jobSetupDataDTO.releaseDestinations.size())));
            auxLogger.debug(messages2[447]);
            jobSetupDataDTO.scanProfiles = BatchManagerDelegate.listDomainEntries(ConfigConst.PersistentDomain.scanprofiles, new Long[0]);
            auxLogger.debug(String.format(messages2[418], Integer.valueOf(jobSetupDataDTO.scanProfiles.size())));
            auxLogger.debug(messages2[360]);
            jobSetupDataDTO.documentClasses = BatchManagerDelegate.listDomainEntries(ConfigConst.PersistentDomain.documentclasses, new Long[0]);
            auxLogger.debug(String.format(messages2[533], Integer.valueOf(jobSetupDataDTO.documentClasses.size())));
            auxLogger.debug(messages2[488]);
            jobSetupDataDTO.folderClasses = BatchManagerDelegate.listDomainEntries(ConfigConst.PersistentDomain.folderclasses, new Long[0]);
            auxLogger.debug(String.format(messages2[579], Integer.valueOf(jobSetupDataDTO.folderClasses.size())));
            auxLogger.debug(messages2[510]);
            jobSetupDataDTO.permissions = BatchManagerDelegate.listDomainEntries(ConfigConst.PersistentDomain.permissions, new Long[0]);
            auxLogger.debug(String.format(messages2[300], Integer.valueOf(jobSetupDataDTO.permissions.size())));
            auxLogger.debug(messages2[362]);
            // Passes 0 as the third argument; exportJobs makes the same call with its own flag.
            jobSetupDataDTO.jobs = BatchManagerDelegate.loadJobs(session, user, 0);
            auxLogger.debug(messages2[21]);
            // Converted before commit, while the session is still open.
            jobSetupDataDTO2 = HbHelpers.toDTO(jobSetupDataDTO, HbHelpers.noTrainingDataFilter);
            auxLogger.debug(messages2[261]);
            session.getTransaction().commit();
        } catch (Exception e) {
            SafeMethods.rollback(session.getTransaction());
            throw handleError(messages2[567], e);
        } finally {
            HibernateUtil.closeThreadSession();
        }
        auxLogger.debug(messages2[52]);
        // TempStorage is given 1048576, that is 1024 × 1024.
        TempStorage tempStorage = new TempStorage(1048576);
        GZIPOutputStream stream = null;
        try {
            stream = new GZIPOutputStream(tempStorage.getOutputStream());
            ObjUtils.objToXml(jobSetupDataDTO2, stream);
        } catch (IOException e) {
            logger.error(messages2[498], e);
            throw new ScanServerException(e);
        } finally {
            // Closing the gzip stream writes its trailer, which has to happen before the data
            // source is handed out.
            SafeMethods.close(stream);
        }
        auxLogger.debug(messages2[461]);
        return new DataHandler(tempStorage.getDataSource());
    }

    // Saves one deserialized entity, refusing names that clash with a shared entity, audits it
    // after commit and returns XML of the saved objects' state.
    public String importObject(String objXml) throws EndUserMessageException, ScanServerException {
        checkSession();
        User user = getUser2();
        requireJobAdministrator(user);
        Object objFromXml = ObjUtils.objFromXml(objXml);
        Session session = HibernateUtil.openThreadSession();
        Transaction transaction = null;
        try {
            transaction = session.beginTransaction();
            if (ImportJobUtil.sharedEntityNameExists(session, objFromXml)) {
                throw new EndUserMessageException(String.format(messages2[361], ImportJobUtil.getEntityName(objFromXml), objFromXml.getClass()), messages2[83], new Object[0]);
            }
            // saveObject uses the thread session opened above.
            saveObject(objFromXml);
            transaction.commit();
            AuditLogKeeper.logAction(new AuditLogKeeper.Action(messages2[526], user.getId(), null, objFromXml));
            ObjectScanner objectScanner = new ObjectScanner(objFromXml, UniqueUuidEntities.picker(true));
            objectScanner.scan();
            return ObjUtils.objToXml(objectScanner.getPickedObjectsState(UniqueUuidEntities.getter()));
        } catch (Exception e) {
            SafeMethods.rollback(transaction);
            throw handleError(messages2[187], e);
        } finally {
            HibernateUtil.closeThreadSession();
        }
    }
	// Fourth static text table, read by index from mergeObjects onward.
	private static String[] STRINGS;

	// Needs a thread session opened by the caller, since HibernateUtil.getThreadSession reads it;
	// saveOrUpdate chooses insert or update for the entity.
	private void saveObject(Object obj) {
		HibernateUtil.getThreadSession().saveOrUpdate(obj);
	}

	// Same canonical prefix test as isInsideDir, but it throws an IOException naming the entry
	// when the file lies outside.
	private static void checkInsideDir(File dir, File file, String name) throws IOException {
		final String dirPath = dir.getCanonicalPath();
		final String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
		if (!file.getCanonicalPath().startsWith(prefix))
			throw new IOException("invalid file name: " + name);
	}
	/**
	 * merge (update or insert) entity objects, accepting an xml-serialized list of entities;
	 * returns the xml-serialized state of the entities that were updated/inserted
	 */
	public String mergeObjects(String xmlData) throws EndUserMessageException, ScanServerException {
		// Merges each entity of the list in one transaction: checks rights by type, refuses
		// duplicate names, hashes new passwords, merges, and replaces the element with the merged
		// instance. After the loop it checks for references to deleted entities and, when users,
		// groups or authenticators changed, that the session still has admin permission. Audit
		// actions are logged after commit.
		checkSession();
		User user = getUser2();
		Session session = HibernateUtil.openThreadSession();
		Object ex = null;
		try {
			@SuppressWarnings("unchecked")
			List<Object> list = (List<Object>) ObjUtils.objFromXml(xmlData);
			Transaction trans = session.beginTransaction();
			try {
				ListIterator<Object> it = list.listIterator();
				boolean checkSession = false;
				List<AuditLogKeeper.Action> actions = new ArrayList<AuditLogKeeper.Action>(list.size());
				while (it.hasNext()) {
					Object entity = it.next();
					// Shared configuration types need job-administrator rights. Global scan
					// profiles go through checkJobAdministrator. Entities that StringTable marks
					// as authentication entities need user-administrator rights, and everything
					// else needs admin.
					if ((entity instanceof DataSourceDef) || (entity instanceof RecognitionProfile)
							|| (entity instanceof DocumentClass) || (entity instanceof FolderClass)
							|| (entity instanceof BatchClass) || (entity instanceof ReleaseDestination)) {
						requireJobAdministrator(user);
					} else if (entity instanceof ScanProfile) {
						final ScanProfile p = (ScanProfile) entity;
						// Non-global scan profiles get no extra check here.
						if (p.isGlobal())
							checkJobAdministrator(user);
					} else if (StringTable.isAuthEntity(entity))
						requireUserAdministrator(user);
					else
						requireAdmin(user);
					// integrity checks should be centralized instead of this scheme
					if (!ImportJobUtil.isEntityNameUnique(session, entity)) {
						// Duplicate names are refused with a message for the end user.
						String msg = String.format(STRINGS[361], ImportJobUtil.getEntityName(entity), entity.getClass());
						throw new EndUserMessageException(msg, STRINGS[83], new Object[0]);
					}
					if (entity instanceof User) {
						User u = (User) entity;
						// if no password, save old pw (or hashed PW)
						if ((u.getPassword() == null) || (u.getPassword().length() <= 0)) {
							// An empty password keeps the stored value for an existing user; a new
							// user, with id 0, keeps it empty.
							if (u.getId() != 0) {
								u.setPassword((String) session.createQuery(STRINGS[386])
										.setLong(STRINGS[428], u.getId())
										.uniqueResult());
							}
						} else { // utf-8 encoded password
							// Any non-empty value is treated as plain text and replaced by the
							// SHA-256 checksum of its UTF-8 bytes.
							u.setPassword(MD5Checksum.getSHA256ChecksumStringUTF8(u.getPassword()));
						}
					}
					// A change to users, groups or authenticators triggers the permission check
					// after the loop.
					if ((entity instanceof User) || (entity instanceof Group) || (entity instanceof AuthenticatorBase))
						checkSession = true;

					try {
						// merge returns the managed instance; a version conflict becomes a message
						// for the end user.
						entity = session.merge(entity);
					} catch (StaleObjectStateException sose) {
						throw new EndUserMessageException(
								String.format(STRINGS[293], entity.getClass(), sose.getIdentifier()), STRINGS[334],
								new Object[0]);
					}
					if (entity instanceof IndexClass) {
						IndexClass ic = (IndexClass) entity;
						// Index classes drop objects marked deleted after the merge.
						ic.removeDeletedObjects();
					}
					// only global scan profiles are audited
					if (!(entity instanceof ScanProfile) || ((ScanProfile)entity).isGlobal()) {
						// Non-global scan profiles are not audited.
						actions.add(new AuditLogKeeper.Action(STRINGS[526], user.getId(), null, entity));
					}
					// use the merged object
					it.set(entity);
				}
				// Runs after all merges, so references between list entries are already resolved.
				BatchManagerUtils.checkGraphForDeletedEntities(list, null);
				// Refuses a change that leaves the current session without admin permission; the
				// rollback then undoes every merge.
				if (checkSession && (!hasAdminPermission(session)))
					throw new EndUserMessageException(STRINGS[294], STRINGS[13], new Object[0]);
				session.getTransaction().commit();
				// only now after commit log actions!
				AuditLogKeeper.logActions(actions);
				// The state is read from the merged instances placed back in the list.
				ObjectScanner scannerOut = new ObjectScanner(list, UniqueUuidEntities.picker(true));
				scannerOut.scan();
				return ObjUtils.objToXml(scannerOut.getPickedObjectsState(UniqueUuidEntities.getter()));
			} catch (Exception e) {
				SafeMethods.rollback(trans);
				// Rolls back and rethrows to the outer catch, which maps the error through
				// handleError.
				throw e;
			}
		} catch (Exception e) {
			throw handleError(STRINGS[235], e);
		} finally {
			HibernateUtil.closeThreadSession();
		}
	}

	// Checks rights for the entity's type and refuses entities with recent edit requests, then
	// deletes. Most configuration and auth types are flagged deleted after in-use checks. Custom
	// permissions are detached from groups and job steps before removal. Authenticators are
	// deactivated, and other types are deleted outright. Returns the audit action for the caller
	// to log after commit.
	private AuditLogKeeper.Action deleteEntity(final User user, final Session session, Object e)
			throws EndUserMessageException, ScanServerException {
		// Document and folder classes, field types, release destinations, recognition profiles,
		// data sources and global scan profiles need job-administrator rights. Other types need
		// user-administrator rights when StringTable calls them authentication entities, and admin
		// otherwise.
		if (!((e instanceof DocumentClass) || (e instanceof FolderClass))
				&& !(e instanceof FieldType)
				&& !(e instanceof ReleaseDestination)
				&& !(e instanceof RecognitionProfile) 
				&& !(e instanceof DataSourceDef)
				&& !((e instanceof ScanProfile) && ((ScanProfile)e).isGlobal())) {
			if (StringTable.isAuthEntity(e))
				requireUserAdministrator(user);
			else
				requireAdmin(user);
		} else
			requireJobAdministrator(user);
		if (e instanceof Unique) {
			final long id = ((Unique) e).getId();
			// An entity that has recent edit requests is refused.
			List<EntityEditRequest> edReqList = StringTable.findRecentEditRequests(session, e.getClass().getName(), id);

			if (!edReqList.isEmpty()) {
				throw new EndUserMessageException(STRINGS[124], STRINGS[474], new Object[0]);
			}
		}
		AuditLogKeeper.Action log = new AuditLogKeeper.Action(STRINGS[439], user.getId(), null, e);
		if (e instanceof DocumentClass) {
			final DocumentClass dc = (DocumentClass) e;
			// The stored document class is loaded so its version can be compared with the sent
			// one. A difference throws StaleObjectStateException, which the callers turn into a
			// message for the end user.
			DocumentClass dc2 = (DocumentClass) session.load(DocumentClass.class, dc.getId());
			if (dc2 == null)
				throw new ScanServerException(String.format(STRINGS[4], dc.getId()));
			if (dc.getVersion() != dc2.getVersion())
				throw new StaleObjectStateException(dc.getClass().getName(), dc.getId());
			// A non-zero in-use count refuses the delete.
			if (jdbcTemplate.queryForInt(STRINGS[436], new Object[] { dc2.getId() }) != 0) {
				throw new EndUserMessageException(STRINGS[134], STRINGS[585], new Object[0]);
			}
			// Only the loaded instance is flagged; since the session manages it, the flag is
			// stored at commit.
			dc2.setDeleted(true);
			log.addItems(dc2.getId(), dc2.getName());
		} else if (e instanceof FolderClass) {
			FolderClass fc = (FolderClass) e;
			// A folder class with a non-zero in-use count is refused; otherwise the sent object is
			// flagged and saved.
			if (jdbcTemplate.queryForInt(STRINGS[325], new Object[] { fc.getId() }) != 0) {
				throw new EndUserMessageException(STRINGS[379], STRINGS[81], new Object[0]);
			}
			fc.setDeleted(true);
			session.saveOrUpdate(fc);
			log.addItems(fc.getId(), fc.getName());
		} else if (e instanceof FieldType) {
			FieldType field = (FieldType) e;
			@SuppressWarnings("unchecked")
			List<Object[]> list = session.createQuery(STRINGS[106])
					.setLong(STRINGS[380], field.getId()).list();

			// The first row still in use names the attribute and the document class in the
			// message.
			if (list.size() > 0) { // still in use
				Object[] tmp = list.get(0);
				String attrName = NullSafeString.readDbString((String) tmp[0]);
				String docName = NullSafeString.readDbString((String) tmp[1]);

				throw new EndUserMessageException(String.format(STRINGS[321],
						field.getName(), attrName, docName), STRINGS[351], new Object[0]);
			}
			field.setDeleted(true);
			session.saveOrUpdate(field);
			log.addItems(field.getId(), field.getName());
		} else if (e instanceof Batch) {
			Batch batch = (Batch) e;
			// For a batch, the job it belongs to is deleted, using the entity name from the table.
			session.delete(STRINGS[469], batch.getJob());
			log.addItems(batch.getId(), batch.getName());
		} else if (e instanceof ReleaseDestination) {
			ReleaseDestination rd = (ReleaseDestination) e;

			@SuppressWarnings("unchecked")
			List<Object[]> list = session.createQuery(STRINGS[34])
					.setLong(STRINGS[295], rd.getId()).list();

			// The first job using the destination is named in the message.
			if (list.size() > 0) { // still in use
				Object[] tmp = list.get(0);
				String jobName = (String) tmp[0];
				String jobDesc = (String) tmp[1];
				throw new EndUserMessageException(
						String.format(STRINGS[9], rd.getName(), jobDesc, jobName), STRINGS[384], new Object[0]);
			}
			rd.setDeleted(true);
			session.saveOrUpdate(rd);
			log.addItems(rd.getId(), rd.getName());
		} else if (e instanceof RecognitionProfile) {
			RecognitionProfile rp = (RecognitionProfile) e;
			{
				// Recognition profiles are checked by two different queries, and a match in either
				// refuses the delete.
				@SuppressWarnings("unchecked")
				List<Object[]> list = session.createQuery(STRINGS[36])
						.setLong(STRINGS[93], rp.getId()).list();

				if (list.size() > 0) { // still in use
					Object[] tmp = list.get(0);
					String jobName = (String) tmp[0];
					String jobDesc = (String) tmp[1];

					throw new EndUserMessageException(
							String.format(STRINGS[311], rp.getName(), jobName, jobDesc),
							STRINGS[5], new Object[0]);
				}
			}
			{
				@SuppressWarnings("unchecked")
				List<String> list = session
						.createQuery(STRINGS[452])
						.setLong(STRINGS[93], rp.getId()).list();

				if (list.size() > 0) { // still in use
					String jobName = list.get(0);
					throw new EndUserMessageException(String.format(STRINGS[396], rp
							.getName(), jobName), STRINGS[212], new Object[] { rp.getName(), jobName });
				}
			}
			rp.setDeleted(true);
			session.saveOrUpdate(rp);
			log.addItems(rp.getId(), rp.getName());
		} else if (e instanceof DataSourceDef) {
			DataSourceDef dsd = (DataSourceDef) e;

			@SuppressWarnings("unchecked")
			List<Object[]> list = session.createQuery(STRINGS[49])
					.setLong(STRINGS[241], dsd.getId()).list();

			if (list.size() > 0) { // still in use
				Object[] tmp = list.get(0);
				String jobName = (String) tmp[0];
				String jobDesc = (String) tmp[1];
				throw new EndUserMessageException(
						String.format(STRINGS[315], dsd.getName(), jobDesc, jobName),
						STRINGS[303], new Object[0]);
			}
			dsd.setDeleted(true);
			session.saveOrUpdate(dsd);
			log.addItems(dsd.getId(), dsd.getName());
		} else if (e instanceof ScanProfile) {
			ScanProfile sp = (ScanProfile) e;

			// Only global scan profiles are checked for jobs that use them.
			if (sp.isGlobal()) { // check for jobs
				if (jdbcTemplate.queryForInt(STRINGS[188], new Object[] { sp.getId() }) != 0) {
					throw new EndUserMessageException(String.format(STRINGS[287], sp.getName()),
							STRINGS[193], new Object[0]);
				}
			}
			sp.setDeleted(true);
			session.saveOrUpdate(sp);
			log.addItems(sp.getId(), sp.getName());
		} else if (e instanceof User) {
			final User u = (User) e;
			// Users are flagged deleted, not removed.
			u.setDeleted(true);
			session.saveOrUpdate(u);
			log.addItems(u.getId(), u.getUserName());
		} else if (e instanceof Group) {

			final Group g = (Group) e;
			{ // first find a user for that group
				// Groups that still have users, or jobs referring to them, are refused, and the
				// first match is named.
				@SuppressWarnings("unchecked")
				List<String> list = session.createSQLQuery(STRINGS[269])
						.setLong(STRINGS[222], g.getId()).list();

				if (list.size() > 0) {
					String uname = list.get(0);
					throw new EndUserMessageException(String.format(STRINGS[266], g.getName(),
							uname), STRINGS[309], new Object[0]);
				}
			}
			{
				// jobs
				@SuppressWarnings("unchecked")
				List<String> list = session.createQuery(STRINGS[400])
						.setString(STRINGS[38], STRINGS[120])
						.setLong(STRINGS[222], g.getId()).list();

				if (list.size() > 0) {
					String jobName = list.get(0);
					throw new EndUserMessageException(String.format(
							STRINGS[20], g.getName(),
							jobName), STRINGS[284], new Object[0]);
				}
			}
			g.setDeleted(true);
			session.saveOrUpdate(g);
			log.addItems(g.getId(), g.getName());
		} else if (e instanceof Permission) {
			// Only custom permissions can be deleted; other permission types throw a
			// RuntimeException.
			if (e instanceof CustomPermission) {
				final String pid = ((Permission) e).getId();
				// The stored permission is loaded by its string id.
				final CustomPermission cp = (CustomPermission) session.load(Permission.class, pid);
				logger.debug(String.format(STRINGS[6], cp.toString(), pid));
				@SuppressWarnings("unchecked")
				final List<Group> gl = (List<Group>)
						session.createQuery(STRINGS[314])
						.setString(STRINGS[518], pid).list();
				// Deleted groups lose the permission. The first group still in use refuses the
				// whole delete, naming every group found.
				for (final Group g : gl) {
					if (g.isDeleted()) {
						g.removePermission(cp);
						session.update(g);
					} else
						throw new EndUserMessageException(
								String.format(STRINGS[443], cp.toString(), StringUtils.listToString(",", gl)),
								STRINGS[79], new Object[0]);
				}
				// remove from jobs
				@SuppressWarnings("unchecked")
				final List<Job> jl = (List<Job>)
						session.createQuery(STRINGS[255])
						.setString(STRINGS[518], pid).list();
				// remove possible dupes
				Set<Job> js = new HashSet<Job>(jl);
				// The set built above drops duplicate jobs the query may return; both sizes are
				// logged.
				logger.debug(String.format(STRINGS[12], jl.size(), js.size()));
				for (final Job j : js) {
					logger.debug(String.format(STRINGS[135],
							j.getId(), j.getInstanceId(), j.getName()));
					@SuppressWarnings({ "unchecked", "rawtypes" })
					final Set<StepImpl> steps = (Set<StepImpl>) (Set) j.getWorkflow().getAllSteps();
					for (final StepImpl step : steps) {
						// The permission is removed from every step of each job, and the job is
						// then stored through persistJob.
						final boolean removed = step.getCustomPermissions().remove(cp);
						if (logger.isDebugEnabled()) {
							logger.debug(String.format(STRINGS[88],
									step.getId(), step.getActivity(), removed ? STRINGS[312] : STRINGS[175]));
						}
					}
					persistJob(session, j);
				}
				// now we can remove
				session.delete(cp);
				log.addItems(cp.getId(), cp.toString());
			} else
				throw new RuntimeException(STRINGS[155] + e.getClass().getName());
		} else if (e instanceof LicenseGroup) {

			final LicenseGroup g = (LicenseGroup) e;
			{ // first find a user for that group
				// A license group that still has users or keys is refused, and the first one found
				// is named.
				@SuppressWarnings("unchecked")
				List<String> list = session.createQuery(STRINGS[572])
						.setLong(STRINGS[222], g.getId()).list();

				if (list.size() > 0) {
					String uname = list.get(0);
					throw new EndUserMessageException(String.format(STRINGS[404], g.getName(),
							uname), STRINGS[199], new Object[0]);
				}
			}
			{ // then find a key for that group
				@SuppressWarnings("unchecked")
				List<String> list = session.createQuery(STRINGS[523])
						.setLong(STRINGS[222], g.getId()).list();

				if (list.size() > 0) {
					String ln = list.get(0);
					throw new EndUserMessageException(String.format(STRINGS[382], g.getName(),
							ln), STRINGS[160], new Object[0]);
				}
			}
			g.setDeleted(true);
			session.saveOrUpdate(g);
			log.addItems(g.getId(), g.getName());
		} else if (e instanceof AuthenticatorBase) {
			final AuthenticatorBase a = (AuthenticatorBase) e;
			// Authenticators are deactivated instead of deleted.
			a.setActive(false);
			session.saveOrUpdate(a);
			log.addItems(a.getId(), a.getIdentifier());
		} else {
			// Any other type is removed from the database.
			session.delete(e);
			// Entities without a Unique id are audited with a fixed text.
			log.addItem((e instanceof Unique) ? ((Unique) e).getId() : STRINGS[253]);
		}
		return log;
	}

	// Deletes one deserialized entity in one transaction, logs its audit action after commit and
	// returns XML of its state. A version conflict becomes a message for the end user.
	public String deleteFromXml(String xmlData) throws EndUserMessageException, ScanServerException {
		checkSession();
		final User user = getUser2();
		final Session session = HibernateUtil.getSession();
		Transaction tran = null;
		try {
			tran = session.beginTransaction();
			final Object e = ObjUtils.objFromXml(xmlData);
			AuditLogKeeper.Action log = deleteEntity(user, session, e);
			tran.commit();
			AuditLogKeeper.logAction(log);
			final ObjectScanner scannerOut = new ObjectScanner(e, UniqueUuidEntities.picker(true));
			scannerOut.scan();
			return ObjUtils.objToXml(scannerOut.getPickedObjectsState(UniqueUuidEntities.getter()));
		} catch (StaleObjectStateException sose) {
			// Rolls back and reports the entity name and id of the conflict.
			session.getTransaction().rollback();
			EndUserMessageException wrapperException = new EndUserMessageException(
					String.format(STRINGS[293], sose.getEntityName(), sose.getIdentifier()), STRINGS[184],
					new Object[0]);
			logger.warn(STRINGS[84] + wrapperException.toString());
			throw wrapperException;

		} catch (Exception e) {
			SafeMethods.rollback(tran);
			throw handleError(STRINGS[84], e);
		} finally {
			session.close();
		}
	}

	/**
	 * deletes the given xml-serialized list of objects, returning their xml-serialized state
	 */
	public String deleteFromXmlList(String xmlData) throws EndUserMessageException, ScanServerException {
		// Deletes every entity of the list in one transaction, so a single failure leaves all of
		// them in place. The admin-permission check for users, groups and authenticators runs
		// before commit, and audit actions are logged afterwards.
		checkSession();
		final User user = getUser2();
		final Session session = HibernateUtil.getSession();
		Transaction tran = null;
		try {
			tran = session.beginTransaction();
			@SuppressWarnings("unchecked")
			final List<Object> list = (List<Object>) ObjUtils.objFromXml(xmlData);
			boolean checkSession = false;
			List<AuditLogKeeper.Action> actions = new ArrayList<AuditLogKeeper.Action>(list.size());
			for (final Object e : list) {
				if ((e instanceof User) || (e instanceof Group) || (e instanceof AuthenticatorBase))
					checkSession = true;
				actions.add(deleteEntity(user, session, e));
			}
			if (checkSession && (!hasAdminPermission(session)))
				throw new EndUserMessageException(STRINGS[294], STRINGS[13], new Object[0]);
			tran.commit();
			AuditLogKeeper.logActions(actions);
			final ObjectScanner scannerOut = new ObjectScanner(list, UniqueUuidEntities.picker(true));
			scannerOut.scan();
			return ObjUtils.objToXml(scannerOut.getPickedObjectsState(UniqueUuidEntities.getter()));
		} catch (StaleObjectStateException sose) {
			SafeMethods.rollback(tran);
			EndUserMessageException wrapperException = new EndUserMessageException(
					String.format(STRINGS[293], sose.getEntityName(), sose.getIdentifier()), STRINGS[184],
					new Object[0]);
			logger.warn(STRINGS[409] + wrapperException.toString());
			throw wrapperException;

		} catch (Exception e) {
			SafeMethods.rollback(tran);
			throw handleError(STRINGS[409], e);
		} finally {
			session.close();
		}
	}

	/**
	 * given a list, replace each element with name of a user that matches its loginName, if applicable
	 * @param userNames
	 */
	public String[] resolveNames(String[] userNames) {
		// Makes two passes over the names. First, each name is replaced by the result of one query
		// when that result is not null; then a second query maps each name to a result, or to an
		// empty string. Arrays.asList is backed by the input array, so the first pass also
		// rewrites the caller's array.
		final Session session = HibernateUtil.getSession();
		Transaction tran = null;
		try {
			tran = session.beginTransaction();
			final List<String> list = Arrays.asList(userNames);
			final ListIterator<String> iter = list.listIterator();
			while (iter.hasNext()) { // replace userName with official name
				final String name = (String) session.createSQLQuery(STRINGS[230])
						.setString(STRINGS[525], iter.next()).uniqueResult();
				if (name != null)
					iter.set(name);
			}
			// now retrieve corresponding users (if any)
			String[] r = new String[list.size()];
			for (int i = 0; i < list.size(); ++i) {
				r[i] = (String) session.createSQLQuery(STRINGS[487])
						.setString(STRINGS[525], list.get(i)).uniqueResult();
				// Unmatched names give an empty string, which keeps positions aligned with the
				// input.
				if (r[i] == null)
					r[i] = "";
			}
			tran.commit();
			return r;
		} catch (final Exception e) {
			logger.error(STRINGS[542], e);
			SafeMethods.rollback(tran);
			throw new RuntimeException(e);
		} finally {
			session.close();
		}
	}
	
	/**
	 * import the jobs of a transfer pack whose uuids are in the given map, each with its import mode;
	 * returns an xml-serialized map of failed job uuids to error messages
	 * @param fileType
	 * @param xmlUuidMap mapping of job uuid's and import mode
	 * @param uuidMapJobData
	 * @param content
	 */
	public String importTransferPack(String fileType, String xmlUuidMap, String uuidMapJobData, DataHandler content) {
		// Saves the upload to a temporary file, reads the jobs, keeps those whose uuid is in the
		// mode map, and imports each in its own transaction with its picture, file resources and
		// custom form images. A failing job is rolled back and its message recorded under its
		// uuid, while the others go on. Returns XML of the failure map, which is empty when every
		// job succeeds; the temporary file is deleted at the end.
		User user = getUser2();
		// Requires global job-administrator rights before anything is written.
		requireGlobalJobAdministrator(user);
		try {
			// Temporary file name: baseUrl, a table text, a new uuid, and the file type as
			// extension.
			File tmp = new File(baseUrl + STRINGS[140] + UuidUtil.generateUuid() + "." + fileType);
			try {
			InputStream is = content.getInputStream();
			try {
				FileUtils.toFile(is, tmp);
			} finally {
				SafeMethods.close(is);
			}
			// Map from job uuid to import mode; jobs not listed in it are not imported.
			@SuppressWarnings("unchecked")
			final Map<String, ImportMode> xmlUuidMapObj = (Map<String, ImportMode>)ObjUtils.objFromXml(xmlUuidMap);
			// fails on an unknown import mode name
			ImportMode.valueOf(uuidMapJobData);
			// All jobs of the pack are read, and the mode map then selects which are imported.
			List<Job> jobs = TransferPack.readFromFile(tmp).objects;
			final Map<Job, ImportMode> uuidMap = new HashMap<Job, ImportMode>();
			for (final Job j : jobs) {
				if (xmlUuidMapObj.containsKey(j.getUuid()))
					uuidMap.put(j, xmlUuidMapObj.get(j.getUuid()));
			}
			final Map<String, String> failures = new HashMap<String, String>(); 
			// Uuid of the job being imported, used as the key if it fails.
			String lastJobUuid = "";
			for (final Job j : uuidMap.keySet()) {
				Session session = HibernateUtil.getSession();
				Transaction tran = null;
				try {
					lastJobUuid = j.getUuid();
					tran = session.beginTransaction();
					// importJob applies the job's import mode, and the flush gives the job the id
					// that the picture update below uses.
					final Job j2 = ImportJobUtil.importJob(session, j, uuidMap.get(j), user);
					session.flush();
					// The zip is opened for each job and closed in finally.
					final ZipFile zf = new ZipFile(tmp);
					try {
						// The picture bytes are written with plain JDBC on the session's own
						// connection, so they belong to the same transaction.
						session.doWork(new Work() {
							public void execute(Connection connection) throws SQLException {
								PreparedStatement pstmt = null;
								try {
									pstmt = connection.prepareStatement(STRINGS[422]);
									byte[] rawData = j2.getJobPictureData();
									PreparedStatementUtil.
											setBinaryStream(pstmt, 1, rawData);
									pstmt.setLong(2, j2.getId());
									pstmt.execute();
								} catch (Exception e) {
									// Wrapped in SQLException, the only checked type execute may
									// throw.
									throw new SQLException(e);
								} finally {
									SafeMethods.close(pstmt);
								}
							}
						});
						for (final FileResource fr : j2.getAllFileResources()) {
							ZipEntry je = zf.getEntry(fr.getFilename());
							// Resource files get new uuid names, so the entry name from the pack
							// is used only to find the entry, never as a path.
							final String newName = UuidUtil.generateUuid();
							// locate referenced FileResource (from zip file)
							final File file = new File(workflowEngine.fileResourcesDir(), newName);
							final InputStream fis = zf.getInputStream(je);
							final FileOutputStream fos = new FileOutputStream(file);
							try {
								FileUtils.copyStream(fis, fos);
								fr.setFilename(newName);
								if (logger.isDebugEnabled())
									logger.debug(String.format(STRINGS[528], newName, fr.getId(), fr.getUuid()));
								// The resource entity is saved with its new file name.
								session.saveOrUpdate(fr);
							} finally {
								SafeMethods.close(fis);
								SafeMethods.close(fos);
							}
						}
						// and images for customForms, if any
						for (String fn : CustomFormUtils.getImages(j2, true)) {
							// locate referenced FileResource (from zip file)
							final ZipEntry fze = zf.getEntry(fn);
							// Custom form images keep the names given in the job, so each one must
							// resolve inside the resources directory. A name like ../x.png throws,
							// and that job counts as failed.
							final File file = new File(workflowEngine.fileResourcesDir(), fn);
							checkInsideDir(new File(workflowEngine.fileResourcesDir(), "."), file, fn);
							final InputStream fis = zf.getInputStream(fze);
							final FileOutputStream fos = new FileOutputStream(file);
							try {
								FileUtils.copyStream(fis, fos);
							} finally {
								SafeMethods.close(fis);
								SafeMethods.close(fos);
							}
						}
					} finally {
						SafeMethods.close(zf);
					}
					// Commits after all files for the job are written.
					tran.commit();
					
					// audit log import
					AuditLogKeeper.logAction(new AuditLogKeeper.Action(STRINGS[376], user.getId(), null, j2));
				} catch (final Exception e) {
					SafeMethods.rollback(tran);
					// The failure is stored under the uuid, and the loop goes on.
					failures.put(lastJobUuid, e.getMessage());
					logger.error(STRINGS[347], e);
				} finally {
					SafeMethods.close(session);				
				}
			}
			return ObjUtils.objToXml(failures);
			} finally {
				// The temporary file is removed after all jobs, whether they succeeded or not.
				tmp.delete();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

    // Stores the sent job through persistJob after checking job-administrator rights for its
    // instance, audits it after commit and returns XML of its state.
    public String saveJob(String jobXML)
            throws EndUserMessageException, ScanServerException {
        checkSession();
        User user = getUser2();
        Job newJob = (Job) ObjUtils.objFromXml(jobXML);
        long jobId = newJob.getInstanceId();
        requireJobAdministratorForJob(user, jobId);

        Session hibernateSession = HibernateUtil.getSession();
        Transaction transaction = null;

        try {
            transaction = hibernateSession.beginTransaction();
            Job persistedJob = persistJob(hibernateSession, newJob);
            hibernateSession.getTransaction().commit();
            AuditLogKeeper.logAction(new Action(messages2[526], user.getId(), null, persistedJob));
            ObjectScanner objectScaner = new ObjectScanner(persistedJob, UniqueUuidEntities.picker(true));
            objectScaner.scan();
            String jobRefsStr = ObjUtils.objToXml(objectScaner.getPickedObjectsState(UniqueUuidEntities.getter()));
            return jobRefsStr;
        } catch (Exception e) {
            SafeMethods.rollback(transaction);
            throw handleError(messages2[214], e);
        } finally {
            hibernateSession.close();
        }
    }

    // Shared by saveJob and deleteEntity. It decides whether the job is a copy of an instance,
    // checks names, restores stored training data, merges, removes deleted objects, fixes the
    // instance id and creates the job permission for instances. For copies of the published job,
    // it notifies sessions whose groups gained or lost access. The caller owns the transaction.
    private Job persistJob(Session hibernateSession, Job newJob) throws EndUserMessageException, ScanServerException {
        logger.debug(String.format(
                messages2[389],
                newJob.getId(), newJob.getInstanceId(), newJob.getVersion(), newJob.getName()));

        // a job whose instance id differs from its own id is a copy of another job instance
        boolean copy = newJob.getInstanceId() != 0L &&
                newJob.getInstanceId() != newJob.getId();
        // Set only for a copy that is the published version of its instance.
        boolean updatePublished = false;
        Set permittedGroupsBeforeUpdate = null;

        // Id 42 with instance 42, or with instance 0, is not a copy; id 43 with instance 42 is
        // one.
        if (! copy) {
            boolean visible = !newJob.isDeleted();
            // A visible job that is not a copy must have a unique name; a deleted one skips the
            // check.
            if (visible && !ImportJobUtil.isEntityNameUnique(hibernateSession, newJob)) {
                throw new EndUserMessageException(messages2[57] + newJob.getName() + messages2[220], messages2[548]);
            }
        } else {
            long publishedJobId = BatchManagerDelegate.findBatchIdByQuery(
                    newJob.getInstanceId(), hibernateSession);
            // The copy counts as published when the id found for its instance equals its own; the
            // groups allowed before the update are then recorded.
            if (publishedJobId == newJob.getId()) {
                logger.debug(messages2[75] + publishedJobId + messages2[250]);
                updatePublished = true;
                permittedGroupsBeforeUpdate = StringTable.findGroupsByUserId(newJob.getId(), hibernateSession);
            } else {
                logger.debug(messages2[75] + publishedJobId + messages2[301]);
            }
        }

        // The creator defaults to the current user.
        if (newJob.getCreatedBy() == null) {
            newJob.setCreatedBy(getUser2());
        }

        newJob.setLastModified(new Date());

        try {
            for (ClassificationProject classificationProject : newJob.getAllClassificationProjects()) {
                ClassificationProjectTrainingData td = classificationProject.getTrainingData();
                logger.debug(String.format(
                        messages2[340], classificationProject.getId(),
                        (td == null) ? messages2[319] : td.getId()));

                // A project sent without training data gets its stored training data back before
                // the merge, found by project id.
                if (td == null) {
                    ClassificationProjectTrainingData storedTD = (ClassificationProjectTrainingData) hibernateSession.createSQLQuery(messages2[435])
                            .addEntity(ClassificationProjectTrainingData.class)
                            .setLong(messages2[291], classificationProject.getId())
                            .uniqueResult();
                    logger.debug(String.format(messages2[142], (storedTD == null) ? messages2[319] : storedTD.getId()));

                    if (storedTD != null) {
                        classificationProject.setTrainingData(storedTD);
                    }
                }
            }

            // Merged under the entity name from the table; the managed instance replaces the sent
            // one.
            newJob = (Job) hibernateSession.merge(messages2[305], newJob);
        } catch (StaleObjectStateException e) {
            logger.error(messages2[273], e);
            throw new EndUserMessageException(
                    String.format(messages2[29], newJob.getName(), e.getIdentifier()), messages2[478]);
        }

        newJob.getBatchIndexClass().removeDeletedObjects();
        newJob.getWorkflow().removeDeletedObjectsFormConfiguration();

        // A new job, with instance id 0, becomes its own instance.
        if (newJob.getInstanceId() == 0) {
            newJob.setInstanceId(newJob.getId());
        }

        // Deleted jobs skip the check for references to deleted entities.
        if (!newJob.isDeleted()) {
            BatchManagerUtils.checkGraphForDeletedEntities(newJob, ImportJobUtil.getSharedEntityClasses());
        }

        // Instance jobs get a JobPermission when none with that id exists yet.
        if (newJob.getInstanceId() == newJob.getId()) {
            JobPermission permission = new JobPermission(newJob.getInstanceId());
            if (hibernateSession.get(JobPermission.class, permission.getId()) == null) {
                hibernateSession.save(permission);
            }
        }

        if (copy && updatePublished) {
            // Out of all groups, those permitted to steps with the activity from the table, after
            // the update.
            Set permittedGroupsAfterUpdate = newJob.getGroupsPermittedToWorkflowSteps(
                    messages2[223], BatchManagerDelegate.listDomainEntries(
                    ConfigConst.PersistentDomain.groups, hibernateSession));

            // removedGroups holds every group permitted after the update; addedGroups holds those
            // permitted before but not after. For example, before A and B and after B and C give
            // removedGroups B and C, and addedGroups A.
            Set removedGroups = new HashSet<>(permittedGroupsAfterUpdate);
            Set addedGroups = new HashSet<>(permittedGroupsBeforeUpdate);
            addedGroups.removeAll(permittedGroupsAfterUpdate);

            logger.debug(messages2[546] + removedGroups.size() + messages2[170] + removedGroups);
            logger.debug(messages2[310] + addedGroups.size() + messages2[170] + addedGroups);

            if (!removedGroups.isEmpty()) {
                // Sessions found for the first set get a published notice with true, those for the
                // second set a notice with false.
                List<UserSession> removedGroupsSessions = StringTable.findSessionsByGroups(removedGroups, hibernateSession);
                logger.debug(messages2[154] + removedGroupsSessions.size() + messages2[55]);
                StringTable.addNotificationTargets(
                        hibernateSession,
                        new JobPublishedNotification(newJob.getId(), newJob.getInstanceId(), true),
                        removedGroupsSessions);
            }

            if (!addedGroups.isEmpty()) {
                List<UserSession> addedGroupsSessions = StringTable.findSessionsByGroups(addedGroups, hibernateSession);
                logger.debug(messages2[395] + addedGroupsSessions.size() + messages2[55]);
                StringTable.addNotificationTargets(
                        hibernateSession,
                        new JobPublishedNotification(newJob.getId(), newJob.getInstanceId(), false),
                        addedGroupsSessions);
            }
        }
        return newJob;
    }


    // Loads the job DTO through HibernateUtil.execHbAction with a JobDtoLoader and serializes it.
    public String getJob(long id) throws ScanServerException {
        checkSession();

        try {
            if (logger.isDebugEnabled()) {
                logger.debug(String.format(messages2[438], id));
            }

            return serialize(HibernateUtil.execHbAction(new JobDtoLoader(this, id), false));
        } catch (Exception e) {
            logger.error(String.format(messages2[346], id), e);
            throw new ScanServerException(e);
        }
    }

    // Loads each job by id and checks job-administrator rights for its instance; one failure ends
    // the call. Returns XML of the DTO list.
    public String getJobsByIds(List<Long> ids) throws ScanServerException {
        checkSession();

        User user = getUser2();
        Session hibernateSession = HibernateUtil.openThreadSession();
        Transaction transaction = null;
        try {
            transaction = hibernateSession.beginTransaction();

            List<Job> selectedJobs = new ArrayList<Job>(ids.size());
            for (Long id : ids) {
                Job job = BatchManagerDelegate.loadJob(hibernateSession, id);
                requireJobAdministratorForJob(user, job.getInstanceId());
                selectedJobs.add(job);
            }

            @SuppressWarnings("unchecked")
            List<Job> selectedJobsDto = HbHelpers.toDTO(selectedJobs);
            transaction.commit();
            return ObjUtils.objToXml(selectedJobsDto);
        } catch (Exception e) {
            SafeMethods.rollback(transaction);
            throw handleError(messages2[466], e);
        } finally {
            HibernateUtil.closeThreadSession();
        }
    }

    // With a null name, the query is bound to the id and an empty name; otherwise to the name and
    // id -1. So id 7 with a null name matches on 7, and any id with name X matches on X.
    @SuppressWarnings("unchecked")
    public String getJobByIdOrName(long id, String name)
            throws ScanServerException {
        checkSession();

        Session hibernateSession = HibernateUtil.openThreadSession();
        try {
            hibernateSession.beginTransaction();

            Job job = (Job) hibernateSession.createQuery(messages2[457])
                    .setLong(messages2[103], name == null ? id : -1L)
                    .setString(messages2[205], name == null ? "" : name)
                    .uniqueResult();

            String jobXML = null;
            if (job != null) {
                Job jobDTO = HbHelpers.toDTO(job, HbHelpers.noClassificationProjectFilter);
                jobXML = ObjUtils.objToXml(jobDTO);
            }

            hibernateSession.getTransaction().commit();

            return jobXML;
        } catch (Exception e) {
            logger.error(messages2[493], e);
            SafeMethods.rollback(hibernateSession.getTransaction());
            throw (e instanceof ScanServerException) ? (ScanServerException) e : new ScanServerException(e);
        } finally {
            HibernateUtil.closeThreadSession();
        }
    }

    // Requires global job-administrator rights, deletes one job through deleteJobInSession, and
    // logs its two audit actions after commit.
    public void deleteJob(long id, int version)
            throws EndUserMessageException, ScanServerException {
        checkSession();
        requireGlobalJobAdministrator(getUser2());

        Session hibernateSession = HibernateUtil.getSession();
        Transaction transaction = null;

        try {
            transaction = hibernateSession.beginTransaction();
            List<Action> actions = deleteJobInSession(hibernateSession, id, version);
            transaction.commit();
            AuditLogKeeper.logActions(actions);
        } catch (Exception e) {
            SafeMethods.rollback(transaction);
            throw handleError(messages2[462], e);
        } finally {
            hibernateSession.close();
        }
    }

    // Deletes jobs given as pairs of a Long id and an Integer version in one transaction, so one
    // failure rolls them all back. The audit list reserves room for two actions per job.
    @SuppressWarnings(value = "rawtypes")
    public void deleteJobs(String jobsXml)
            throws EndUserMessageException, ScanServerException {
        checkSession();
        requireGlobalJobAdministrator(getUser2());

        Session hibernateSession = HibernateUtil.getSession();
        Transaction transaction = null;

        try {
            transaction = hibernateSession.beginTransaction();
            List jobRefs = (List) ObjUtils.objFromXml(jobsXml);
            List<Action> actions = new ArrayList<Action>(jobRefs.size() * 2);
            for (Object jobRef : jobRefs) {
                Object[] jobRefArr = (Object[]) jobRef;
                long jobId = (Long) jobRefArr[0];
                int jobVersion = (Integer) jobRefArr[1];
                actions.addAll(deleteJobInSession(hibernateSession, jobId, jobVersion));
            }
            transaction.commit();
            AuditLogKeeper.logActions(actions);
        } catch (Exception e) {
            SafeMethods.rollback(transaction);
            throw handleError(messages2[203], e);
        } finally {
            hibernateSession.close();
        }
    }

    // Marks a job and its batch index class deleted after checks; the caller owns the transaction.
    // The value looked up for the id must equal the id, no recent edit requests may exist, and the
    // version must match. Returns two audit actions.
    public List<Action> deleteJobInSession(Session hibernateSession,
                                                  long jobId, int version)
            throws EndUserMessageException {
        long jobIdFromTableString = BatchManagerDelegate.findBatchIdByNodeId(jobId, hibernateSession);
        if (jobIdFromTableString != jobId) {
            throw new RuntimeException(messages2[591]);
        }

        List editRequests = StringTable.findRecentEditRequests(
                hibernateSession, Job.class.getName(), jobId);
        if (!editRequests.isEmpty()) {
            throw new EndUserMessageException(messages2[100], messages2[531]);
        }
        Job job = (Job) hibernateSession.load(messages2[305], jobId);

        if (job.getVersion() != version) {
            throw new EndUserMessageException(messages2[552], messages2[527]);
        }

        List<Action> jobDeletedLogMessages = new ArrayList<Action>(2);
        User user = getUser2();

        // The published copy is cleaned up and its sessions notified before the job is flagged.
        cleanupPublishedJob(hibernateSession, jobIdFromTableString);

        jobDeletedLogMessages.add(new Action(
                messages2[2], user.getId(), null, job.getName(), jobId));
        job.setDeleted(true);
        job.getBatchIndexClass().setDeleted(true);
        jobDeletedLogMessages.add(new Action(
                messages2[181], user.getId(), null, job.getName(), jobId));
        return jobDeletedLogMessages;
    }

    // Renames a job after checks on rights, version and the deleted flag, and refuses names of
    // existing shared entities; the commit stores the new name. Returns XML of the job's state.
    public String renameJob(long jobId, int version, String newName)
            throws EndUserMessageException, ScanServerException {
        checkSession();
        User user = getUser2();

        Session hibernateSession = HibernateUtil.getSession();
        Transaction transaction = null;
        try {
            transaction = hibernateSession.beginTransaction();
            Job job = (Job) hibernateSession.load(messages2[305], jobId);
            requireJobAdministratorForJob(user, job.getInstanceId());

            if (job.getVersion() != version) {
                throw new EndUserMessageException(messages2[429], messages2[410]);
            }

            if (job.isDeleted()) {
                throw new EndUserMessageException(messages2[226], messages2[99]);
            }

            String oldName = job.getName();
            job.setName(newName);
            // The name is set before the check; if the check throws, the rollback discards the
            // change.
            if (ImportJobUtil.sharedEntityNameExists(hibernateSession, job)) {
                throw new EndUserMessageException(messages2[109], messages2[548]);
            }

            transaction.commit();
            AuditLogKeeper.logAction(new Action(messages2[405], user.getId(), null, jobId, oldName, newName));
            ObjectScanner objectScanner = new ObjectScanner(job, UniqueUuidEntities.picker(true));
            objectScanner.scan();
            String jobRefsStr = ObjUtils.objToXml(objectScanner.getPickedObjectsState(UniqueUuidEntities.getter()));
            return jobRefsStr;
        } catch (Exception e) {
            SafeMethods.rollback(transaction);
            throw handleError(
                    String.format(messages2[183], jobId, version, newName), e);
        } finally {
            hibernateSession.close();
        }
    }


    // Publishes an edit version of a job. It checks rights, that the job is an instance, its
    // version and the publishing rules, then runs the table update for the job id, copies the job
    // for publishing, merges the shared entities it refers to, saves the copy as published,
    // updates the job info and notifies sessions. Returns XML of the publish time and the new id.
    @SuppressWarnings(value = "rawtypes")
    public String publishJob(long jobId, int version)
            throws EndUserMessageException, ScanServerException {
        checkSession();
        User user = getUser2();

        Session hibernateSession = HibernateUtil.getSession();
        Transaction transaction = null;
        try {
            transaction = hibernateSession.beginTransaction();

            if (logger.isDebugEnabled()) {
                logger.debug(String.format(messages2[67], jobId, version));
            }

            Job jobEditVersion = BatchManagerDelegate.loadJob(hibernateSession, jobId);

            requireJobAdministratorForJob(user, jobEditVersion.getInstanceId());

            // Only an instance, whose id equals its instance id, can be published.
            if (jobEditVersion.getId() != jobEditVersion.getInstanceId()) {
                throw new RuntimeException(
                        messages2[375] + jobEditVersion.getId() + ")");
            }

            if (jobEditVersion.getVersion() != version) {
                throw new EndUserMessageException(messages2[167], messages2[50]);
            }

            @SuppressWarnings(value = "unchecked")
            Job jobEditVersionDTO = HbHelpers.toDTO(jobEditVersion);

            List<TrMessage> jobPublisherCheckErrors = JobPublishChecks.checkForErrors(jobEditVersionDTO);

            // All rule violations go back together in one end-user exception.
            if (!jobPublisherCheckErrors.isEmpty()) {
                throw new EndUserMessageException(null, jobPublisherCheckErrors);
            }

            // The same update that cleanupPublishedJob runs, keyed by the job id.
            hibernateSession.createQuery(messages2[217]).setLong(
                    messages2[97], jobId).executeUpdate();

            Job newSharedEntity = HbHelpers.copyJobForPublishing(jobEditVersionDTO, JobPublishEntities.jobPublisher());

            ObjectScanner objectScanner = new ObjectScanner(newSharedEntity, new SharedEntityToPublishPicker(this));
            objectScanner.scan();

            // Shared entities found in the copy are merged in the order sortSharedEntities gives.
            // Before each merge, references to objects already merged are replaced by their merged
            // instances.
            List<Object> objectsToMerge = new ArrayList<Object>(objectScanner.getPickedObjects());
            ImportJobUtil.sortSharedEntities(objectsToMerge);
            List<Object> replacements = new ArrayList<Object>();
            for (ListIterator<Object> iterator = objectsToMerge.listIterator(); iterator.hasNext();) {
                Object objectToMerge = iterator.next();
                ObjectScanner.replaceUuidEntityEqualObjects(objectToMerge, replacements);
                replacements.add(hibernateSession.merge(objectToMerge));
            }
            // Finally, the copy's own references are pointed at the merged instances.
            ObjectScanner.replaceUuidEntityEqualObjects(newSharedEntity, replacements);
            newSharedEntity.setCreatedBy(jobEditVersionDTO.getCreatedBy());
            newSharedEntity.setReleaseInstance(jobEditVersionDTO.getReleaseInstance());
            newSharedEntity.setInstanceId(jobEditVersionDTO.getInstanceId());
            newSharedEntity.setPublished(true);
            // Publish time and modification time share one timestamp.
            java.util.Date now = new java.util.Date();
            newSharedEntity.setLastPublished(now);
            newSharedEntity.setLastModified(now);

            hibernateSession.save(messages2[305], newSharedEntity);

            // The job info row is loaded by instance id and given the same flag and times.
            JobInfo jobInfo = (JobInfo) hibernateSession.load(messages2[276], newSharedEntity.getInstanceId());

            jobInfo.setPublished(true);
            jobInfo.setLastPublished(newSharedEntity.getLastPublished());
            jobInfo.setLastModified(newSharedEntity.getLastModified());

            List<UserSession> sessions = StringTable.findSessionsByUserId(Long.valueOf(jobEditVersionDTO.getId()), hibernateSession);
            logger.debug(messages2[95] + sessions.size() + messages2[11]);
            StringTable.addNotificationTargets(hibernateSession,
                    new JobPublishedNotification(newSharedEntity.getId(), newSharedEntity.getInstanceId(), true),
                    sessions);

            transaction.commit();

            if (logger.isDebugEnabled()) {
                logger.debug(String.format(
                        messages2[549],
                        newSharedEntity.getInstanceId(), newSharedEntity.getId()));
            }

            AuditLogKeeper.logAction(new Action(
                    messages2[238], user.getId(), null,
                    newSharedEntity.getName(), newSharedEntity.getId(), jobId));
            // Array holding the last publish time and the new job id.
            return ObjUtils.objToXml(new Object[] {newSharedEntity.getLastPublished(), newSharedEntity.getId()});
        } catch (Exception e) {
            SafeMethods.rollback(transaction);
            throw handleError(
                    String.format(messages2[583], jobId, version), e);
        } finally {
            hibernateSession.close();
        }
    }

    // Looks up the published id for the instance, runs the table update and, when a published id
    // was found, notifies its sessions with a false flag.
    @SuppressWarnings(value = "rawtypes")
    private void cleanupPublishedJob(Session hibernateSession, long jobIdFromTableString) {
        // The lookup runs before the update statement.
        long publishedJobId = BatchManagerDelegate.findBatchIdByQuery(jobIdFromTableString, hibernateSession);

        hibernateSession.createQuery(messages2[217]).setLong(
                messages2[97], jobIdFromTableString).executeUpdate();

        if (publishedJobId > 0) {
            List<UserSession> sessions = StringTable.findSessionsByUserId(Long.valueOf(publishedJobId), hibernateSession);
            logger.debug(messages2[95] + sessions.size() + messages2[265]);
            StringTable.addNotificationTargets(hibernateSession,
                    new JobPublishedNotification(publishedJobId, jobIdFromTableString, false),
                    sessions);
        }
    }


    // Removes the published copy of an instance job after rights and version checks; the audit is
    // logged after commit.
    @SuppressWarnings(value = "rawtypes")
    public void unpublishJob(long jobId, int version)
            throws ScanServerException, EndUserMessageException {
        checkSession();
        User user = getUser2();

        Session hibernateS = HibernateUtil.getSession();
        Transaction transaction = null;

        try {
            transaction = hibernateS.beginTransaction();
            long jobIdFromTableString = BatchManagerDelegate.findBatchIdByNodeId(jobId, hibernateS);
            // Rights are checked against the looked-up value, and the equality check follows.
            requireJobAdministratorForJob(user, jobIdFromTableString);

            if (jobIdFromTableString != jobId) {
                throw new RuntimeException(messages2[484]);
            }
            Job job = (Job) hibernateS.load(messages2[305], jobId);

            if (job.getVersion() != version) {
                throw new EndUserMessageException(messages2[26], messages2[164]);
            }

            cleanupPublishedJob(hibernateS, jobIdFromTableString);

            transaction.commit();

            AuditLogKeeper.logAction(new Action(messages2[2], user.getId(), null, job.getName(), jobId));
        } catch (Exception e) {
            SafeMethods.rollback(transaction);
            throw handleError(String.format(messages2[470], jobId, version), e);
        } finally {
            hibernateS.close();
        }
    }


    // Runs UserJobsSerializer with the data type through execHbAction.
    public String getDataByType(final int dataType) throws ScanServerException {
        checkSession();
        return HibernateUtil.execHbAction(new UserJobsSerializer(this, dataType), false);
    }


    @SuppressWarnings(value = "rawtypes")
    public DataHandler exportJobs(int withClassificationProjects)
            throws ScanServerException {
        checkSession();
        List jobs;

        Session hibernateSession = HibernateUtil.openThreadSession();
        try {
            hibernateSession.beginTransaction();
            auxLogger.debug(String.format(messages2[162], withClassificationProjects == 0 ? messages2[399] : messages2[207]));
            List jobsDB = BatchManagerDelegate.loadJobs(hibernateSession, getUser2(), withClassificationProjects);
            auxLogger.debug(String.format(messages2[547], jobsDB.size()));
            auxLogger.debug(messages2[21]);

            jobs = HbHelpers.toDTO(jobsDB,
                    (withClassificationProjects == 0) ? HbHelpers.noTrainingDataFilter : HbHelpers.noClassificationProjectFilter);
            auxLogger.debug(messages2[261]);
            hibernateSession.getTransaction().commit();
        } catch (Exception e) {
            logger.error(messages2[575], e);
            hibernateSession.getTransaction().rollback();
            throw new ScanServerException(e);
        } finally {
            HibernateUtil.closeThreadSession();
            hibernateSession = null;
        }
        try {
            auxLogger.debug(messages2[459]);
            DataHandler dh = this.toDataHandler(jobs, messages2[448], null);
            auxLogger.debug(messages2[426]);
            return dh;
        } catch (IOException e) {
            logger.error(messages2[307], e);
            throw new ScanServerException(e);
        }
    }

    public String getJobMapXml(long id) throws ScanServerException {
        checkSession();
        requireJobAdministratorForJob(getUser2(), id);

        Session hibernateSession = HibernateUtil.openThreadSession();
        Transaction transaction = null;

        try {
            transaction = hibernateSession.beginTransaction();
            auxLogger.debug(messages2[584] + id);

            Map countMap = BatchManagerDelegate.countBatchesPerJob(hibernateSession, id);

            logger.debug(String.format(messages2[577], countMap.size(), id));

            @SuppressWarnings("unchecked")
            Map outMap = HbHelpers.toDTO(countMap, HbHelpers.noClassificationProjectFilter);

            auxLogger.debug(messages2[261]);
            transaction.commit();

            return ObjUtils.objToXml(outMap);
        } catch (Exception e) {
            SafeMethods.rollback(transaction);
            throw handleError(messages2[191] + id + messages2[344], e);
        } finally {
            HibernateUtil.closeThreadSession();
        }
    }

    public String isSimpleJsonSerialization() throws ScanServerException {
        checkSession();
        requireJobAdministrator(getUser2());
        return HibernateUtil.execHbAction(new QueryResultXmlLoader(this), false);
    }


    public void updateJobs(String jobsWithLinkedFlowId) throws ScanServerException {
        checkSession();

        User user = getUser2();
        requireJobAdministrator(user);
        List<Object[]> jobs = (List<Object[]>) ObjUtils.objFromXml(jobsWithLinkedFlowId);

        List<Action> actions = new ArrayList<Action>(jobs.size());

        HibernateUtil.execHbAction(new ReleaseInstancesUpdate(this, jobs, actions, user), false);

        AuditLogKeeper.logActions(actions);
    }

    public void removeJobs(String xmlJobNameAndIds)
            throws ScanServerException {
        checkSession();
        User user = getUser2();
        requireJobAdministrator(user);

        List<Object[]> jobs = (List<Object[]>) ObjUtils.objFromXml(xmlJobNameAndIds);

        List<Action> actions = new ArrayList<Action>(jobs.size());

        HibernateUtil.execHbAction(new JobsRemoval(this, jobs, actions, user), false);

        AuditLogKeeper.logActions(actions);
    }

    public String listJobs(boolean exportNames) throws ScanServerException {
        checkSession();
        User user = getUser2();
        requireJobAdministrator(getUser2());
        List<JobInfo> result = HibernateUtil.execHbAction(new JobInfosLoader(this, user, exportNames));
        return ObjUtils.objToXml(result);
    }

    public String[] runQueryForJob(
            long id,
            String sql,
            String driverClassNameOverride,
            String urlOverride) throws ScanServerException {
        checkSession();

        try {
            return executeQueries(
                    BatchManagerDelegate.getDataSourceDefById(id),
                    sql,
                    driverClassNameOverride,
                    urlOverride);
        } catch (Exception e) {
            logger.error(messages2[151] + e, e);
            throw new ScanServerException(e);
        }
    }

    public String[] runQueryForDataSource(
            String user,
            String sql,
            String driverClassNameOverride,
            String urlOverride) throws ScanServerException {
        checkSession();

        try {
            return executeQueries(BatchManagerDelegate.getDataSourceDef(user), sql, driverClassNameOverride, urlOverride);
        } catch (Exception e) {
            logger.error(messages2[156] + e, e);
            throw new ScanServerException(e);
        }
    }

    private String[] executeQueries(DataSourceDef dataSourceDef, String sql, String driverClassNameOverride, String urlOverride) throws SQLException {
        Connection connection = null;
        try {
            connection = ConnectionManager.getConnection(dataSourceDef);
            Map<String, Object> paramValues = (Map<String, Object>) ObjUtils.objFromXml(driverClassNameOverride);

            Map<String, Integer> paramTypes = null;
            if (urlOverride != null) {
                paramTypes = (Map<String, Integer>) ObjUtils.objFromXml(urlOverride);
            }
            List<List> resultArr =
                    SrvDbUtils.execQueries(
                            connection,
                            sql, paramValues, paramTypes);

            String [] output = new String[resultArr.size()];
            for (int i = 0; i < resultArr.size(); i++) {
                output[i] = DbUtils.encodeString(resultArr.get(i));
            }
            return output;
        } finally {
            if (connection != null) {
                try { connection.close(); } catch (Exception ignore) {}
            }
        }
    }

    public String[] getQueryColumnLabels(long id, String sql)
            throws ScanServerException {
        checkSession();

        Connection connection = null;
        try {
            connection =
                    ConnectionManager.getConnection(
                            BatchManagerDelegate.getDataSourceDefById(id));

            List<String> labels = SrvDbUtils.getQueryColumnLabels(connection, sql);
            String[] labelArr = new String[labels.size()];
            labels.toArray(labelArr);
            return labelArr;
        } catch (Exception e) {
            logger.error(messages2[215] + e);
            throw new ScanServerException(e);
        } finally {
            if (connection != null) {
                try { connection.close(); } catch (Exception ignore) {}
            }
        }
    }

	public static final boolean DEBUG_MODE = false;

	private String stackTraceToString(Exception e) {
		StringWriter sWriter = new StringWriter();
		PrintWriter pWriter = new PrintWriter(sWriter);
		try {
			e.printStackTrace(pWriter);
			pWriter.flush();
			return messages2[150] + sWriter.toString();
		} finally {
			try {
				pWriter.close();
				sWriter.close();
			} catch (Exception e2) {

			}
		}
	}

	/**
	 * Tests an arbitrary JDBC connection string.
	 * 
	 * @throws ScanServerException
	 * 
	 */
	public void testJdbcConnection(String jdbcUrl, String username, String password) throws ScanServerException {
		checkSession();
		User user = getUser2();
		requireJobAdministrator(user);
		try {
			ConnectionManager.loadJdbcDriver(jdbcUrl);
			DriverManager.getConnection(jdbcUrl, username, password).close();
		} catch (Exception e) {
			logger.error(String.format(messages2[486], jdbcUrl), e);
			throw new ScanServerException(e);
		}

	}

	public void checkConnection(long dataSourceId) throws ScanServerException {
		checkSession();
		User user = getUser2();
		requireJobAdministrator(user);
		Connection con = null;
		try {
			con = ConnectionManager.getConnection(BatchManagerDelegate.getDataSourceDefById(dataSourceId));
		} catch (Exception e) {
			throw new ScanServerException(e);
		} finally {
			try {
				if (con != null) {
					con.close();
				}
			} catch (Exception e2) {
			}
		}
	}

	public String getDatabaseProductName2(long dataSourceId) throws ScanServerException {
		checkSession();
		Connection con = null;
		try {
			con = ConnectionManager.getConnection(BatchManagerDelegate.getDataSourceDefById(dataSourceId));
			return con.getMetaData().getDatabaseProductName();
		} catch (Exception e) {
			logger.error(messages2[422], e);
			e.printStackTrace();
			throw new ScanServerException(e);
		} finally {
			try {
				if (con != null) {
					con.close();
				}
			} catch (Exception e2) {
			}
		}
	}

	public String[] getDatabaseColumns(long dataSourceId) throws ScanServerException {
		checkSession();
		Connection con = null;
		ResultSet rs = null;
		try {
			con = ConnectionManager.getConnection(BatchManagerDelegate.getDataSourceDefById(dataSourceId));
			try {
				rs = con.getMetaData().getColumns(null, null, null, null);
				List<String> results = new ArrayList<String>();
				while (rs.next()) {
					String tabCat = rs.getString(messages2[180]);
					String columnName = rs.getString(messages2[126]);
					if (tabCat != null) {
						columnName = tabCat + "." + columnName;
					}
					String res = DbUtils.encodeString(columnName, rs.getString(messages2[62]));
					results.add(res);
				}
				String[] resultsArray = new String[results.size()];
				results.toArray(resultsArray);
				return resultsArray;
			} catch (Exception e) {
				// metadata failures are reported back as the stack trace text
				return new String[] { stackTraceToString(e) };
			}
		} catch (Exception e) {
			logger.error(messages2[163] + e);
			throw new ScanServerException(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e2) {
			}
			try {
				if (con != null) {
					con.close();
				}
			} catch (Exception e2) {
			}
		}
	}

	public String getTablesSerialized(long dataSourceId) throws ScanServerException {
		checkSession();
		Connection con = null;
		try {
			con = ConnectionManager.getConnection(BatchManagerDelegate.getDataSourceDefById(dataSourceId));
			return ObjUtils.objToSer(DbUtils.getTables(con));
		} catch (Exception e) {
			logger.error(messages2[328] + e, e);
			throw new ScanServerException(e);
		} finally {
			DbUtils.closeSafe(con);
		}

	}
	
	

	public String getProceduresSerialized(long dataSourceId) throws ScanServerException {
		checkSession();
		Connection con = null;
		try {
			con = ConnectionManager.getConnection(BatchManagerDelegate.getDataSourceDefById(dataSourceId));
			return ObjUtils.objToSer(DbUtils.getProcedures(con));
		} catch (Exception e) {
			logger.error(messages2[23] + e, e);
			throw new ScanServerException(e);
		} finally {
			DbUtils.closeSafe(con);
		}

	}
	
	public String getColumnsXml(long dataSourceId, String catalog, String schema, String tableName)
			throws ScanServerException {
		checkSession();
		Connection con = null;
		try {
			con = ConnectionManager.getConnection(BatchManagerDelegate.getDataSourceDefById(dataSourceId));
			return ObjUtils.objToXml(DbUtils.getColumns(con,catalog, schema, tableName));
		} catch (Exception e) {
			logger.error(messages2[54], e);
			throw new ScanServerException(messages2[54], e);
		} finally {
			SafeMethods.close(con);
		}
	}

	public String getProcedureArgumentsXml(long dataSourceId, String catalog, String schema,
			String procedureName) throws ScanServerException {
		checkSession();
		Connection con = null;
		try {
			con = ConnectionManager.getConnection(BatchManagerDelegate.getDataSourceDefById(dataSourceId));
			return ObjUtils.objToXml(DbUtils.getProcedureArguments(con,catalog, schema, procedureName));
		} catch (Exception e) {
			logger.error(messages2[283], e);
			throw new ScanServerException(messages2[283], e);
		} finally {
			SafeMethods.close(con);
		}
	}

	public String[] getTableNames(long dataSourceId, String tableCat, String tableSchem) throws ScanServerException {
		checkSession();
		Connection con = null;
		try {
			con = ConnectionManager.getConnection(BatchManagerDelegate.getDataSourceDefById(dataSourceId));
			List<String> tableNames = DbUtils.getTables(con, tableCat, tableSchem);
			String[] result = new String[tableNames.size()];
			tableNames.toArray(result);
			return result;
		} catch (Exception e) {
			logger.error(messages2[177], e);
			throw new ScanServerException(e);
		} finally {
			DbUtils.closeSafe(con);
		}
	}

	public String getSchemasXml(long dataSourceId) throws ScanServerException {
		checkSession();
		Connection con = null;
		try {
			con = ConnectionManager.getConnection(BatchManagerDelegate.getDataSourceDefById(dataSourceId));
			return ObjUtils.objToXml(DbUtils.getSchemas(con));
		} catch (Exception e) {
			logger.error(messages2[206], e);
			throw new ScanServerException(e);
		} finally {
			DbUtils.closeSafe(con);
		}
	}

	public String getFullyQualifiedTableName(long dataSourceId, String catalog, String schemaName, String tableName)
			throws ScanServerException {
		checkSession();
		Connection con = null;
		try {
			con = ConnectionManager.getConnection(BatchManagerDelegate.getDataSourceDefById(dataSourceId));
			return DbUtils.getFullyQualifiedTableName(con, catalog, schemaName, tableName);
		} catch (Exception e) {
			logger.error(messages2[374], e);
			throw new ScanServerException(e);
		} finally {
			DbUtils.closeSafe(con);
		}
	}

	/**
	 * 
	 * @param dataSourceId
	 * @param qualifiedTableName
	 *            - fully qualified table name
	 * @return
	 * @throws ScanServerException
	 */
	public String getTableDefinitionXml(long dataSourceId, String qualifiedTableName) throws ScanServerException {
		checkSession();
		Connection con = null;
		try {
			con = ConnectionManager.getConnection(BatchManagerDelegate.getDataSourceDefById(dataSourceId));
			return ObjUtils.objToXml(DbUtils.getTableDefFromQualifiedTableName(con, qualifiedTableName,true));
		} catch (Exception e) {
			logger.error(messages2[414], e);
			throw new ScanServerException(e);
		} finally {
			DbUtils.closeSafe(con);
		}

	}

	public String getJobList() throws ScanServerException {
		checkSession();
		User user = getUser2();
		if (!user.isJobAdministrator() && !user.canCreateAnnouncement(true,true)	) {
			throw new SecurityException(messages2[87]);
		}
		Session s = HibernateUtil.getSession();
		Transaction tx = null;
		try {
			tx = s.beginTransaction();
			List jobs = s.createQuery(messages2[330]).setString(messages2[499], messages2[280])
					.list();
			tx.commit();
			return ObjUtils.objToXml(HbHelpers.toDTO(jobs));
		} catch (HibernateException he) {
			logger.error(messages2[182], he);
			if (tx != null) {
				tx.rollback();
			}
			throw he;
		} finally {
			s.close();
		}
	}

	public DataHandler exportConfiguration() throws ScanServerException {
		checkSession();
		requireUserAdministrator(getUser2());
		// load data
		Session s = HibernateUtil.getSession();
		Object[] objects = null;
		List authenticatorList = null, userList = null, permissionList = null, jobList, groupList, matchers,
				jobInstances;
		try {
			s.beginTransaction();
			List allAuthenticatorList = s.createQuery(messages2[366]).list();
			authenticatorList = new ArrayList(allAuthenticatorList.size());
			authenticatorList.addAll(allAuthenticatorList);
			// select users
			Set ldapUsersIds = new HashSet(authenticatorList.size());
			for (Iterator i = authenticatorList.iterator(); i.hasNext();) {
				AuthenticatorBase auth = (AuthenticatorBase) i.next();
				AuthUtils.removeDeletedGroups(auth.getUserGroups());
				if (!(auth.isCreateUsers() && auth.isRefreshGroups())) {
					ldapUsersIds.add(auth.getIdentifier());
				}

			}
			userList = s.createQuery(messages2[78]).setParameterList(messages2[348], ldapUsersIds, Hibernate.STRING)
					.list();
			jobList = s.createQuery(messages2[330]).setString(messages2[499],
					messages2[280]).list();
			permissionList = s.createQuery(messages2[506]).list();
			groupList = s.createQuery(messages2[7]).list();
			// remove deleted groups from matchers
			matchers = s.createQuery(messages2[326]).list();
			for (Iterator i = matchers.iterator(); i.hasNext();) {
				WindowsAuthMatcher matcher = (WindowsAuthMatcher) i.next();
				AuthUtils.removeDeletedGroups(matcher.getUserGroups());

			}
			jobInstances = s.createQuery(messages2[77]).list();
			objects = HbHelpers.toDTO(new Object[] { permissionList, jobList, userList, groupList, matchers,
					authenticatorList, jobInstances });
			permissionList = (List) objects[0];
			jobList = (List) objects[1];
			userList = (List) objects[2];
			groupList = (List) objects[3];
			matchers = (List) objects[4];
			authenticatorList = (List) objects[5];
			jobInstances = (List) objects[6];
			s.getTransaction().commit();
		} catch (Exception e) {
			logger.error(messages2[381], e);
			SafeMethods.rollback(s.getTransaction());
			throw e instanceof ScanServerException ? ((ScanServerException) e) : new ScanServerException(e);
		} finally {
			SafeMethods.close(s);
			s = null;
		}
		// wipe out any passwords
		for (Iterator it = userList.iterator(); it.hasNext();) {
			((User) it.next()).setPassword("");
		}
		// set display names of job permissions that have no description
		int mapSize = (int) ((double) jobInstances.size() / 0.75) + 1;
		Map jobMap = new HashMap(mapSize);
		for (JobInfo ji : (List<JobInfo>) jobInstances) {
			jobMap.put(ji.getInstanceId(), ji);
		}
		for (Permission perm : (List<Permission>) permissionList) {
			if (perm instanceof JobPermission) {
				JobPermission jobPerm = (JobPermission) perm;
				if (jobPerm.getDescription() == null) {
					JobInfo ji = (JobInfo) jobMap.get(jobPerm.getObjectId());
					if (ji != null) {
						jobPerm.setDisplayString(ji.getName());
						jobPerm.setObjectDeleted(ji.isDeleted());
					} else {
						throw new ScanServerException(
								messages2[554] + jobPerm.getObjectId() + messages2[540]);
					}
				}
			}
		}
		TempStorage tempStorage = new TempStorage(102400);
		TempStorage.OutputStream out = tempStorage.getOutputStream();
		try {
			ObjUtils.objToXml(new Object[] { authenticatorList, jobList, userList, groupList, matchers, permissionList },
					out);
		} catch (IOException ioe) {
			logger.error(messages2[440], ioe);
			throw new ScanServerException(ioe);
		} finally {
			SafeMethods.close(out);
		}
		return new DataHandler(tempStorage.getDataSource());
	}

	public String getActiveSessions() throws ScanServerException {
		checkSession();
		requireUserAdministrator(getUser2());
		// load data
		Session s = HibernateUtil.openThreadSession();
		List userSessionList;
		List offlineSessionList;
		try {
			s.beginTransaction();
			userSessionList = StringTable.findAllSessions(true);
			offlineSessionList = OfflineSessionDelegate.getActiveOfflineSessions(offlineSessionActiveHours);
			List infoList = new ArrayList(userSessionList.size() + offlineSessionList.size());
			// map user sessions by id to match them with offline sessions
			int mapSize = (int) ((double) userSessionList.size() / 0.75) + 1;
			Map<Long, UserSessionInfo> sessionMap = new HashMap(mapSize);
			for (Iterator<UserSession> it = userSessionList.iterator(); it.hasNext();) {
				UserSession us = it.next();
				UserSessionInfo usi = us.createUserSessionInfo();
				infoList.add(usi);
				sessionMap.put(us.getId(), usi);
			}
			for (Iterator<OfflineSession> it = offlineSessionList.iterator(); it.hasNext();) {
				OfflineSession usi = it.next();
				UserSessionInfo usiMatch = sessionMap.get(usi.getUserSessionId());
				if (usiMatch == null) {
					infoList.add(usi.getUserSessionInfo());
				} else {
					usiMatch.setOfflineToken(usi.getToken());
				}
			}
			infoList = HbHelpers.toDTOs(infoList);
			s.getTransaction().commit();
			return ObjUtils.objToSer(infoList);
		} catch (HibernateException he) {
			logger.error(messages2[337], he);
			SafeMethods.rollback(s);
			throw he;
		} finally {
			HibernateUtil.closeThreadSession();
		}
	}

	/**
	 * Returns the named license entries as XML
	 * 
	 * @return
	 * @throws ScanServerException
	 */
	public String getLicenseEntries() throws ScanServerException {
		checkSession();
		User user = getUser2();
		requireUserAdministrator(user);
		Session s = HibernateUtil.openThreadSession();
		try {
			s.beginTransaction();
			Collection<NamedLicenseEntry> res = NamedLicensingDelegate.getEntrySet(messages2[536]).getEntries();
			res = loadEntryCopiesWithUsers(res, s);
			s.getTransaction().rollback();
			return ObjUtils.objToXml(res);
		} catch (Exception e) {
			SafeMethods.rollback(s.getTransaction());
			logger.error(messages2[237], e);
			throw e instanceof ScanServerException ? ((ScanServerException) e) : new ScanServerException(e);
		} finally {
			HibernateUtil.closeThreadSession();
		}
	}

	public String removeLicenseEntries(String[] licenseNames, boolean force) throws ScanServerException {
		checkSession();
		User user = getUser2();
		requireUserAdministrator(user);
		Session s = HibernateUtil.openThreadSession();
		List actions;
		List<NamedLicenseEntry> entries;
		try {
			s.beginTransaction();
			NamedLicenseEntrySet set = NamedLicensingDelegate.getEntrySet(messages2[536]);
			actions = new ArrayList(licenseNames.length);
			for (int i = 0; i < licenseNames.length; i++) {
				NamedLicenseEntry entry = set.getEntry(licenseNames[i]);
				set.removeEntry(licenseNames[i], force);
				if (entry != null) {
					AuditLogKeeper.Action action = new AuditLogKeeper.Action(messages2[561], user.getId(),
							null, set.getDomain(), entry.getName(), new Date(entry.getCreatedAt()),
							entry.getLastUserId(), force);
					actions.add(action);
				}
			}
			// send back updated list
			entries = loadEntryCopiesWithUsers(set.getEntries(), s);
			s.getTransaction().commit();
		} catch (Exception e) {
			SafeMethods.rollback(s.getTransaction());
			logger.error(messages2[522], e);
			throw e instanceof ScanServerException ? ((ScanServerException) e) : new ScanServerException(e);
		} finally {
			HibernateUtil.closeThreadSession();
		}
		AuditLogKeeper.logActions(actions);
		return ObjUtils.objToXml(entries);

	}

	public void removeAllLicenseEntries(boolean force) throws ScanServerException {
		checkSession();
		User user = getUser2();
		requireUserAdministrator(user);
		Session s = HibernateUtil.openThreadSession();
		AuditLogKeeper.Action action;
		try {
			s.beginTransaction();
			NamedLicenseEntrySet set = NamedLicensingDelegate.getEntrySet(messages2[536]);
			action = new AuditLogKeeper.Action(messages2[394], user.getId(),
					null, set.getDomain(), set.getEntries().size());
			set.removeAllEntries(force);
			s.getTransaction().commit();
		} catch (Exception e) {
			SafeMethods.rollback(s.getTransaction());
			logger.error(messages2[378], e);
			throw e instanceof ScanServerException ? ((ScanServerException) e) : new ScanServerException(e);
		} finally {
			HibernateUtil.closeThreadSession();
		}
		AuditLogKeeper.logAction(action);

	}

	private List<NamedLicenseEntry> loadEntryCopiesWithUsers(Collection<NamedLicenseEntry> res, Session s) {
		List<Long> userIds = new ArrayList<Long>(res.size());
		for (NamedLicenseEntry nle : res) {
			if (nle.getLastUserId() != 0) {
				userIds.add(nle.getLastUserId());
			}
		}
		List<User> users = Collections.EMPTY_LIST;
		if (!userIds.isEmpty()) {
			users = HbHelpers.toDTOs(s.createCriteria(User.class)
					.add(Restrictions.in(messages2[545], userIds))
					.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY).list());
		}
		Map<Long, User> usersMap = new HashMap<Long, User>((int) ((double) users.size() / 0.75) + 1);
		for (User u : users) {
			usersMap.put(u.getId(), u);
		}
		List<NamedLicenseEntry> res2 = new ArrayList<NamedLicenseEntry>(res.size());
		for (NamedLicenseEntry nle : res) {
			NamedLicenseEntry copy = nle.getCopy();
			User lastUser = usersMap.get(nle.getLastUserId());
			if (lastUser != null) {
				copy.setLastUser(lastUser);
			}
			res2.add(copy);
		}
		return res2;
	}

	public String getBannedLicenseEntries() throws ScanServerException {
		checkSession();
		User user = getUser2();
		requireUserAdministrator(user);
		Session s = HibernateUtil.openThreadSession();
		try {
			s.beginTransaction();
			Collection<NamedLicenseEntry> res = NamedLicensingDelegate.getEntrySet(messages2[536]).getBannedEntries();
			res = loadEntryCopiesWithUsers(res, s);
			s.getTransaction().rollback();
			return ObjUtils.objToXml(res);
		} catch (Exception e) {
			SafeMethods.rollback(s.getTransaction());
			logger.error(messages2[406], e);
			throw e instanceof ScanServerException ? ((ScanServerException) e) : new ScanServerException(e);
		} finally {
			HibernateUtil.closeThreadSession();
		}
	}

	public String removeBannedLicenseEntries(String[] licenseNames) throws ScanServerException {
		checkSession();
		User user = getUser2();
		requireUserAdministrator(user);
		Session s = HibernateUtil.openThreadSession();
		List actions;
		List<NamedLicenseEntry> entries;
		try {
			s.beginTransaction();
			NamedLicenseEntrySet set = NamedLicensingDelegate.getEntrySet(messages2[536]);
			actions = new ArrayList(licenseNames.length);
			for (int i = 0; i < licenseNames.length; i++) {
				NamedLicenseEntry entry = set.getBannedEntry(licenseNames[i]);
				set.removeFromBanned(licenseNames[i]);
				if (entry != null) {
					AuditLogKeeper.Action action = new AuditLogKeeper.Action(messages2[363], user.getId(),
							null, set.getDomain(), entry.getName(), new Date(entry.getCreatedAt()),
							entry.getLastUserId());
					actions.add(action);
				}
			}
			// send back updated list
			entries = loadEntryCopiesWithUsers(set.getBannedEntries(), s);
			s.getTransaction().commit();
		} catch (Exception e) {
			SafeMethods.rollback(s.getTransaction());
			logger.error(messages2[200], e);
			throw e instanceof ScanServerException ? ((ScanServerException) e) : new ScanServerException(e);
		} finally {
			HibernateUtil.closeThreadSession();
		}
		AuditLogKeeper.logActions(actions);
		return ObjUtils.objToXml(entries);

	}

	public void removeAllBannedLicenseEntries() throws ScanServerException {
		checkSession();
		User user = getUser2();
		requireUserAdministrator(user);
		Session s = HibernateUtil.openThreadSession();
		AuditLogKeeper.Action action;
		try {
			s.beginTransaction();
			NamedLicenseEntrySet set = NamedLicensingDelegate.getEntrySet(messages2[536]);
			action = new AuditLogKeeper.Action(messages2[503], user.getId(),
					null, set.getDomain(), set.getBannedEntries().size());
			set.removeAllFromBanned();
			s.getTransaction().commit();
		} catch (Exception e) {
			SafeMethods.rollback(s.getTransaction());
			logger.error(messages2[494], e);
			throw e instanceof ScanServerException ? ((ScanServerException) e) : new ScanServerException(e);
		} finally {
			HibernateUtil.closeThreadSession();
		}
		AuditLogKeeper.logAction(action);
	}

	public long generateDbId(String tableName) {
		return UniqueDbidGenerator.generateDbId(transactionManager, jdbcTemplate, tableName);
	}

	public long nextJobId() throws ScanServerException {
		checkSession();
		return generateDbId(messages2[521]);
	}

	public long nextInstanceId() throws ScanServerException {
		checkSession();
		return generateDbId(messages2[423]);
	}

	public long nextGroupId() throws ScanServerException {
		checkSession();
		return generateDbId(messages2[44]);
	}

	public String getCyvarenBatchClasses(String username, String password, String cyvarenWebservicesUrl)
			throws ScanServerException {
		checkSession();
		CyvarenProxy k = new CyvarenProxy();
		try {
			if (cyvarenWebservicesUrl.contains(messages2[248])) {
				XTrustProvider.install();
			}
			k.Init(cyvarenWebservicesUrl);
			k.Authenticate("", username, password, messages2[327]);
			List bcList = k.getBatchClasses();
			k.Logout();
			return ObjUtils.objToXml(bcList);
		} catch (Exception e) {
			logger.error(messages2[308], e);
			if (!(e instanceof AxisFault))
				throw new RuntimeException(e);
			AxisFault ae = (AxisFault) (Object) e;
			String retMessage = ae.dumpToString().replace(messages2[390], "");
			String regex = messages2[143];
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(retMessage);
			String exc;
			if (m.find())
				exc = m.group(1).toString();
			else
				exc = ae.toString();
			String errorMsg = messages2[508] + exc;
			throw new RuntimeException(errorMsg);
		}

	}

	public String loadFullCyvarenBatchClasses(String username, String password, String cyvarenWebservicesUrl,
			String objXml, String cyvarenBatchOptions) throws ScanServerException {
		checkSession();
		List bcList = (List) ObjUtils.objFromXml(objXml);
		CyvarenProxy k = new CyvarenProxy();
		List kbResultList = new ArrayList();
		try {
			k.Init(cyvarenWebservicesUrl);
			k.Authenticate("", username, password, messages2[327]);
			Iterator it = bcList.iterator();
			while (it.hasNext()) {
				CyvarenBatch kb = (CyvarenBatch) it.next();
				Job kbResult = k.loadFullBatchClass(kb, cyvarenBatchOptions);
				kbResultList.add(kbResult);
			}
			k.Logout();
			return ObjUtils.objToXml(kbResultList);
		} catch (Exception e) {
			logger.error(messages2[263], e);
			throw new RuntimeException(e);
		}
	}


    public String copyJobBatches(String jobBatchInfosSer, long newJobId, String resetToStepName, boolean copyWithSameUser, boolean moveInstead)
            throws ScanServerException
    {
        checkSession();

        final User user = getUser2();
        final String sessionToken = webService2.getInternalSessionId();

        if (logger.isDebugEnabled())
            logger.debug(String.format(messages[408], newJobId, resetToStepName, copyWithSameUser, moveInstead));

        final Job oldJobLoaded; // doubles as newJobDTO
        final StepImpl resetStepDTO;
        Session session = HibernateUtil.openThreadSession();
        try
        {
            BatchManagerDelegate.checkBatchAccess(session, user, newJobId);
            final Job jobOrig = (Job) session.load(messages[305], newJobId);
            if (jobOrig.getInstanceId() == newJobId)
                throw new ScanServerException(messages[285]);

            oldJobLoaded = HbHelpers.toDTO(jobOrig); // doubles as new job

            if (resetToStepName != null)
            {
                final WorkflowImpl newWorkflow = oldJobLoaded.getWorkflow();
                resetStepDTO = newWorkflow.getStepByName(resetToStepName);
                if (resetStepDTO == null)
                    throw new ScanServerException(String.format(messages[53], resetToStepName, newJobId));
            }
            else
            {
                resetStepDTO = null;
            }

            SafeMethods.rollback(session.getTransaction());
        }
        catch (Exception ex)
        {
            logger.error(messages[47], ex);
            SafeMethods.rollback(session.getTransaction());
            throw ex instanceof ScanServerException
                    ? (ScanServerException) ex
                    : new ScanServerException(ex);
        }
        finally
        {
            HibernateUtil.closeThreadSession();
        }

        final Map<Long, Object> newNodeIds = new HashMap<Long, Object>();
        final List<BatchInfo> successfullyCopied = new ArrayList<BatchInfo>();

        for (BatchInfo batchInfo : (List<BatchInfo>) deserialize(jobBatchInfosSer, new Class[]{}))
        {
            checkBatchManagerForJob(user, batchInfo.jobInstanceId);

            final Session session2 = HibernateUtil.openThreadSession();
            ProcessImpl processCloned = null;
            long trx2Id = 0;

            try
            {
                session2.beginTransaction();
                if (logger.isDebugEnabled())
                {
                    logger.debug(String.format(messages[507],
                            batchInfo.getId(), batchInfo.getProcessId(), batchInfo.getProcessVersion()));
                }
                final ProcessImpl processOrig = WorkflowDelegate.loadProcess(
                        batchInfo.getProcessId(), batchInfo.getProcessVersion());
                if (processOrig == null)
                {
                    String errorTitle = messages[60];
                    String errorText = String.format(errorTitle, batchInfo.getProcessId(), batchInfo.getProcessVersion());
                    throw new EndUserMessageException(errorText, messages[133], new Object[0]);
                }
                if (processOrig.getStepState() == StepState.PROCESSING)
                {
                    String errorTitle = messages[252];
                    String errorText = String.format(errorTitle, batchInfo.getProcessId(), batchInfo.getProcessVersion());
                    throw new EndUserMessageException(errorText, messages[324], new Object[0]);
                }

                final Batch batchOrig = BatchManagerDelegate.loadBatchWithJob(session2, batchInfo.getId());
                if (batchOrig.isDeleted())
                {
                    final String title = String.format(messages[292], batchInfo.getId());
                    throw new EndUserMessageException(title, messages[82], new Object[0]);
                }

                StepImpl targetStepDTO = resetStepDTO;
                if (resetToStepName == null)
                {
                    final StepImpl step = processOrig.getStepCurrent();
                    if (step == null)
                    {
                        targetStepDTO = null;
                    }
                    else
                    {
                        final WorkflowImpl newWorkflow = oldJobLoaded.getWorkflow();
                        targetStepDTO = newWorkflow.getStepByName(step.getName());
                        if (targetStepDTO == null)
                            targetStepDTO = newWorkflow.getStartStep();
                    }
                }

                // Clone the batch into a new process
                final Batch batchCloned = oldJobLoaded.createBatchFromOldBatch(batchOrig, batchInfo.getBatchName(), (copyWithSameUser ? batchOrig.getCreatedBy() : user));
                batchCloned.setNewBatch(false);
                processCloned = (ProcessImpl) workflowEngine.newProcess(actorId, new UserSecurityContext(user, webService2.getInternalSessionId()), newJobId);
                workflowEngine.startDataTransaction(actorId, processCloned);
                trx2Id = processCloned.getTrxId();
                workflowEngine.saveNode(processCloned, batchCloned);
                if (logger.isDebugEnabled())
                    logger.debug(String.format(messages[225], batchCloned.getId()));

                // Copy image resources
                processCloned.setBatchDirDidNotExist(true);
                final File srcBatchDir = workflowEngine.batchDir(batchOrig.getId());
                final Set<String> incomingThumbIdents = new HashSet<String>();
                for (Page page : batchOrig.getPages())
                {
                    final String filename = page.getFileName();
                    incomingThumbIdents.add(FileUtils.extractFileBaseName(filename));
                    final File rawImiFile = new File(srcBatchDir, filename);
                    final InputStream is1 = new FileInputStream(rawImiFile);
                    try
                    {
                        workflowEngine.saveImage(processCloned, filename, is1, batchCloned.getId(),
                                batchCloned.getUuid(), newJobId, null);
                    }
                    finally
                    {
                        SafeMethods.close(is1);
                    }

                    for (PageData pageData : page.getPageData())
                    {
                        File pdataFile = (pageData.getFileName() != null) ? new File(srcBatchDir, pageData.getFileName()) : null;
                        if (pdataFile != null)
                            {
                                final InputStream is2 = new FileInputStream(pdataFile);
                                try
                                {
                                    workflowEngine.saveImage(processCloned, pageData.getFileName(), is2,
                                            batchCloned.getId(), batchCloned.getUuid(), newJobId, null);
                                }
                                finally
                                {
                                    SafeMethods.close(is2);
                                }
                            }
                    }
                }

                final Set<String> outgoingThumbIdents = workflowEngine.thumbnailsForImages(srcBatchDir, incomingThumbIdents);
                for (String ident : outgoingThumbIdents)
                {
                    final File thumbFile = new File(srcBatchDir, ident);
                    InputStream is3 = new FileInputStream(thumbFile);
                    try
                    {
                        workflowEngine.saveImage(processCloned, ident, is3, batchCloned.getId(),
                                batchCloned.getUuid(), newJobId, null);
                    }
                    finally
                    {
                        SafeMethods.close(is3);
                    }
                }

                WorkflowDelegate.finishWithProcess(processCloned, null, null, true, user, newJobId);
                processCloned.setStepState((targetStepDTO != null) ? StepState.READY : null);
                processCloned.setStepCurrent(targetStepDTO);

                if (logger.isDebugEnabled())
                {
                    final String newStepName = (targetStepDTO != null) ? targetStepDTO.getName() : messages[319];
                    logger.debug(String.format(messages[116],
                            newStepName, processCloned.getId()));
                }

                final String currentStepName = (targetStepDTO != null) ? targetStepDTO.getName() : null;
                final String newStepState = (targetStepDTO != null) ? StepState.READY.toMode().name() : null;
                BatchManagerDelegate.saveStatsBatch(
                        session2, user, sessionToken, batchCloned, currentStepName, newStepState,
                        StatsConst.StatsBatchReason.COPY.name(),
                        processCloned.getAssignedAt());

                session2.getTransaction().commit();
                newNodeIds.put(batchOrig.getId(), batchCloned.getId());
                if (moveInstead)
                    successfullyCopied.add(batchInfo);
            }
            catch (EndUserMessageException ex)
            {
                logger.error(String.format(messages[132],
                        batchInfo.getId()),
                        ex);
                newNodeIds.put(batchInfo.getId(), ex);
                if (!session2.getTransaction().wasCommitted())
                    SafeMethods.rollback(session2.getTransaction());
                // move on
            }
            catch (Exception ex)
            {
                logger.error(messages[47], ex);
                if (!session2.getTransaction().wasCommitted())
                    SafeMethods.rollback(session2.getTransaction());
                if (processCloned != null)
                    workflowEngine.dataTransactionRolledBack(processCloned, trx2Id, true);
                throw ex instanceof ScanServerException
                        ? (ScanServerException) ex
                        : new ScanServerException(ex);
            }
            finally
            {
                HibernateUtil.closeThreadSession();
            }
        }

        // Move: delete successfully copied batches
        if (!successfullyCopied.isEmpty())
        {
            try
            {
                deleteBatches(user, successfullyCopied, false, false);
            }
            catch (Exception e)
            {
                logger.error(messages[582], e);
            }
        }

        return serialize(newNodeIds);
    }

    public String describePageCounter()
            throws ScanServerException
    {
        checkSession();

        if (pageCountLimit == -1)
            return null;

        final Session session = HibernateUtil.openThreadSession();
        try
        {
            session.beginTransaction();
            final PageCounter pageCounter = PageCounterDelegate.getCounter();
            final String description = String.format(messages[306],
                    pageCounter.getPageCount(), pageCounter.getTotalPageCount(),
                    pageCounter.getLastResetTime(), pageCounter.getResetPageCount());
            session.getTransaction().commit();
            return description;
        }
        catch (Exception ex)
        {
            logger.error(messages[138], ex);
            SafeMethods.rollback(session.getTransaction());
            throw new ScanServerException(ex);
        }
        finally
        {
            HibernateUtil.closeThreadSession();
        }
    }

    public void updateTotalPageCount(int totalPageCount)
            throws ScanServerException
    {
        checkSession();

        if (pageCountLimit == -1)
            return;

        final Session session = HibernateUtil.openThreadSession();
        try
        {
            session.beginTransaction();
            final PageCounter pageCounter = PageCounterDelegate.getCounter();
            if (totalPageCount > pageCounter.getTotalPageCount())
            {
                logger.info(messages[427] + totalPageCount);
                pageCounter.setTotalPageCount(totalPageCount);
            }
            session.getTransaction().commit();
        }
        catch (Exception ex)
        {
            logger.error(messages[339], ex);
            SafeMethods.rollback(session.getTransaction());
            throw new ScanServerException(ex);
        }
        finally
        {
            HibernateUtil.closeThreadSession();
        }
    }

    public String findCompatibleStepNames(String jobBatchInfosSer)
            throws ScanServerException
    {
        checkSession();

        final User user = getUser2();
        final Session session = HibernateUtil.openThreadSession();
        try
        {
            final Collection<BatchInfo> batchInfos = (Collection<BatchInfo>) deserialize(jobBatchInfosSer, new Class[]{});
            if (logger.isDebugEnabled())
                logger.debug(String.format(messages[186], batchInfos.size()));

            final Collection<ProcessImpl> procs = new ArrayList<ProcessImpl>();
            for (BatchInfo batchInfo : batchInfos)
            {
                checkBatchManagerForJob(user, batchInfo.jobInstanceId);
                final ProcessImpl proc = WorkflowDelegate.loadProcess(
                        batchInfo.getProcessId(), batchInfo.getProcessVersion());
                if (proc == null)
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.debug(String.format(messages[146],
                                batchInfo.getId(), batchInfo.getProcessId(), batchInfo.getProcessVersion()));
                    }
                    continue;
                }
                if (logger.isDebugEnabled())
                {
                    final long forkStepId = proc instanceof SubprocessImpl
                            ? ((SubprocessImpl) proc).getForkStepImpl().getId()
                            : -1;
                    logger.debug(String.format(messages[349],
                            batchInfo.getId(), batchInfo.getBatchId(), proc.getId(), proc.getStepState(),
                            forkStepId, proc.getWorkflowUsed().getId()));
                }
                procs.add(proc);
            }

            final Map<String, String> filtered = new HashMap<String, String>();
            WorkflowImpl currentWorkflow = null;
            boolean differing = false;

            try
            {
                Iterator<ProcessImpl> iter = procs.iterator();
                if (iter.hasNext())
                {
                    final ProcessImpl firstProc = iter.next();
                    currentWorkflow = firstProc.getWorkflowUsed();
                    for (StepImpl step : firstProc.getCompatibleSteps())
                        filtered.put(step.getName(), step.getNameForDisplay());
                    if (logger.isDebugEnabled())
                    {
                        logger.debug(String.format(messages[517],
                                firstProc.getNodeId(), currentWorkflow.getId(),
                                StringUtils.listToString(",", filtered.keySet())));
                    }
                }

                do
                {
                    if (!iter.hasNext())
                        break;

                    final ProcessImpl rest = iter.next();
                    final WorkflowImpl candidateWorkflow = rest.getWorkflowUsed();
                    final Set<StepImpl> candidateStepsCompatible = rest.getCompatibleSteps();

                    // Check match ("intersect the intersection")
                    Iterator<String> filtered_iter = filtered.keySet().iterator();
                    while (filtered_iter.hasNext())
                    {
                        final String fName = filtered_iter.next();
                        final String fDisplayName = filtered.get(fName);
                        final boolean isStillCompatible;
                        StepImpl restsSameStep = candidateWorkflow.getStepByName(fName);
                        if (restsSameStep != null)
                        {
                            isStillCompatible = restsSameStep.getNameForDisplay().equals(fDisplayName)
                                    && candidateStepsCompatible.contains(restsSameStep);
                        }
                        else
                        {
                            isStillCompatible = false;
                        }

                        if (!isStillCompatible)
                        {
                            if (logger.isDebugEnabled())
                            {
                                logger.debug(String.format(messages[444],
                                        fName, rest.getNodeId(), rest.getWorkflowUsed().getId(),
                                        rest.getCurrentStep() != null ? rest.getCurrentStep().getName() : messages[319]));
                            }
                            filtered_iter.remove();
                        }
                    }

                    if (!differing
                            && (!currentWorkflow.equals(candidateWorkflow)
                            && !currentWorkflow.equalsAsGraph(candidateWorkflow)))
                    {
                        differing = true;
                    }
                    // not breaking here on differing workflows, so logging goes on until the last process
                }
                while (!filtered.isEmpty());
            }
            catch (MalformedWorkflowException wfe)
            {
                throw new ScanServerException(wfe);
            }

            if (logger.isDebugEnabled())
            {
                logger.debug(String.format(messages[432],
                        StringUtils.listToString(",", filtered.keySet()), differing));
            }
            return serialize(new Object[]{filtered, differing});
        }
        catch (Exception ex)
        {
            logger.error(messages[117], ex);
            throw ex instanceof ScanServerException
                    ? (ScanServerException) ex
                    : new ScanServerException(ex);
        }
        finally
        {
            SafeMethods.rollback(session.getTransaction());
            HibernateUtil.closeThreadSession();
        }
    }

    public String getPersistentDomainData(String domainType, List<Long> jobInstanceIds)
            throws ScanServerException
    {
        checkSession();
        final Session session = HibernateUtil.openThreadSession();
        Transaction tx = null;
        try
        {
            tx = session.beginTransaction();
            final PersistentDomain domain = PersistentDomain.valueOf(domainType);
            final Map result = BatchManagerDelegate.countDomainEntries(session, domain, jobInstanceIds);
            tx.commit();
            return serialize(result);
        }
        catch (Exception ex)
        {
            SafeMethods.rollback(tx);
            throw handleError(messages[166] + domainType, ex);
        }
        finally
        {
            HibernateUtil.closeThreadSession();
        }
    }

    public void saveNodeUploads(String username, String nodeUploadInfosSer, boolean atomic)
            throws ScanServerException
    {
        checkSession();
        final Session session = HibernateUtil.openThreadSession();
        Transaction tx = null;
        try
        {
            tx = session.beginTransaction();
            final Collection<NodeUploadInfo> nodeUploads = (Collection<NodeUploadInfo>) deserialize(nodeUploadInfosSer, new Class[]{});
            if (logger.isDebugEnabled())
            {
                logger.debug(String.format(messages[505],
                        nodeUploads.size(), username, atomic));
            }

            if (atomic)
            {
                // atomically replace upload info for batches of the same user
                final SQLQuery q = session.createSQLQuery(messages[234]);
                q.setString(messages[365], username);
                int count = q.executeUpdate();
                if (logger.isDebugEnabled())
                    logger.debug(String.format(messages[413], count, username));
                session.flush();
            }

            for (NodeUploadInfo nui : nodeUploads)
            {
                session.saveOrUpdate(nui);
            }

            tx.commit();
            if (logger.isDebugEnabled())
                logger.debug(String.format(messages[537], nodeUploads.size(), username));
        }
        catch (Exception ex)
        {
            SafeMethods.rollback(tx);
            throw handleError(messages[468] + username, ex);
        }
        finally
        {
            HibernateUtil.closeThreadSession();
        }
    }

    public List<BarcodeData> recognizeBarcodes(DataHandler dataHandler, Rectangle2D zoneBounds, BarcodeRecognitionProfile profile)
            throws ScanServerException
    {
        checkSession();

        List<BarcodeData> retval = new ArrayList<BarcodeData>();

        BufferedOutputStream oStream1 = null;
        File imageFile = null;
        try
        {
            imageFile = File.createTempFile(UuidUtil.generateUuid(), null);
            final String tmpFilename = imageFile.getAbsolutePath();
            oStream1 = new BufferedOutputStream(new AtomicFileOutputStream(imageFile));
            final InputStream iStream = dataHandler.getInputStream();
            FileUtils.copyStream(iStream, oStream1);
            SafeMethods.close(oStream1); // synch
            retval = DispatcherDelegate.recognizeBarcodes(imageFile, zoneBounds, profile);
            if (!imageFile.delete())
            {
                final String msg = String.format(messages[299], tmpFilename);
                logger.warn(msg);
            }
        }
        catch (Exception ex)
        {
            throw new ScanServerException(ex);
        }
        finally
        {
            SafeMethods.close(oStream1);
            if (imageFile != null && imageFile.exists())
                imageFile.delete();
        }

        return retval;
    }

    public List<ExtractionData> extractZoneData(DataHandler dataHandler, List<Pair<RecognitionZone, RecognitionProfile>> zonesWithProfiles, boolean retrieveImage)
            throws ScanServerException
    {
        checkSession();

        List<ExtractionData> retval = null;

        BufferedOutputStream oStream1 = null;
        File imageFile = null;
        try
        {
            imageFile = File.createTempFile(UuidUtil.generateUuid(), null);
            final String tmpFilename = imageFile.getAbsolutePath();
            oStream1 = new BufferedOutputStream(new AtomicFileOutputStream(imageFile));
            final InputStream iStream = dataHandler.getInputStream();
            FileUtils.copyStream(iStream, oStream1);
            SafeMethods.close(oStream1); // synch
            retval = DispatcherDelegate.extractZoneData(imageFile, zonesWithProfiles, retrieveImage);
            if (!imageFile.delete())
            {
                final String msg = String.format(messages[568], tmpFilename);
                logger.warn(msg);
            }
        }
        catch (Exception ex)
        {
            throw new ScanServerException(ex);
        }
        finally
        {
            SafeMethods.close(oStream1);
            if (imageFile != null && imageFile.exists())
                imageFile.delete();
        }

        return retval;
    }

    public ExtractionData performOcr(DataHandler dataHandler, Rectangle2D area, OCRProfile profile, byte[] bytes)
            throws ScanServerException
    {
        checkSession();

        ExtractionData retval = null;

        BufferedOutputStream oStream1 = null;
        File imageFile = null;
        try
        {
            imageFile = File.createTempFile(UuidUtil.generateUuid(), null);
            final String tmpFilename = imageFile.getAbsolutePath();
            oStream1 = new BufferedOutputStream(new AtomicFileOutputStream(imageFile));
            final InputStream iStream = dataHandler.getInputStream();
            FileUtils.copyStream(iStream, oStream1);
            SafeMethods.close(oStream1); // synch
            retval = DispatcherDelegate.performOCR(imageFile, area, profile, bytes);
            if (!imageFile.delete())
            {
                final String msg = String.format(messages[568], tmpFilename);
                logger.warn(msg);
            }
        }
        catch (Exception ex)
        {
            throw new ScanServerException(ex);
        }
        finally
        {
            SafeMethods.close(oStream1);
            if (imageFile != null && imageFile.exists())
                imageFile.delete();
        }

        return retval;
    }

    public String locateFeatureZone(String encodedFeatureZone, DataHandler dataHandler)
            throws ScanServerException
    {
        checkSession();

        final Freeable.Guard guard = Freeable.Guard.get();
        try
        {
            FeatureZone featureZone = (FeatureZone) ObjUtils.objFromXml(encodedFeatureZone);
            final InputStream iStream = guard.add(dataHandler.getInputStream());
            final byte[] imageBytes = FileUtils.readBytes(iStream);
            final Object located = DispatcherDelegate.locateFeatureZone(imageBytes, featureZone);
            return ObjUtils.objToXml(located);
        }
        catch (Exception ex)
        {
            throw new ScanServerException(ex);
        }
        finally
        {
            guard.free();
        }
    }

    public String exportJob(long jobInstanceId)
            throws ScanServerException
    {
        checkSession();

        final User user = getUser2();
        final Session session = HibernateUtil.openThreadSession();
        Transaction tx = null;
        try
        {
            tx = session.beginTransaction();
            if (logger.isDebugEnabled())
                logger.debug(String.format(messages[110], jobInstanceId));
            applyUserToInstances(session, user, jobInstanceId);
            return serialize(BatchManagerDelegate.getClassificationProject(session, jobInstanceId));
        }
        catch (Exception ex)
        {
            logger.error(messages[80], ex);
            throw ex instanceof ScanServerException
                    ? (ScanServerException) ex
                    : new ScanServerException(ex);
        }
        finally
        {
            SafeMethods.rollback(tx);
            HibernateUtil.closeThreadSession();
        }
    }

    public String exportBatch(long batchJobInstanceId)
            throws ScanServerException
    {
        checkSession();

        final User user = getUser2();
        final Session session = HibernateUtil.openThreadSession();
        Transaction tx = null;
        try
        {
            tx = session.beginTransaction();
            if (logger.isDebugEnabled())
                logger.debug(String.format(messages[125], batchJobInstanceId));
            applyUserToInstances(session, user, batchJobInstanceId);
            return serialize(BatchManagerDelegate.getClassificationTrainingData(session, batchJobInstanceId));
        }
        catch (Exception ex)
        {
            logger.error(messages[165], ex);
            throw ex instanceof ScanServerException
                    ? (ScanServerException) ex
                    : new ScanServerException(ex);
        }
        finally
        {
            SafeMethods.rollback(tx);
            HibernateUtil.closeThreadSession();
        }
    }

    private void applyUserToInstances(Session session, User user, long jobInstanceId)
    {
        final SQLQuery q = session.createSQLQuery(messages[403]);
        final List<Object> jobsWithinClient = (List<Object>) q
                .addScalar(messages[97], Hibernate.LONG)
                .setLong(messages[291], jobInstanceId)
                .setString(messages[275], messages[130])
                .list();
        for (Object o : jobsWithinClient)
            requireJobAdministratorForJob(user, ((Long) o).longValue());
    }

    // ------------------------------------------------------------------------
    // String constant unmasking
    // ------------------------------------------------------------------------

    private static char[] prepareChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
        {
            chars[0] ^= 0xa4;
        }
        return chars;
    }

    private static String decodeString(int key, char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            switch (i % 7)
            {
              case 0:
                  mask = 184;
                  break;
              case 1:
                  mask = 129;
                  break;
              case 2:
                  mask = 198;
                  break;
              case 3:
                  mask = 174;
                  break;
              case 4:
                  mask = 145;
                  break;
              case 5:
                  mask = 4;
                  break;
              default:
                  mask = 164;
                  break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
