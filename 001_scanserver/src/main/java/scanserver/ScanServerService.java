/*
 * Server-side request handlers for clients. They read and write server properties, list stored
 * objects as XML, soft-delete scan profiles, save field types, unlock workflow processes, open
 * batches and browse CMIS repositories. Most public methods call checkSession() first, then open a
 * Hibernate thread session, work inside one transaction, commit or roll back, and close the
 * session in a finally block, so no session state carries over between calls. Results return to
 * the client as XML or serialized strings. CMIS calls share connectors through a synchronized
 * weak-keyed cache, and permission checks throw SecurityException before any write happens.
 */
package scanserver;
import com.miriria.workflow.Process;
import com.thoughtworks.xstream.XStream;
import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.WeakHashMap;
import java.util.zip.GZIPOutputStream;

import javax.activation.DataHandler;
import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.StaleObjectStateException;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.oasis.cmis.ws10.CmisAllowableActionsType;
import org.oasis.cmis.ws10.CmisException;
import org.oasis.cmis.ws10.CmisObjectInFolderContainerType;
import org.oasis.cmis.ws10.CmisPropertiesType;
import org.oasis.cmis.ws10.CmisRepositoryInfoType;
import org.oasis.cmis.ws10.CmisTypeDefinitionType;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import scanclient.model.Batch;
import scanclient.model.Job;
import scanclient.model.ScanProfile;
import scanclient.model.auth.User;
import scanclient.model.auth.perm.AdminPermission;
import scanclient.model.index.Field;
import scanclient.model.index.FieldType;
import scanclient.model.meta.ObjectScanner;
import scanclient.model.meta.UniqueUuidEntities;
import scanclient.model.notification.GlobalScriptUpdateNotification;
import scanclient.util.MD5Checksum;
import scanclient.util.ObjUtils;
import scanclient.util.Pair;
import daltetec.model.workflow.ProcessImpl;
import daltetec.model.workflow.UserSecurityContext;
import daltetec.util.SafeMethods;

import scanserver.clientapi.WebService;
import scanserver.model.EndUserMessageException;
import scanserver.model.ScanServerException;
import scanserver.model.UserSession;
import scanserver.stats.StatsDelegate;
import scanserver.util.AuditLogKeeper;
import scanserver.util.ConnectionPool;
import scanserver.util.ImportJobUtil;
import scanserver.util.TempStorage;
import scanserver.util.cmis.CmisConnector;
import scanserver.util.cmis.CmisFolderNodeDTO;
import scanserver.util.cmis.CmisProperties;
import scanserver.util.hibernate.HbHelpers;
import scanserver.util.hibernate.HibernateUtil;
import scanserver.workflow.WorkflowEngineImpl;

public class ScanServerService extends ScanServerServiceBase {

    private static Logger logger;
    /**
     * Used only for the progress messages written while building the CMIS folder tree.
     */
    private static Logger auxLogger;
    public static final boolean DEBUG_MODE = false;

    private ConnectionPool connectionPool;
    private JdbcTemplate jdbcTemplate;
    private DataSourceTransactionManager transactionManager;

    /**
     * Starts as null, but openBatch creates processes through it and unlockWorkflowProcess unlocks
     * through it, so it has to be assigned before either method runs.
     */
    private WorkflowEngineImpl workflowEngine = null;
    /**
     * Read only for the caller's remote address in the debug log of listObjectsAsXml.
     */
    private WebService webService2;
    /**
     * Passed as the actor when openBatch creates a new workflow process.
     */
    private String actorId = null;

    /**
     * Keyed by an MD5 string of the connection strings; a WeakHashMap keeps an entry only while
     * its key string is strongly reachable elsewhere, so a later lookup may build a new connector.
     * All access is synchronized on this map because WeakHashMap is not thread-safe.
     */
    private final WeakHashMap<String, CmisConnector> connectorCache = new WeakHashMap<String, CmisConnector>();

