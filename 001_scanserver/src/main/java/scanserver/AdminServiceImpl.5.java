package scanserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.activation.DataHandler;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.StaleObjectStateException;
import org.hibernate.Transaction;
import org.hibernate.jdbc.Work;
import org.springframework.jdbc.core.JdbcTemplate;
import scanclient.comm.TransferPack;
import scanclient.comm.TransferPack.ImportMode;
import scanclient.model.Batch;
import scanclient.model.DataSourceDef;
import scanclient.model.FileResource;
import scanclient.model.Job;
import scanclient.model.ScanProfile;
import scanclient.model.Unique;
import scanclient.model.UuidUtil;
import scanclient.model.auth.AuthenticatorBase;
import scanclient.model.auth.Group;
import scanclient.model.auth.LicenseGroup;
import scanclient.model.auth.User;
import scanclient.model.auth.perm.CustomPermission;
import scanclient.model.auth.perm.Permission;
import scanclient.model.index.BatchClass;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.FieldType;
import scanclient.model.index.FolderClass;
import scanclient.model.index.IndexClass;
import scanclient.model.index.RecognitionProfile;
import scanclient.model.meta.ObjectScanner;
import scanclient.model.meta.UniqueUuidEntities;
import scanclient.util.FileUtils;
import scanclient.util.MD5Checksum;
import scanclient.util.ObjUtils;
import scanclient.util.StringUtils;
import daltetec.model.release.ReleaseDestination;
import daltetec.model.workflow.StepImpl;
import daltetec.util.CustomFormUtils;
import daltetec.util.SafeMethods;
import scanserver.model.EndUserMessageException;
import scanserver.model.ScanServerException;
import scanserver.util.AuditLogKeeper;
import scanserver.util.ConnectionPool;
import scanserver.util.ImportJobUtil;
import scanserver.util.hibernate.HibernateUtil;
import scanserver.util.hibernate.NullSafeString;
import scanserver.workflow.WorkflowEngineImpl;

public class AdminServiceImpl extends BaseServerService {
	private static Logger logger;

	private ConnectionPool connectionPool;
	private JdbcTemplate jdbcTemplate;
	private Timer timer = null;
	private String baseUrl = null;
	private WorkflowEngineImpl workflowEngine = null;
	private static final String[] STRINGS;

	private void saveObject(Object obj) {
		HibernateUtil.getThreadSession().saveOrUpdate(obj);
	}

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
					if ((entity instanceof DataSourceDef) || (entity instanceof RecognitionProfile)
							|| (entity instanceof DocumentClass) || (entity instanceof FolderClass)
							|| (entity instanceof BatchClass) || (entity instanceof ReleaseDestination)) {
						requireJobAdministrator(user);
					} else if (entity instanceof ScanProfile) {
						final ScanProfile p = (ScanProfile) entity;
						if (p.isGlobal())
							checkJobAdministrator(user);
					} else if (StringTable.isAuthEntity(entity))
						requireUserAdministrator(user);
					else
						requireAdmin(user);
					// integrity checks should be centralized instead of this scheme
					if (!ImportJobUtil.isEntityNameUnique(session, entity)) {
						String msg = String.format(STRINGS[361], ImportJobUtil.getEntityName(entity), entity.getClass());
						throw new EndUserMessageException(msg, STRINGS[83], new Object[0]);
					}
					if (entity instanceof User) {
						User u = (User) entity;
						// if no password, save old pw (or hashed PW)
						if ((u.getPassword() == null) || (u.getPassword().length() <= 0)) {
							if (u.getId() != 0) {
								u.setPassword((String) session.createQuery(STRINGS[386])
										.setLong(STRINGS[428], u.getId())
										.uniqueResult());
							}
						} else { // utf-8 encoded password
							u.setPassword(MD5Checksum.getSHA256ChecksumStringUTF8(u.getPassword()));
						}
					}
					if ((entity instanceof User) || (entity instanceof Group) || (entity instanceof AuthenticatorBase))
						checkSession = true;

