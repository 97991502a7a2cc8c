package scanserver;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import javax.activation.DataHandler;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.StaleObjectStateException;
import org.hibernate.Transaction;
import scanclient.comm.ConfigConst;
import scanclient.comm.JobInfo;
import scanclient.model.DataSourceDef;
import scanclient.model.Job;
import scanclient.model.auth.User;
import scanclient.model.auth.perm.JobPermission;
import scanclient.model.meta.ObjectScanner;
import scanclient.model.meta.UniqueUuidEntities;
import scanclient.model.notification.JobPublishedNotification;
import scanclient.util.ObjUtils;
import daltetec.model.cognition.ClassificationProject;
import daltetec.model.cognition.ClassificationProjectTrainingData;
import daltetec.util.DbUtils;
import daltetec.util.SafeMethods;
import scanserver.model.EndUserMessageException;
import scanserver.model.JobPublishChecks;
import scanserver.model.JobPublishEntities;
import scanserver.model.ScanServerException;
import scanserver.util.AuditLogKeeper;
import scanserver.util.AuditLogKeeper.Action;
import scanserver.util.ConnectionManager;
import scanserver.util.ConnectionPool;
import scanserver.util.ImportJobUtil;
import scanserver.util.SrvDbUtils;
import scanserver.util.hibernate.HbHelpers;
import scanserver.util.hibernate.HibernateUtil;

public class AdminServiceImpl extends BaseServerService {

    private static Logger logger;

    private static Logger auxLogger;
    private ConnectionPool connectionPool;
    private static final String[] messages2;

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

    private Job persistJob(Session hibernateSession, Job newJob) throws EndUserMessageException, ScanServerException {
        logger.debug(String.format(
                messages2[389],
                newJob.getId(), newJob.getInstanceId(), newJob.getVersion(), newJob.getName()));

        // a job whose instance id differs from its own id is a copy of another job instance
        boolean copy = newJob.getInstanceId() != 0L &&
                newJob.getInstanceId() != newJob.getId();
        boolean updatePublished = false;
        Set permittedGroupsBeforeUpdate = null;

        if (! copy) {
            boolean visible = !newJob.isDeleted();
            if (visible && !ImportJobUtil.isEntityNameUnique(hibernateSession, newJob)) {
                throw new EndUserMessageException(messages2[57] + newJob.getName() + messages2[220], messages2[548]);
            }
        } else {
            long publishedJobId = BatchManagerDelegate.findBatchIdByQuery(
                    newJob.getInstanceId(), hibernateSession);
            if (publishedJobId == newJob.getId()) {
                logger.debug(messages2[75] + publishedJobId + messages2[250]);
                updatePublished = true;
                permittedGroupsBeforeUpdate = StringTable.findGroupsByUserId(newJob.getId(), hibernateSession);
            } else {
                logger.debug(messages2[75] + publishedJobId + messages2[301]);
            }
        }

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

            newJob = (Job) hibernateSession.merge(messages2[305], newJob);
        } catch (StaleObjectStateException e) {
            logger.error(messages2[273], e);
            throw new EndUserMessageException(
                    String.format(messages2[29], newJob.getName(), e.getIdentifier()), messages2[478]);
        }

        newJob.getBatchIndexClass().removeDeletedObjects();
        newJob.getWorkflow().removeDeletedObjectsFormConfiguration();

        if (newJob.getInstanceId() == 0) {
            newJob.setInstanceId(newJob.getId());
        }

        if (!newJob.isDeleted()) {
            BatchManagerUtils.checkGraphForDeletedEntities(newJob, ImportJobUtil.getSharedEntityClasses());
        }

        if (newJob.getInstanceId() == newJob.getId()) {
            JobPermission permission = new JobPermission(newJob.getInstanceId());
            if (hibernateSession.get(JobPermission.class, permission.getId()) == null) {
                hibernateSession.save(permission);
            }
        }