    /**
     * Writes one property row as an upsert: a count query on the key picks either the update
     * statement (count above zero) or the insert statement (count zero), and both bind the same
     * value and key parameters.
     */
    public void setServerProperty(String key, String value) throws ScanServerException {
        checkSession();
        // the global script is pushed to all clients: a job administrator's step
        if (messages2[589].equals(key))
            requireJobAdministrator(getUser2());
        Session session = HibernateUtil.openThreadSession();
        Transaction tr = null;
        try {
            tr = session.beginTransaction();
            // The inner count query runs first and its result chooses which SQL text is prepared,
            // so the existence check and the write happen in one transaction.
            SQLQuery query = session.createSQLQuery(
                    ((Number) session.createSQLQuery(messages2[341])
                    .setString(messages2[118], key).uniqueResult()).intValue() > 0 ?
                        messages2[219] :
                        messages2[512]);
            query.setString(messages2[196], value)
                .setString(messages2[118], key)
                .executeUpdate();
            // For the global-script key, notification records for every session returned by
            // findAllSessions are added before commit, so they commit or roll back together with
            // the new value.
            if(key.equals(messages2[589])){
                StringTable.addNotificationTargets(session, new GlobalScriptUpdateNotification(), StringTable.findAllSessions(false));
            }
            tr.commit();
        } catch(HibernateException he) {
            logger.error(messages2[267], he);
            if(tr != null)
                tr.rollback();
            throw he;
        } finally {
            HibernateUtil.closeThreadSession();
        }
    }

    /**
     * Returns null both when no row matches (queryForObject throws EmptyResultDataAccessException
     * for zero rows) and on any other failure, so a null result alone does not tell the caller
     * which of the two happened.
     */
    public String getServerProperty(String attr) throws ScanServerException {
        checkSession();
        try {
            return jdbcTemplate.queryForObject(messages2[501], String.class, new Object[]{attr});
        } catch (EmptyResultDataAccessException e) {
            logger.warn(messages2[71] + attr);
            return null;
        } catch (Exception e) {
            logger.error(messages2[550], e);
            return null;
        }
    }

    /**
     * Returns the objects stored under the given class name as XML. checkSession sits outside the
     * try, so a session failure is thrown, while every later failure is logged and turned into a
     * null result.
     */
    public String listObjectsAsXml(String className) throws ScanServerException {
        checkSession();
        Session session = HibernateUtil.openThreadSession();
        try {
            session.beginTransaction();
            try {
                // Entities become DTOs before the commit, while the session is still open, so any
                // lazy data is read inside the transaction.
                List dtoList = HbHelpers.toDTOs(session.createQuery(messages2[195])
                    .setString(messages2[377], className).list());
                session.getTransaction().commit();
                if(logger.isDebugEnabled() && dtoList.size() > 0){
                    logger.debug(messages2[260]+dtoList.size()+messages2[262]+webService2.getRequest().getRemoteAddr());
                }
                return ObjUtils.objToXml(dtoList);
            } catch(Exception e) {
                // Rolls back and rethrows to the outer catch, which logs the error and returns
                // null.
                SafeMethods.rollback(session.getTransaction());
                throw e;
            }
        } catch(Exception e) {
            logger.error(messages2[141], e);
            return null;
        } finally {
            HibernateUtil.closeThreadSession();
        }
    }