					try {
						entity = session.merge(entity);
					} catch (StaleObjectStateException sose) {
						throw new EndUserMessageException(
								String.format(STRINGS[293], entity.getClass(), sose.getIdentifier()), STRINGS[334],
								new Object[0]);
					}
					if (entity instanceof IndexClass) {
						IndexClass ic = (IndexClass) entity;
						ic.removeDeletedObjects();
					}
					// only global scan profiles are audited
					if (!(entity instanceof ScanProfile) || ((ScanProfile)entity).isGlobal()) {
						actions.add(new AuditLogKeeper.Action(STRINGS[526], user.getId(), null, entity));
					}
					// use the merged object
					it.set(entity);
				}
				BatchManagerUtils.checkGraphForDeletedEntities(list, null);
				if (checkSession && (!hasAdminPermission(session)))
					throw new EndUserMessageException(STRINGS[294], STRINGS[13], new Object[0]);
				session.getTransaction().commit();
				// only now after commit log actions!
				AuditLogKeeper.logActions(actions);
				ObjectScanner scannerOut = new ObjectScanner(list, UniqueUuidEntities.picker(true));
				scannerOut.scan();
				return ObjUtils.objToXml(scannerOut.getPickedObjectsState(UniqueUuidEntities.getter()));
			} catch (Exception e) {
				SafeMethods.rollback(trans);
				throw e;
			}
		} catch (Exception e) {
			throw handleError(STRINGS[235], e);
		} finally {
			HibernateUtil.closeThreadSession();
		}
	}

	private AuditLogKeeper.Action deleteEntity(final User user, final Session session, Object e)
			throws EndUserMessageException, ScanServerException {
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
			List<Object[]> edReqList = StringTable.findRecentEditRequests(session, e.getClass().getName(), id);

			if (!edReqList.isEmpty()) {
				throw new EndUserMessageException(STRINGS[124], STRINGS[474], new Object[0]);
			}
		}
		AuditLogKeeper.Action log = new AuditLogKeeper.Action(STRINGS[439], user.getId(), null, e);
		if (e instanceof DocumentClass) {
			final DocumentClass dc = (DocumentClass) e;
			DocumentClass dc2 = (DocumentClass) session.load(DocumentClass.class, dc.getId());
			if (dc2 == null)
				throw new ScanServerException(String.format(STRINGS[4], dc.getId()));
			if (dc.getVersion() != dc2.getVersion())
				throw new StaleObjectStateException(dc.getClass().getName(), dc.getId());
			if (jdbcTemplate.queryForInt(STRINGS[436], new Object[] { dc2.getId() }) != 0) {
				throw new EndUserMessageException(STRINGS[134], STRINGS[585], new Object[0]);
			}
			dc2.setDeleted(true);
			log.addItems(dc2.getId(), dc2.getName());
		} else if (e instanceof FolderClass) {
			FolderClass fc = (FolderClass) e;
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
			session.delete(STRINGS[469], batch.getJob());
			log.addItems(batch.getId(), batch.getName());
		} else if (e instanceof ReleaseDestination) {
			ReleaseDestination rd = (ReleaseDestination) e;

			@SuppressWarnings("unchecked")
			List<Object[]> list = session.createQuery(STRINGS[34])
					.setLong(STRINGS[295], rd.getId()).list();

			if (list.size() > 0) { // still in use
				Object[] tmp = (Object[]) list.get(0);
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
				@SuppressWarnings("unchecked")
				List<Object[]> list = session.createQuery(STRINGS[36])
						.setLong(STRINGS[93], rp.getId()).list();

				if (list.size() > 0) { // still in use
					Object[] tmp = (Object[]) list.get(0);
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
					String jobName = (String) list.get(0);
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
				Object[] tmp = (Object[]) list.get(0);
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
			u.setDeleted(true);
			session.saveOrUpdate(u);
			log.addItems(u.getId(), u.getUserName());
		} else if (e instanceof Group) {

			final Group g = (Group) e;
			{ // first find a user for that group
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
			if (e instanceof CustomPermission) {
				final String pid = ((Permission) e).getId();
				final CustomPermission cp = (CustomPermission) session.load(Permission.class, pid);
				logger.debug(String.format(STRINGS[6], cp.toString(), pid));
				@SuppressWarnings("unchecked")
				final List<Group> gl = (List<Group>)
						session.createQuery(STRINGS[314])
						.setString(STRINGS[518], pid).list();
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
				logger.debug(String.format(STRINGS[12], jl.size(), js.size()));
				for (final Job j : js) {
					logger.debug(String.format(STRINGS[135],
							j.getId(), j.getInstanceId(), j.getName()));
					@SuppressWarnings({ "unchecked", "rawtypes" })
					final Set<StepImpl> steps = (Set<StepImpl>) (Set) j.getWorkflow().getAllSteps();
					for (final StepImpl step : steps) {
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
			a.setActive(false);
			session.saveOrUpdate(a);
			log.addItems(a.getId(), a.getIdentifier());
		} else {
			session.delete(e);
			log.addItem((e instanceof Unique) ? ((Unique) e).getId() : STRINGS[253]);
		}
		return log;
	}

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
		User user = getUser2();
		requireGlobalJobAdministrator(user);
		try {
			File tmp = new File(baseUrl + STRINGS[140] + UuidUtil.generateUuid() + "." + fileType);
			InputStream is = content.getInputStream();
			try {
				FileUtils.toFile(is, tmp);
			} finally {
				SafeMethods.close(is);
			}
			@SuppressWarnings("unchecked")
			final Map<String, ImportMode> xmlUuidMapObj = (Map<String, ImportMode>)ObjUtils.objFromXml(xmlUuidMap);
			// fails on an unknown import mode name
			ImportMode.valueOf(uuidMapJobData);
			List<Job> jobs = TransferPack.readFromFile(tmp).objects;
			final Map<Job, ImportMode> uuidMap = new HashMap<Job, ImportMode>();
			for (final Job j : jobs) {
				if (xmlUuidMapObj.containsKey(j.getUuid()))
					uuidMap.put(j, xmlUuidMapObj.get(j.getUuid()));
			}
			final Map<String, String> failures = new HashMap<String, String>(); 
			String lastJobUuid = "";
			for (final Job j : uuidMap.keySet()) {
				Session session = HibernateUtil.getSession();
				Transaction tran = null;
				try {
					lastJobUuid = j.getUuid();
					tran = session.beginTransaction();
					final Job j2 = ImportJobUtil.importJob(session, j, uuidMap.get(j), user);
					session.flush();
					final ZipFile zf = new ZipFile(tmp);
					try {
						session.doWork(new Work() {
							public void execute(Connection connection) throws SQLException {
								PreparedStatement pstmt = null;
								try {
									pstmt = connection.prepareStatement(STRINGS[422]);
									byte[] rawData = j2.getXmlState().getRawData();
									PreparedStatementUtil.
											setBinaryStream(pstmt, 1, rawData);
									pstmt.setLong(2, j2.getId());
									pstmt.execute();
								} catch (Exception e) {
									throw new SQLException(e);
								} finally {
									SafeMethods.close(pstmt);
								}
							}
						});
						for (final FileResource fr : j2.getAllFileResources()) {
							ZipEntry je = zf.getEntry(fr.getFilename());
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
					tran.commit();
					
					// audit log import
					AuditLogKeeper.logAction(new AuditLogKeeper.Action(STRINGS[376], user.getId(), null, j2));
				} catch (final Exception e) {
					SafeMethods.rollback(tran);
					failures.put(lastJobUuid, e.getMessage());
					logger.error(STRINGS[347], e);
				} finally {
					SafeMethods.close(session);				
				}
			}
			return ObjUtils.objToXml(failures);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