        if (copy && updatePublished) {
            Set permittedGroupsAfterUpdate = newJob.getGroupsPermittedToWorkflowSteps(
                    messages2[223], BatchManagerDelegate.listDomainEntries(
                    ConfigConst.PersistentDomain.groups, hibernateSession));

            Set removedGroups = new HashSet<>(permittedGroupsAfterUpdate);
            Set addedGroups = new HashSet<>(permittedGroupsBeforeUpdate);
            addedGroups.removeAll(permittedGroupsAfterUpdate);

            logger.debug(messages2[546] + removedGroups.size() + messages2[170] + removedGroups);
            logger.debug(messages2[310] + addedGroups.size() + messages2[170] + addedGroups);

            if (!removedGroups.isEmpty()) {
                List<String> removedGroupsSessions = StringTable.findSessionsByGroups(removedGroups, hibernateSession);
                logger.debug(messages2[154] + removedGroupsSessions.size() + messages2[55]);
                StringTable.addNotificationTargets(
                        hibernateSession,
                        new JobPublishedNotification(newJob.getId(), newJob.getInstanceId(), true),
                        removedGroupsSessions);
            }

            if (!addedGroups.isEmpty()) {
                List<String> addedGroupsSessions = StringTable.findSessionsByGroups(addedGroups, hibernateSession);
                logger.debug(messages2[395] + addedGroupsSessions.size() + messages2[55]);
                StringTable.addNotificationTargets(
                        hibernateSession,
                        new JobPublishedNotification(newJob.getId(), newJob.getInstanceId(), false),
                        addedGroupsSessions);
            }
        }
        return newJob;
    }


    public String getJob(long id) throws ScanServerException {
        checkSession();

        try {
            if (logger.isDebugEnabled()) {
                logger.debug(String.format(messages2[438], id));
            }

            return this.jobToXml((Job) HibernateUtil.execHbAction(new BatchManager$7(this, id), false));
        } catch (Exception e) {
            logger.error(String.format(messages2[346], id), e);
            throw new ScanServerException(e);
        }
    }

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
                requireSimpleJobAdministratorForJob(user, job.getInstanceId());
                selectedJobs.add(job);
            }

            @SuppressWarnings("unchecked")
            List<Job> selectedJobsDto = (List<Job>) HbHelpers.toDTO(selectedJobs);
            transaction.commit();
            return ObjUtils.objToXml(selectedJobsDto);
        } catch (Exception e) {
            SafeMethods.rollback(transaction);
            throw handleError(messages2[466], e);
        } finally {
            HibernateUtil.closeThreadSession();
        }
    }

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
                Job jobDTO = (Job) HbHelpers.toDTO(job, HbHelpers.noClassificationProjectFilter);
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

        cleanupPublishedJob(hibernateSession, jobIdFromTableString);

        jobDeletedLogMessages.add(new Action(
                messages2[2], user.getId(), null, job.getName(), jobId));
        job.setDeleted(true);
        job.getBatchIndexClass().setDeleted(true);
        jobDeletedLogMessages.add(new Action(
                messages2[181], user.getId(), null, job.getName(), jobId));
        return jobDeletedLogMessages;
    }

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

            if (jobEditVersion.getId() != jobEditVersion.getInstanceId()) {
                throw new RuntimeException(
                        messages2[375] + jobEditVersion.getId() + ")");
            }

            if (jobEditVersion.getVersion() != version) {
                throw new EndUserMessageException(messages2[167], messages2[50]);
            }

            @SuppressWarnings(value = "unchecked")
            Job jobEditVersionDTO = (Job) HbHelpers.toDTO(jobEditVersion);

            List<String> jobPublisherCheckErrors = JobPublishChecks.checkForErrors(jobEditVersionDTO);

            if (!jobPublisherCheckErrors.isEmpty()) {
                throw new EndUserMessageException(null, jobPublisherCheckErrors);
            }

            hibernateSession.createQuery(messages2[217]).setLong(
                    messages2[97], jobId).executeUpdate();

            Job newSharedEntity = (Job) HbHelpers.copyJobForPublishing(jobEditVersionDTO, JobPublishEntities.jobPublisher());

            ObjectScanner objectScanner = new ObjectScanner(newSharedEntity, new BatchManager$8(this));
            objectScanner.scan();

            List<Object> objectsToMerge = new ArrayList<Object>(objectScanner.getPickedObjects());
            ImportJobUtil.sortSharedEntities(objectsToMerge);
            List<Object> replacements = new ArrayList<Object>();
            for (ListIterator<Object> iterator = objectsToMerge.listIterator(); iterator.hasNext();) {
                Object objectToMerge = iterator.next();
                ObjectScanner.replaceUuidEntityEqualObjects(objectToMerge, replacements);
                replacements.add(hibernateSession.merge(objectToMerge));
            }
            ObjectScanner.replaceUuidEntityEqualObjects(newSharedEntity, replacements);
            newSharedEntity.setCreatedBy(jobEditVersionDTO.getCreatedBy());
            newSharedEntity.setReleaseInstance(jobEditVersionDTO.getReleaseInstance());
            newSharedEntity.setInstanceId(jobEditVersionDTO.getInstanceId());
            newSharedEntity.setPublished(true);
            java.util.Date now = new java.util.Date();
            newSharedEntity.setLastPublished(now);
            newSharedEntity.setLastModified(now);

            hibernateSession.save(messages2[305], newSharedEntity);

            JobInfo jobInfo = (JobInfo) hibernateSession.load(messages2[276], newSharedEntity.getInstanceId());

            jobInfo.setPublished(true);
            jobInfo.setLastPublished(newSharedEntity.getLastPublished());
            jobInfo.setLastModified(newSharedEntity.getLastModified());

            List<String> sessions = StringTable.findSessionsByUserId(Long.valueOf(jobEditVersionDTO.getId()), hibernateSession);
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
            return ObjUtils.objToXml(new Object[] {newSharedEntity.getLastPublished(), newSharedEntity.getId()});
        } catch (Exception e) {
            SafeMethods.rollback(transaction);
            throw handleError(
                    String.format(messages2[583], jobId, version), e);
        } finally {
            hibernateSession.close();
        }
    }

    @SuppressWarnings(value = "rawtypes")
    private void cleanupPublishedJob(Session hibernateSession, long jobIdFromTableString) {
        long publishedJobId = BatchManagerDelegate.findBatchIdByQuery(jobIdFromTableString, hibernateSession);

        hibernateSession.createQuery(messages2[217]).setLong(
                messages2[97], jobIdFromTableString).executeUpdate();

        if (publishedJobId > 0) {
            List<String> sessions = StringTable.findSessionsByUserId(Long.valueOf(publishedJobId), hibernateSession);
            logger.debug(messages2[95] + sessions.size() + messages2[265]);
            StringTable.addNotificationTargets(hibernateSession,
                    new JobPublishedNotification(publishedJobId, jobIdFromTableString, false),
                    sessions);
        }
    }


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


    public String getDataByType(final int dataType) throws ScanServerException {
        checkSession();
        return (String) HibernateUtil.execHbAction(new BatchManager$9(this, dataType), false);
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

            jobs = (List) HbHelpers.toDTO(jobsDB,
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
            Map outMap = (Map) HbHelpers.toDTO(countMap, HbHelpers.noClassificationProjectFilter);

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
        return (String) HibernateUtil.execHbAction(new BatchManager$10(this), false);
    }


    public void updateJobs(String jobsWithLinkedFlowId) throws ScanServerException {
        checkSession();

        User user = getUser2();
        requireJobAdministrator(user);
        List<Object[]> jobs = (List<Object[]>) ObjUtils.objFromXml(jobsWithLinkedFlowId);

        List<Action> actions = new ArrayList<Action>(jobs.size());

        HibernateUtil.execHbAction(new BatchManager$11(this, jobs, actions, user), false);

        AuditLogKeeper.logActions(actions);
    }

    public void removeJobs(String xmlJobNameAndIds)
            throws ScanServerException {
        checkSession();
        User user = getUser2();
        requireJobAdministrator(user);

        List<Object[]> jobs = (List<Object[]>) ObjUtils.objFromXml(xmlJobNameAndIds);

        List<Action> actions = new ArrayList<Action>(jobs.size());

        HibernateUtil.execHbAction(new BatchManager$12(this, jobs, actions, user), false);

        AuditLogKeeper.logActions(actions);
    }

    public String listJobs(boolean exportNames) throws ScanServerException {
        checkSession();
        User user = getUser2();
        requireJobAdministrator(getUser2());
        List<Object[]> result = (List<Object[]>) HibernateUtil.execHbAction(new BatchManager$13(this, user, exportNames));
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

            Map< String, Class< ?>> paramTypes = null;
            if (urlOverride != null) {
                paramTypes = (Map<String, Class<?>>) ObjUtils.objFromXml(urlOverride);
            }
            List<List<String>> resultArr =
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
}