    /**
     * Deletes softly: the profile gets its deleted flag set and is saved, and no row is removed.
     */
    public void deleteScanProfile(String xml) throws EndUserMessageException, ScanServerException {
        checkSession();
        User user = getUser2();
        Session session = HibernateUtil.getSession();
        Transaction tr = null;
        try {
            tr = session.beginTransaction();
            Object o = ObjUtils.objFromXml(xml);
            // A null result or a deserialized object that is not a ScanProfile is rejected before
            // anything is written.
            if(o == null || !(o instanceof ScanProfile)) {
                throw new ScanServerException(messages2[8]+o);
            }
            ScanProfile sp = (ScanProfile)o;
            // the stored profile, not only the client's copy, tells whether it is global
            ScanProfile stored = (ScanProfile)session.get(ScanProfile.class, Long.valueOf(sp.getId()));
            if(stored != null)
                session.evict(stored);
            if(sp.isGlobal() || stored != null && stored.isGlobal()){
                // job administrator privilege required to delete a global scan profile
                checkJobAdministrator(user);
                // A count query keyed by the profile id must return zero; any other count refuses
                // the delete with an end-user message that names the profile.
                if(jdbcTemplate.queryForInt(messages2[188], new Object[]{Long.valueOf(sp.getId())}) != 0){
                    throw new EndUserMessageException(String.format(messages2[287], sp.getName()), messages2[193], new Object[0]);
                }
            }
            try {
                sp.setDeleted(true);
                session.saveOrUpdate(sp);
                tr.commit();
                AuditLogKeeper.logAction(new AuditLogKeeper.Action(messages2[113], user.getId(), null, sp.getName(), sp.getId()));
            } catch (StaleObjectStateException e){
                SafeMethods.rollback(tr);
                EndUserMessageException e2 = new EndUserMessageException(String.format(messages2[208], e.getIdentifier(), sp.getName()),
                        messages2[504], new Object[0] );
                logger.warn(messages2[335]+e2.toString());
                throw e2;
            }
        } catch(Exception e) {
            SafeMethods.rollback(tr);
            throw handleError(messages2[335], e);
        } finally {
            // This session comes from getSession rather than openThreadSession, so it is closed
            // directly instead of through closeThreadSession.
            session.close();
        }
    }

    /**
     * Checks the server's own file system, not the client's; a relative path resolves against the
     * server's working directory. Returns true only when the path exists, is a directory and can
     * be written.
     */
    public boolean isWritableDirectory(String filePath) throws ScanServerException {
        checkSession();
        File file = new File(filePath);
        if(file.exists() && file.isDirectory() && file.canWrite())
            return true;
        return false;
    }

    /**
     * These checks throw the unchecked SecurityException, so callers need no throws clause and a
     * failed check aborts the caller's work.
     */
    protected void checkBatchManager(User u){
        if(!u.hasAccessToBatchManager()) {
            throw new SecurityException(messages2[490]);
        }
    }

    protected void checkBatchManagerForJob(User user, long jobId){
        if(!user.hasAccessToBatchManagerForJob(jobId)) {
            throw new SecurityException(messages2[581] + jobId);
        }
    }

    protected void checkJobAdministrator(User u){
        if(!u.isJobAdministrator()) {
            throw new SecurityException(messages2[48]);
        }
    }

