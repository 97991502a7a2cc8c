package scanserver;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;

import org.apache.axis.AxisFault;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import scanclient.comm.JobInfo;
import scanclient.comm.UserSessionInfo;
import scanclient.interop.cyvaren.CyvarenBatch;
import scanclient.interop.cyvaren.CyvarenProxy;
import scanclient.model.auth.AuthUtils;
import scanclient.model.auth.AuthenticatorBase;
import scanclient.model.auth.User;
import scanclient.model.auth.WindowsAuthMatcher;
import scanclient.model.auth.perm.JobPermission;
import scanclient.model.auth.perm.Permission;
import scanclient.util.ObjUtils;
import scanclient.util.XTrustProvider;
import daltetec.licensing.NamedLicenseEntry;
import daltetec.util.DbUtils;
import daltetec.util.SafeMethods;
import scanserver.model.NamedLicenseEntrySet;
import scanserver.model.OfflineSession;
import scanserver.model.ScanServerException;
import scanserver.model.UserSession;
import scanserver.util.AuditLogKeeper;
import scanserver.util.ConnectionManager;
import scanserver.util.ConnectionPool;
import scanserver.util.TempStorage;
import scanserver.util.UniqueDbidGenerator;
import scanserver.util.hibernate.HbHelpers;
import scanserver.util.hibernate.HibernateUtil;

public class AdminServiceImpl extends BaseServerService {

	private static Logger logger;

	public static final boolean DEBUG_MODE = false;

	private static Logger auxLogger;

	private ConnectionPool connectionPool;

	private JdbcTemplate jdbcTemplate;

	private DataSourceTransactionManager transactionManager;

	private Timer timer = null;

	private int offlineSessionActiveHours = -1;

	private static final String[] messages2;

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
			objects = (Object[]) HbHelpers.toDTO(new Object[] { permissionList, jobList, userList, groupList, matchers,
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
		int mapSize = (int) ((double) jobInstances.size() / (double) 0.75) + 1;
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
			int mapSize = (int) ((double) userSessionList.size() / (double) 0.75) + 1;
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
			String data = ObjUtils.objToXml(res);
			return data;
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
		String data = ObjUtils.objToXml(entries);
		return data;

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
			String data = ObjUtils.objToXml(res);
			return data;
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
		String data = ObjUtils.objToXml(entries);
		return data;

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
				CyvarenBatch kbResult = k.loadFullBatchClass(kb, cyvarenBatchOptions);
				kbResultList.add(kbResult);
			}
			k.Logout();
			return ObjUtils.objToXml(kbResultList);
		} catch (Exception e) {
			logger.error(messages2[263], e);
			throw new RuntimeException(e);
		}
	}

}