    /**
     * A numUserDefinedCols of -1 skips column trimming, and an id of 0 marks a new field type with
     * no fields to trim.
     */
    public String saveFieldType(String xmlModified, int numUserDefinedCols) throws EndUserMessageException, ScanServerException {
        checkSession();
        User user = getUser2();
        requireJobAdministrator(user);
        Session session = HibernateUtil.openThreadSession();
        try {
            // Deserialization happens before the transaction starts; a bad cast ends up in
            // handleError without any rollback being needed.
            FieldType fieldType = (FieldType) ObjUtils.objFromXml(xmlModified);
            Transaction tr = session.beginTransaction();
            try {
                if(ImportJobUtil.sharedEntityNameExists(session, fieldType)){
                    throw new EndUserMessageException(
                            String.format(messages2[288], fieldType.getName()), messages2[83], new Object[0]);
                }
                long fieldTypeId = fieldType.getId();
                if(fieldTypeId != 0 && numUserDefinedCols != -1){
                    logger.debug(String.format(messages2[532],
                            fieldType.getName(), fieldType.getId(), fieldType.isList(), numUserDefinedCols));
                    // clear out indexes at or above numUserDefinedCols
                    List<Field> fields = session.createQuery(messages2[551])
                            .setLong(messages2[392], fieldTypeId)
                            .setInteger(messages2[112], numUserDefinedCols).list();
                    // Example: with numUserDefinedCols 3, a field whose value, description and
                    // filter indexes are 1, 4 and 3 ends with 1, -1 and -1, so no index points
                    // past the remaining columns.
                    for(Field field: fields){
                        int valueColIdx = field.getValueColIdx();
                        int descrColIdx = field.getDescrColIdx();
                        int filterColIdx = field.getFilterColIdx();
                        if(valueColIdx >= numUserDefinedCols){
                            valueColIdx = -1;
                        }
                        if(descrColIdx >= numUserDefinedCols){
                            descrColIdx = -1;
                        }
                        if(filterColIdx >= numUserDefinedCols){
                            filterColIdx = -1;
                        }
                        logger.debug(String.format(messages2[317],
                                field.getName(), field.getId(),
                                valueColIdx, descrColIdx, filterColIdx));
                        // The fields are persistent objects loaded in this session, so these
                        // setter changes are flushed at commit without an explicit save.
                        field.setValueColIdx(valueColIdx);
                        field.setDescrColIdx(descrColIdx);
                        field.setFilterColIdx(filterColIdx);
                    }
                }
                // merge returns the managed instance, and the variable is reassigned so that the
                // audit entry and the scan below use the merged state.
                fieldType = (FieldType) session.merge(fieldType);
                tr.commit();
                AuditLogKeeper.logAction(new AuditLogKeeper.Action(messages2[526], user.getId(), null, fieldType));
                // The scanner collects the entities with unique uuids reachable from the field
                // type, and their state is what the client gets back as XML.
                ObjectScanner scanner = new ObjectScanner(fieldType, UniqueUuidEntities.picker(true));
                scanner.scan();
                return ObjUtils.objToXml(
                        scanner.getPickedObjectsState(UniqueUuidEntities.getter()));
            } catch (StaleObjectStateException e){
                SafeMethods.rollback(tr);
                throw new EndUserMessageException(
                        String.format(messages2[24], fieldType.getName()), messages2[128], new Object[0]);
            } catch(Exception e){
                SafeMethods.rollback(tr);
                throw e;
            }
        } catch(Exception e) {
            throw handleError(messages2[358], e);
        } finally {
            HibernateUtil.closeThreadSession();
        }
    }

    /**
     * True when the count query returns one or more rows; the query binds the admin permission id
     * and three single-character flags.
     */
    protected boolean hasAdminPermission(Session session) {
        // flush pending changes so that the count query sees them
        session.flush();
        Number amount = (Number) session.createSQLQuery(messages2[111])
        .setString(messages2[515], AdminPermission.INSTANCE.getId())
        .setCharacter(messages2[45], 'N')
        .setCharacter(messages2[85], 'N')
        .setCharacter(messages2[385], 'Y')
        .uniqueResult();
        logger.debug(messages2[95]+amount.intValue()+messages2[254]);
        return amount.intValue() >= 1;
    }

    /**
     * Defaults to true, and only a non-null stored value changes it. Boolean.parseBoolean gives
     * true only for "true" in any letter case, so any other text yields false. A failed lookup is
     * logged and leaves the result true.
     */
    protected boolean readBooleanServerProperty(){
        boolean useDbPropertyOnly = true;
        try {
            String dbPropertyValue = ServerProperties.getServerPropertyValue(messages2[198]);
            if(dbPropertyValue != null){
                useDbPropertyOnly = Boolean.parseBoolean(dbPropertyValue);
            }
        } catch (Exception e) {
            logger.error(messages2[398], e);
        }
        logger.debug(messages2[511]+useDbPropertyOnly);
        return useDbPropertyOnly;
    }

    /**
     * Returns true even when there is nothing to unlock, that is, when the process is not found or
     * its step is not PROCESSING, so repeated calls are harmless.
     */
    public boolean unlockWorkflowProcess(long nodeId, int version) throws ScanServerException {
        if (logger.isDebugEnabled())
            logger.debug(String.format(messages2[482], nodeId, version));
        checkSession();
        Session session = HibernateUtil.openThreadSession();
        try {
            session.beginTransaction();
            ProcessImpl process = WorkflowDelegate.loadProcess( nodeId, version );
            if(process == null){
                session.getTransaction().rollback();
                return true; // process not found
            }
            if(process.getStepState() != Process.StepState.PROCESSING ){
                session.getTransaction().rollback();
                return true; // the step is not locked
            }
            long processNodeId = process.getNodeId();
            // The visibility check runs before any change, so a user who cannot see the batch
            // fails here and the finally block still closes the session.
            BatchManagerDelegate.checkBatchVisible(session, getUser2(), processNodeId);
            UserSession thisSession = getUserSession();
            UserSession processSession = (UserSession) session
                    .createCriteria(UserSession.class)
                    .add(Restrictions.eq(messages2[323], process.getUserSessionId()))
                    .uniqueResult();
            // Refuses only when the locking session still exists, differs from the caller's
            // session and belongs to another user. The same user may unlock from another session,
            // and a lock whose session row is gone is released.
            if(processSession != null && !processSession.equals(thisSession) && !processSession.getUser().equals(thisSession.getUser()))
                throw new ScanServerException(messages2[471], false);
            // The unlock and the batch stats update share one transaction, so both take effect or
            // neither does.
            workflowEngine.unlockProcess(process);
            StatsDelegate.setBatchStatsRecordFromLOCKEDModeToREADY( session, processNodeId );
            session.getTransaction().commit();
            return true;
        } catch(Exception e){
            logger.error(String.format(messages2[202],
                        nodeId,
                        version), e);
            SafeMethods.rollback(session.getTransaction());
            // A ScanServerException, such as the refusal above, is rethrown unchanged, and any
            // other exception is wrapped.
            throw (e instanceof ScanServerException) ? (ScanServerException)e : new ScanServerException(e);
        } finally {
            HibernateUtil.closeThreadSession();
        }
    }


    /**
     * Opens a batch: reuses the process of an already stored batch with the same uuid,
     * or creates a new process and saves the batch.
     * @param serializedBatch serialized Job or Batch
     * @return serialized Pair of the picked objects' state and the process DTO
     * @throws ScanServerException
     */
    public String openBatch(String serializedBatch) throws ScanServerException {
        checkSession();
        Batch batch = null;
        Job batchMngrJob = null;
        // Either a Batch or a Job is accepted; in the Job case the job's own batch is opened.
        Object o = deserialize(serializedBatch, new Class[0]);
        if (o instanceof Batch) {
            batch = (Batch) o;
            batchMngrJob = batch.getJob();
        } else if (o instanceof Job) {
            batchMngrJob = (Job) o;
            batch = batchMngrJob.getBatch();
        } else {
            throw new ScanServerException(messages2[333] + o.getClass().getName());
        }
        long jobId = batch.getJobId();
        long batchId = batch.getId();
        String batchFilename = batch.getUuid();
        // Only a batch that has not been persisted yet, with id 0, may be opened here.
        if(batchId != 0)
            throw new ScanServerException(messages2[211]);
        long batchMngrJobId = batchMngrJob.getInstanceId();
        // Refused when the job's instance id equals the batch's job id.
        if(batchMngrJobId == jobId) {
            throw new ScanServerException(messages2[285]);
        }
        ProcessImpl process = null;
        Session session = HibernateUtil.openThreadSession();
        try {
            session.beginTransaction();
            User u = getRequestUser();
            String userSessionId = getSessionId2();
            // Access to the target job is checked before anything is written.
            BatchManagerDelegate.checkBatchAccess(session, u, jobId);

            if(logger.isDebugEnabled()){
                logger.debug(String.format(messages2[302],
                        u.getUserName(), jobId, batchMngrJob.getName(), batchMngrJobId));
            }

            // A missing creator defaults to the requesting user.
            if(batch.getCreatedBy() == null)
                batch.setCreatedBy(u);

            batch.setNewBatch(true);
            String query = messages2[35];
            // Looks up earlier batches by uuid. Each row has three long columns and one string
            // column, and the first column is the process id used below.
            List<Object[]> dupes = session.createSQLQuery(query)
                 .addScalar(messages2[369], Hibernate.LONG)
                 .addScalar(messages2[420], Hibernate.LONG)
                 .addScalar(messages2[320], org.hibernate.Hibernate.LONG)
                 .addScalar(messages2[570], Hibernate.STRING)
                 .setString(messages2[123], batchFilename)
                 .list();
            if (dupes != null && !dupes.isEmpty()) {
                int numDupes = dupes.size();
                logger.debug(String.format(messages2[194], batchFilename, numDupes));
                if (logger.isDebugEnabled()) {
                    for(Object[] tuple: dupes){
                        logger.debug(String.format(messages2[228], tuple[0], tuple[1], tuple[2], tuple[3]));
                    }
                }
                // Two or more matches for one uuid abort the call; exactly one match means the
                // batch is reopened.
                if (numDupes > 1) {
                    String err = String.format(messages2[401], numDupes, batchFilename);
                    logger.error(err);
                    throw new ScanServerException(err);
                }
                Object[] tuple = dupes.get(0);
                // The fourth column must be null or "Y"; any other value refuses reuse of the
                // stored batch.
                if (tuple[3] != null && !tuple[3].equals("Y")) {
                    String err = String.format(messages2[232], batchFilename);
                    logger.error(messages2[240] + err);
                    throw new ScanServerException(err, false);
                }
                // session.load may return a proxy, and reading the node id below fetches the real
                // row while the session is open.
                process = (ProcessImpl) session.load(ProcessImpl.class,
                    ((Number) tuple[0]).longValue());
                long processNodeId = process.getNodeId();
                logger.debug(String.format(messages2[268],
                     processNodeId));
                // The stored batch becomes a DTO before the rollback. Nothing was changed on this
                // path, so the transaction is rolled back rather than committed.
                batch = HbHelpers.toDTO((Batch)
                    session.load(Batch.class, processNodeId));
                session.getTransaction().rollback();
            } else {
                process = (ProcessImpl) workflowEngine.newProcess( actorId, new UserSecurityContext(u,userSessionId), jobId );
                if(logger.isDebugEnabled()){
                    logger.debug(String.format(messages2[96],
                            batch.getFolderCount(), batch.getDocumentCount(), batch.getPageCount(), batch.getPropertyCount()));
                }

                // Children, properties and the review conversation are cleared before saving, so a
                // new batch is stored without any content the client sent.
                batch.removeAllChildren();
                batch.clearProperties();
                batch.clearReviewConversation();
                WorkflowDelegate.saveBatch(batch, process, null, null, u,
                    userSessionId, true, null, false, true);
                session.getTransaction().commit();
                logger.debug(messages2[430]+batch.getId());
            }
            // Runs on both paths: the reused stored batch or the newly saved one.
            ObjectScanner passOne = new ObjectScanner(batch, UniqueUuidEntities.picker(true));
            passOne.scan();
            Collection objState = passOne.getPickedObjectsState(UniqueUuidEntities.getter());
            // The client receives the picked entity state paired with a process DTO built with
            // HbHelpers.noProcessDataTrxData.
            return serialize(new Pair(objState,
                    HbHelpers.toDTO(process, HbHelpers.noProcessDataTrxData)));
        } catch(Exception e) {
            logger.error(messages2[157], e);
            Transaction tx = session.getTransaction();
            // A failure after the commit, for example during scanning, does not roll back: the new
            // batch and process stay stored.
            if(!tx.wasCommitted()){
                SafeMethods.rollback(tx);
            }
            throw (e instanceof ScanServerException) ? (ScanServerException)e : new ScanServerException(e);
        } finally {
            HibernateUtil.closeThreadSession();
        }
    }

    // CMIS-specific code

    private CmisConnector getCmisConnector(String[] cmisKeyAndValues) throws ScanServerException {
        // At least three strings are needed. They are joined with no separator and hashed, and the
        // result is the cache key.
        if (cmisKeyAndValues == null || cmisKeyAndValues.length < 3)
            throw new ScanServerException(messages2[318]);
        String hashKey = MD5Checksum.getMD5ChecksumStringUTF8(
                cmisKeyAndValues[0] + cmisKeyAndValues[1] + cmisKeyAndValues[2]);
        CmisConnector cmis;
        // Construction happens inside the lock, so two threads never build a connector for the
        // same key at once. A failed construction is not cached, and the next call retries.
        synchronized(connectorCache){
            cmis = connectorCache.get(hashKey);
            if (cmis == null) {
                try {
                    cmis = new CmisConnector(cmisKeyAndValues[0], cmisKeyAndValues[1], cmisKeyAndValues[2]);
                    connectorCache.put(hashKey, cmis);
                } catch (Exception e) {
                    logger.error(messages2[0], e);
                    throw new ScanServerException(e);
                }
            }
        }
        return cmis;
    }

    /**
     * Builds a serializer that leaves out one named field of three CMIS types; only
     * getCmisTypeDefinition uses it.
     */
    private XStream createXStream() {
        XStream xs = ObjUtils.getXStream();
        xs.omitField(CmisPropertiesType.class, messages2[16]);
        xs.omitField(CmisAllowableActionsType.class, messages2[16]);
        xs.omitField(CmisTypeDefinitionType.class, messages2[16]);
        return xs;
    }

    /**
     * Success means no exception: the connector is built or found in the cache and then discarded.
     */
    public void testCmisConnection(String[] cmisKeyAndValues) throws ScanServerException {
        checkSession();
        try {
            getCmisConnector(cmisKeyAndValues);
        } catch (Exception e) {
            // Logs the first connection string when there is one, and null otherwise.
            logger.error(messages2[491] + (cmisKeyAndValues != null && cmisKeyAndValues.length > 0 ? cmisKeyAndValues[0] : null), e);
            throw (ScanServerException) e;
        }
    }

    public String getCmisRepositories(String[] cmisKeyAndValues) throws ScanServerException {
        checkSession();
        try {
            // Any failure, including a bad key array, is logged with the first connection string
            // and wrapped.
            return ObjUtils.objToXml(getCmisConnector(cmisKeyAndValues).getRepositories());
        } catch (Exception e) {
            logger.error(messages2[492] + cmisKeyAndValues[0], e);
            throw new ScanServerException(e);
        }
    }

    public String getCmisRepositoryInfo(String[] cmisKeyAndValues, String repoId) throws ScanServerException {
        checkSession();
        try {
            // Any failure is logged with the repository id and the first connection string, then
            // wrapped.
            CmisRepositoryInfoType info = getCmisConnector(cmisKeyAndValues).getRepositoryInfo(repoId);
            return ObjUtils.objToXml(info);
        } catch (Exception e) {
            logger.error(String.format(messages2[559], repoId, cmisKeyAndValues[0]), e);
            throw new ScanServerException(e);
        }
    }

    /**
     * Builds the node tree depth-first: each container gets a child node, and the method recurses
     * only into containers whose children list is not empty. It returns the same parent it was
     * given.
     */
    private CmisFolderNodeDTO addCmisFolderNodes(CmisFolderNodeDTO parent, List<CmisObjectInFolderContainerType> objects)
                    throws CmisException, ScanServerException
    {
        for (CmisObjectInFolderContainerType object : objects) {
            CmisProperties props = new CmisProperties(
                    object.getObjectInFolder().getObject().getProperties().getProperty());

            CmisAllowableActionsType actions = object.getObjectInFolder().getObject().getAllowableActions();
            // A null Boolean counts as false. Example: canCreateDocument null and canCreateFolder
            // TRUE give containsChildren true.
            boolean canCreateDocument = actions.isCanCreateDocument() != null && actions.isCanCreateDocument().booleanValue();
            boolean canCreateFolder = actions.isCanCreateFolder() != null && actions.isCanCreateFolder().booleanValue();
            boolean containsChildren = canCreateDocument | canCreateFolder;

            CmisFolderNodeDTO child = new CmisFolderNodeDTO(props.getName(), props.getObjectId(), containsChildren);
            parent.add(child);

            if( object.getChildren().isEmpty() )
                continue;
            addCmisFolderNodes(child, object.getChildren());
        }
        return parent;
    }

    public DataHandler getCmisFolderTree(String[] cmisKeyAndValues, String repoId, String folderId) throws ScanServerException {
        checkSession();
        TempStorage storage = new TempStorage(100*1024);
        GZIPOutputStream out = null;
        try {
            List<CmisObjectInFolderContainerType> objects =
                getCmisConnector(cmisKeyAndValues).getFolderTree(repoId, folderId, true);
            auxLogger.debug(messages2[415]);
            // The repository info is fetched only to get the root folder id. The root node has an
            // empty name and a false children flag.
            CmisRepositoryInfoType repo = getCmisConnector(cmisKeyAndValues).getRepositoryInfo(repoId);
            CmisFolderNodeDTO root = new CmisFolderNodeDTO("", repo.getRootFolderId(), false);
            root = addCmisFolderNodes(root, objects);

            // Only root.children is serialized, gzipped into temporary storage, so the root node
            // itself is not sent.
            out = new GZIPOutputStream(storage.getOutputStream());
            auxLogger.debug(messages2[411]);
            ObjUtils.objToXml(root.children, out);
        } catch (Throwable e) {
            logger.error(String.format(messages2[264], folderId, repoId, cmisKeyAndValues[0]), e);
            throw new ScanServerException(e);
        } finally {
            auxLogger.debug(messages2[461]);
            // Closing the gzip stream writes its trailer, and this must happen before the
            // storage's data source is handed out.
            SafeMethods.close(out);
        }
        return new DataHandler(storage.getDataSource());
    }

    /**
     * Returns the repository's folder types as XML; failures are logged with the repository id and
     * wrapped.
     */
    public String getCmisFolderTypes(String[] cmisKeyAndValues, String repoId) throws ScanServerException {
        checkSession();
        try {
            return ObjUtils.objToXml(getCmisConnector(cmisKeyAndValues).getFolderTypes(repoId));
        } catch (Exception e) {
            logger.error(String.format(messages2[30], repoId, cmisKeyAndValues[0]), e);
            throw new ScanServerException(e);
        }
    }

    /**
     * Returns the repository's document types as XML; failures are logged with the repository id
     * and wrapped.
     */
    public String getCmisDocumentTypes(String[] cmisKeyAndValues, String repoId) throws ScanServerException {
        checkSession();
        try {
            return ObjUtils.objToXml(getCmisConnector(cmisKeyAndValues).getDocumentTypes(repoId));
        } catch (Exception e) {
            logger.error(String.format(messages2[586], repoId, cmisKeyAndValues[0]), e);
            throw new ScanServerException(e);
        }
    }

    public String getCmisTypeDefinition(String[] cmisKeyAndValues, String repoId, String typeId) throws ScanServerException {
        checkSession();
        try {
            CmisTypeDefinitionType type = getCmisConnector(cmisKeyAndValues).getTypeDefinition(repoId, typeId);
            // Unlike the other CMIS methods, this one serializes through createXStream, so the
            // omitted field is left out of the XML.
            return createXStream().toXML(type);
        } catch (Exception e) {
            logger.error(String.format(messages2[370], typeId, repoId, cmisKeyAndValues[0]), e);
            throw new ScanServerException(e);
        }
    }

    /**
     * Indexed throughout for query text, parameter names and the formats of log and error
     * messages.
     */
    private static String[] messages2;
}
