package scanserver;

import com.miriria.tc.model.object.BatchEnums;
import com.miriria.workflow.Process.StepState;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.jdbc.Work;

import scanclient.comm.BatchInfo;
import scanclient.model.Batch;
import scanclient.model.DataSourceDef;
import scanclient.model.Job;
import scanclient.model.WNode;
import scanclient.model.auth.User;
import scanclient.model.auth.perm.AdminPermission;
import scanclient.model.auth.perm.CustomPermission;
import scanclient.model.auth.perm.PrivateBatchesOfOthersPermission;
import scanclient.model.index.SamplePage;
import scanclient.util.StringUtils;

import daltetec.cognition.registration.RegistrationTrainData;
import daltetec.model.cognition.ClassificationProject;
import daltetec.model.cognition.ClassificationProjectTrainingData;
import daltetec.model.workflow.ProcessImpl;
import daltetec.model.workflow.StepImpl;
import daltetec.util.SafeMethods;

import scanserver.dispatcher.core.DispatcherDelegate;
import scanserver.model.ScanServerException;
import scanserver.model.StatsBatch;
import scanserver.model.UserSession;
import scanserver.util.hibernate.HbHelpers;
import scanserver.util.hibernate.HibernateUtil;
import scanserver.util.hibernate.NullSafeString;

public class BatchManagerDelegate {
    private static final Logger log;
    private static final Logger auditLog;
    private static final String[] STRINGS;

    public static BatchInfo findBatchInfo(Session session, long batchId)
    {
        String sql = STRINGS[66];
        // The tuple is read by position in toBatchInfo, so these 47 scalars must stay in exactly
        // this order and with these types. The first 38 are required fields and the last 9 are the
        // optional upload-state fields.
        SQLQuery hql = session.createSQLQuery(sql)
                .addScalar(STRINGS[86], Hibernate.LONG)
                .addScalar(STRINGS[35], Hibernate.STRING)
                .addScalar(STRINGS[111], Hibernate.STRING)
                .addScalar(STRINGS[149], Hibernate.LONG)
                .addScalar(STRINGS[89], Hibernate.TIMESTAMP)
                .addScalar(STRINGS[148], Hibernate.STRING)
                .addScalar(STRINGS[132], Hibernate.STRING)
                .addScalar(STRINGS[50], Hibernate.INTEGER)
                .addScalar(STRINGS[95], Hibernate.STRING)
                .addScalar(STRINGS[90], Hibernate.STRING)
                .addScalar(STRINGS[163], Hibernate.STRING)
                .addScalar(STRINGS[23], Hibernate.STRING)
                .addScalar(STRINGS[159], Hibernate.STRING)
                .addScalar(STRINGS[64], Hibernate.LONG)
                .addScalar(STRINGS[52], Hibernate.LONG)
                .addScalar(STRINGS[42], Hibernate.STRING)
                .addScalar(STRINGS[150], Hibernate.STRING)
                .addScalar(STRINGS[121], Hibernate.STRING)
                .addScalar(STRINGS[44], Hibernate.LONG)
                .addScalar(STRINGS[27], Hibernate.LONG)
                .addScalar(STRINGS[34], Hibernate.STRING)
                .addScalar(STRINGS[179], Hibernate.LONG)
                .addScalar(STRINGS[80], Hibernate.STRING)
                .addScalar(STRINGS[46], Hibernate.STRING)
                .addScalar(STRINGS[139], Hibernate.TIMESTAMP)
                .addScalar(STRINGS[103], Hibernate.STRING)
                .addScalar(STRINGS[170], Hibernate.STRING)
                .addScalar(STRINGS[122], Hibernate.STRING)
                .addScalar(STRINGS[100], Hibernate.LONG)
                .addScalar(STRINGS[51], Hibernate.LONG)
                .addScalar(STRINGS[53], Hibernate.LONG)
                .addScalar(STRINGS[152], Hibernate.INTEGER)
                .addScalar(STRINGS[141], Hibernate.STRING)
                .addScalar(STRINGS[76], Hibernate.LONG)
                .addScalar(STRINGS[188], Hibernate.INTEGER)
                .addScalar(STRINGS[154], Hibernate.INTEGER)
                .addScalar(STRINGS[114], Hibernate.INTEGER)
                .addScalar(STRINGS[144], Hibernate.INTEGER)
                .addScalar(STRINGS[6], Hibernate.STRING)
                .addScalar(STRINGS[59], Hibernate.TIMESTAMP)
                .addScalar(STRINGS[140], Hibernate.STRING)
                .addScalar(STRINGS[71], Hibernate.INTEGER)
                .addScalar(STRINGS[189], Hibernate.TIMESTAMP)
                .addScalar(STRINGS[177], Hibernate.STRING)
                .addScalar(STRINGS[129], Hibernate.STRING)
                .addScalar(STRINGS[127], Hibernate.STRING)
                .addScalar(STRINGS[15], Hibernate.STRING);

        // The same name is bound here and in the permission query, so both queries see one batch
        // id. The step-state parameter is always the PROCESSING name.
        hql.setLong(STRINGS[86], batchId)
                .setString(STRINGS[56], StepState.PROCESSING.name());

        @SuppressWarnings("unchecked")
        List<Object[]> result = (List<Object[]>) hql.list();
        if (result.isEmpty()) {
            return null;
        } else if (result.size() > 1) {
            // More than one row is logged but not treated as an error.
            log.warn(String.format(STRINGS[91], result.size(), batchId));
        }
        // When several rows match, the last row is used after the warning above. An empty result
        // returns null before any permission lookup.
        Object[] tuple = result.get(result.size()-1);
        BatchInfo bib = null;
        if (tuple != null) {
            bib = toBatchInfo(tuple);
        }

        if (bib != null) {
            SQLQuery userPermsQuery = session.createSQLQuery(STRINGS[136]);
            userPermsQuery.addScalar(STRINGS[86], Hibernate.LONG)
                    .addScalar(STRINGS[162], Hibernate.LONG)
                    .addScalar(STRINGS[93], Hibernate.STRING);
            userPermsQuery.setLong(STRINGS[86], batchId);


            List<Object[]> userPerms = userPermsQuery.list();
            for (Object[] perm : userPerms) {
                long stepId = ((Number) perm[1]).longValue();
                String permId = (String) perm[2];
                // Only permissions of the batch's current step are attached. When the step column
                // is null, currentStepId is 0, so a permission is added only if a row carries step
                // id 0.
                if (bib.currentStepId == stepId) {
                    // Hibernate's load returns a proxy without querying. An unknown permission id
                    // surfaces as ObjectNotFoundException only when the proxy is first used.
                    CustomPermission newPerm = (CustomPermission) session.load(CustomPermission.class, permId);
                    bib.addCurrentStepPermission(newPerm);
                }
            }
        }

        return bib;
    }

    /**
     * Reads columns strictly in query order through the running index i. Inserting or removing a
     * column shifts every later field.
     */
    private static BatchInfo toBatchInfo(Object[] tuple) {
        int i = 0;
        BatchInfo bib = new BatchInfo();
        bib.setId(((Number) tuple[i++]).longValue());
        bib.setUuid(NullSafeString.readDbString((String) tuple[i++]));
        bib.setNodeType(NullSafeString.readDbString((String) tuple[i++]));
        bib.setBatchId(((Number) tuple[i++]).longValue());
        bib.setCreated(new Date(((Timestamp)tuple[i++]).getTime()));
        bib.setBatchName(NullSafeString.readDbString((String) tuple[i++]));
        bib.setJobName(NullSafeString.readDbString((String) tuple[i++]));
        Number priority = (Number) tuple[i++];
        // A null priority becomes 0.
        bib.setPriority((priority != null) ? priority.intValue() : 0);
        bib.setDescription(NullSafeString.readDbString((String) tuple[i++]));

        String currentStepName = NullSafeString.readDbString((String) tuple[i++]);
        String currentStepDisplayName = NullSafeString.readDbString((String) tuple[i++]);
        bib.setCurrentStepName(currentStepName);
        // An empty or null display name falls back to the step name.
        bib.setCurrentStepDisplayName((currentStepDisplayName == null) || currentStepDisplayName.isEmpty() ? currentStepName : currentStepDisplayName);

        bib.setActivity(NullSafeString.readDbString((String) tuple[i++]));
        String stepStateStr = (String) tuple[i++];
        // A non-null value must be a StepState constant name; any other text throws
        // IllegalArgumentException.
        bib.setStepState((stepStateStr != null) ? StepState.valueOf(stepStateStr) : null);

        // These numeric columns are unboxed directly, so a null value throws NullPointerException.
        bib.setOrigBatchId(((Number) tuple[i++]).longValue());
        bib.setCopiedFromBatchId(((Number) tuple[i++]).longValue());
        bib.setStatus(NullSafeString.readDbString((String) tuple[i++]));
        // Only the first character is kept. The column must be non-null and non-empty.
        bib.setPrivat(((String) tuple[i++]).charAt(0));
        // Only the exact value "Y" counts as true; a null value throws NullPointerException.
        bib.setNewBatch(((String) tuple[i++]).equals("Y"));

        bib.setJobId(((Number) tuple[i++]).longValue());
        bib.setJobInstanceId(((Number) tuple[i++]).longValue());

        bib.setCreateUsergroup(NullSafeString.readDbString((String) tuple[i++]));
        bib.setCreateUserId(((Number) tuple[i++]).longValue());
        bib.setCreateUserUsername(NullSafeString.readDbString((String) tuple[i++]));
        bib.setCreateUserName(NullSafeString.readDbString((String) tuple[i++]));
        Timestamp ts = (Timestamp) tuple[i++];
        bib.setLockedOn((ts == null) ? null : new Date(ts.getTime()));
        bib.setLockedUserGroup(NullSafeString.readDbString((String) tuple[i++]));
        bib.setLockUserUsername(NullSafeString.readDbString((String) tuple[i++]));
        bib.setLockUserName(NullSafeString.readDbString((String) tuple[i++]));

        bib.setWorkflowId(((Number) tuple[i++]).longValue());
        Number stepId = (Number) tuple[i++];
        // A null step id is stored as 0, which the permission loop above compares against.
        bib.setCurrentStepId((stepId != null) ? stepId.longValue() : 0L);
        bib.setProcessId(((Number) tuple[i++]).longValue());
        bib.setProcessVersion(((Number) tuple[i++]).intValue());
        bib.setStepErrorSummary(NullSafeString.readDbString((String) tuple[i++]));

        Number paretNodeId = (Number) tuple[i++];
        bib.setParentNodeId((paretNodeId != null) ? paretNodeId.longValue() : 0L);
        bib.setNumFolders(((Number) tuple[i++]).intValue());
        bib.setNumDocs(((Number) tuple[i++]).intValue());
        bib.setNumPages(((Number) tuple[i++]).intValue());
        Number order = ((Number) tuple[i++]);
        bib.setOrder((order == null) ? 0 : order.intValue());

        // With the 47-column query above, tuple.length is 47 and this branch always runs. A
        // 38-column tuple skips it. Each flag here stays null when its column is null, and "Y" is
        // the only true value.
        if (i < tuple.length) { // the trailing upload-state columns are optional
            String suspendedDbValue = (String) tuple[i++];
            bib.suspended = (suspendedDbValue == null) ? null : suspendedDbValue.equals("Y");
            Timestamp submitTs = (Timestamp) tuple[i++];
            bib.submittedOn = (submitTs == null) ? null : new Date(submitTs.getTime());
            bib.submittedAtName = (String) tuple[i++];
            Number attempts = (Number) tuple[i++];
            // Null attempts count becomes 0.
            bib.attempts = (attempts == null) ? 0 : attempts.intValue();
            Timestamp lastAttempt = (Timestamp) tuple[i++];
            bib.lastAttempt = (lastAttempt == null) ? null : new Date(lastAttempt.getTime());
            String uploadedDbValue = (String) tuple[i++];
            bib.uploaded = (uploadedDbValue == null) ? null : uploadedDbValue.equals("Y");
            String failedDbValue = (String) tuple[i++];
            bib.permanentFailure = (failedDbValue == null) ? null : failedDbValue.equals("Y");
            String uploadingDbValue = (String) tuple[i++];
            bib.uploading = (uploadingDbValue == null) ? null : uploadingDbValue.equals("Y");
            bib.lastError = (String) tuple[i++];
        }
        return bib;
    }

    // Throws a SecurityException unless the user may access the given batch.
    static void checkBatchAccess(Session session, User user, final long batchId) {
        // Access is granted only if the returned collection contains the requested batch id
        // itself.
        Collection<Long> accessibleBatchIds = queryJobIds(user, session, 3, batchId, false, false);
        if (!accessibleBatchIds.contains(batchId)) {
            throw new SecurityException(STRINGS[120]);
        }
    }

    static void checkCanDeleteBatch(Session session, User user, BatchInfo bi) throws ScanServerException {
        // Batch-manager access for the job instance allows deletion without any owner check.
        if (user.hasAccessToBatchManagerForJob(bi.jobInstanceId)) { return; }
        final long nodeId = bi.getId();
        final String uuid = bi.getUuid();
        final long batchId = bi.getBatchId();
        // Only users allowed to delete their own batches, or new batches, reach the owner check.
        // Everything else ends in the SecurityException below.
        if (user.canDeleteOwnBatches() || bi.newBatch) {
            try {
                SQLQuery stmt = session.createSQLQuery(STRINGS[178]);
                stmt.addScalar(STRINGS[28], Hibernate.LONG).addScalar(STRINGS[121], Hibernate.STRING)
                        .setLong(STRINGS[149], batchId);
                Object[] tuple = (Object[])stmt.uniqueResult();
                // No row for the batch means the deletion is allowed.
                if (tuple == null) { return; }
                Number userId = (Number) tuple[0];
                boolean owner = ((String) tuple[1]).equals("Y");
                // A disagreement between the stored flag and bi.newBatch is reported as
                // ScanServerException. The catch below rethrows it instead of turning it into a
                // denial.
                if (owner != bi.newBatch) {
                    throw new ScanServerException(String.format(STRINGS[45], bi.newBatch, owner), false);
                }
                // Only the recorded user passes. Any other user falls through to the
                // SecurityException.
                if (user.getId() == userId.longValue()) {
                    return;
                }
            } catch (ScanServerException ssEx) {
                throw ssEx;
            } catch (Exception ex) {
                log.error(String.format(STRINGS[173], nodeId, uuid, bi.newBatch), ex);
            }
        }
        throw new SecurityException(
                String.format(STRINGS[104],
                        user.getId(), nodeId, uuid, batchId, bi.jobInstanceId)
        );
    }

    public static void checkStepAccess(Session session, User user, long processId, StepImpl task) {
        // A process id of 0 means no process and is rejected before the step check.
        if (processId == 0L) { throw new SecurityException(STRINGS[79]); }
        if (task == null) { throw new SecurityException(STRINGS[175]); }
        if (!user.hasAccessToStep(task, processId)) {
            throw new SecurityException(String.format(STRINGS[0], task.getName()));
        }
    }


    public static void checkBatchVisible(Session session, User user, long batchId) {
        // Batch id 0 is rejected without querying. Otherwise the batch is visible only if the
        // query returns at least one row.
        if (batchId == 0L) { throw new SecurityException(STRINGS[126]); }
        SQLQuery sqlQuery = session.createSQLQuery(STRINGS[78])
                .addScalar(STRINGS[53], Hibernate.LONG);
        sqlQuery.setString(STRINGS[98], AdminPermission.INSTANCE.getId())
               .setString(STRINGS[40], PrivateBatchesOfOthersPermission.INSTANCE.getId())
               .setString(STRINGS[186], STRINGS[16])
               .setString(STRINGS[4], STRINGS[38])
               .setLong(STRINGS[125], user.getId())
               .setLong(STRINGS[86], batchId);
        List<Number> jobIdRows = sqlQuery.list();
        if (jobIdRows.isEmpty()) {
            throw new SecurityException(STRINGS[19] + batchId);
        }
    }

    static long findBatchIdByNodeId(long nodeId, Session session) {
        SQLQuery queryBID = session.createSQLQuery(STRINGS[112]);
        queryBID.setLong(STRINGS[44], nodeId);
        Number bId = (Number) queryBID.uniqueResult();
        // Returns -1 when no row exists. Hibernate's uniqueResult throws NonUniqueResultException
        // for more than one row.
        return (bId == null) ? -1L : bId.longValue();
    }

    public static long findBatchIdInThread(long nodeId) {
        Session session = HibernateUtil.getThreadSession();
        // Works only on a thread that already has a bound session.
        if (session == null) { throw new RuntimeException(STRINGS[54]); }
        return findBatchIdByNodeId(nodeId, session);
    }

    static long findBatchIdByQuery(long nodeId, Session session) {
         Query queryBID = session.createQuery(STRINGS[151]);
         queryBID.setLong(STRINGS[105], nodeId);
         Number bId = (Number) queryBID.uniqueResult();
         return (bId == null) ? -1L : bId.longValue();
    }

    public static void saveStatsBatch(Session session, User user, String sessionId, WNode currentNode,
                                      String queue, String mode, String actionName, Date startedAt) {
        Batch batch = currentNode.getBatch();
        // This mutates the node's batch. Audit info is cleared unless the server flag is
        // explicitly true.
        if (!isServerFlagEnabled()) {
            batch.clearAuditInfo();
        }
        StatsBatch statsBatch  = new StatsBatch();
        statsBatch.setReason(actionName);
        statsBatch.updateStats( batch, currentNode, startedAt);
        // A null user is recorded as user id 0.
        statsBatch.setUserId((user != null) ? user.getId() : 0L);
        statsBatch.setSessionId(sessionId);
        statsBatch.setMode(mode);
        // LOCKED is never stored in statistics; it is recorded as READY.
        if (BatchEnums.Mode.LOCKED.name().equals(statsBatch.getMode())) {
            statsBatch.setMode(BatchEnums.Mode.READY.name());
        }
        statsBatch.setQueue(queue);
        session.save(statsBatch);
    }

    static long findIdByNameAndFlag(Session session, String name, boolean user) {
        SQLQuery nodeIdQuery = session.createSQLQuery(STRINGS[30]);
        nodeIdQuery.setString(STRINGS[65], name)
                .setCharacter(STRINGS[121], (user) ? 'Y' : 'N');
        Number id = (Number) nodeIdQuery.uniqueResult();
        // Returns -1 when nothing matches.
        return (id != null) ? id.longValue() : -1;
    }

    public static DataSourceDef getDataSourceDef(final String rep) {
        DataSourceDef ds = (DataSourceDef) HibernateUtil.execHbAction(new HibernateUtil.HibernateLoader<DataSourceDef>() {
            @Override
            public DataSourceDef loadWithSession(Session session) {
                DataSourceDef refreshDS = HbHelpers.getRepository(rep, session);
                if (refreshDS != null) {
                    HbHelpers.load(refreshDS);
                    return (DataSourceDef) HbHelpers.toDTO(refreshDS);
                }
                return null;
            }
        }, false);
        // A missing repository becomes a RuntimeException carrying the requested name.
        if (ds == null) {
            throw new RuntimeException(String.format(STRINGS[73], rep));
        }
        return ds;
    }

    public static DataSourceDef getDataSourceDefById(long dsId) {
        DataSourceDef ds = (DataSourceDef) HibernateUtil.execHbAction(new HibernateUtil.HibernateLoader<DataSourceDef>() {
            @Override
            public DataSourceDef loadWithSession(Session session) {
                DataSourceDef refreshDS = HbHelpers.getRepositoryById(dsId, session);
                if (refreshDS != null) {
                    HbHelpers.load(refreshDS);
                    return (DataSourceDef) HbHelpers.toDTO(refreshDS);
                }
                return null;
            }
        }, false);
        // A missing repository becomes a RuntimeException carrying the requested id.
        if (ds == null) {
            throw new RuntimeException(String.format(STRINGS[11], dsId));
        }
        return ds;
    }

    public static Batch loadBatchWithJob(Session session, long batchId) {
        long start = 0L;
        if (auditLog.isDebugEnabled()) {
            start = System.currentTimeMillis();
            auditLog.debug(String.format(STRINGS[143], batchId));
        }
        Batch batch = (Batch) session.load(Batch.class, batchId);
        if (batch == null) throw new RuntimeException(String.format(STRINGS[130], batchId));
        if (auditLog.isDebugEnabled()) {
            long elapsed = System.currentTimeMillis() - start;
            auditLog.debug(String.format(STRINGS[9], elapsed));
        }

        if (auditLog.isDebugEnabled()) {
            start = System.currentTimeMillis();
            auditLog.debug(String.format(STRINGS[22], batch.getJobId()));
        }
        Job job = (Job) session.load(STRINGS[87], batch.getJobId());
        if (job == null) {
            throw new RuntimeException(String.format(STRINGS[24], batch.getJobId()));
        }

        if (auditLog.isDebugEnabled()) {
            long elapsed = System.currentTimeMillis() - start;
            auditLog.debug(String.format(STRINGS[167], elapsed));
        }
        // Batch and job are converted in one call and then separated again by type below.
        Set<Object> thumbSet = new HashSet<>();
        thumbSet.add(batch);
        thumbSet.add(job);

        if (auditLog.isDebugEnabled()) {
            start = System.currentTimeMillis();
            auditLog.debug(STRINGS[169]);
        }

        Set<Object> dtoSet = (Set<Object>) HbHelpers.toDTO(thumbSet, HbHelpers.batchLoadingFilter);

        if (auditLog.isDebugEnabled()) {
            long elapsed = System.currentTimeMillis() - start;
            auditLog.debug(String.format(STRINGS[171], elapsed));
        }

        // the DTO set holds exactly the batch and its job, in no fixed order
        Iterator<Object> iter = dtoSet.iterator();
        Object one = iter.next();
        Object two = iter.next();

        // The element that is a Job is the job; the other is taken as the batch.
        Job entJob = (one instanceof Job) ? (Job) one : (Job) two;
        Batch entBatch = (Batch) ((two instanceof Job) ? (Batch) one : (Batch) two);

        // Links the converted batch to its converted job before returning it.
        entJob.add(entBatch);

        return entBatch;
    }

    /**
     * Returns false when the property is absent or is anything other than "true" (case ignored). A
     * failed lookup is logged and also yields false.
     */
    private static boolean isServerFlagEnabled()  {
        boolean enabled = false;
        try {
            String enabledProperty = ServerProperties.getServerPropertyValue(STRINGS[37]);
            if (enabledProperty != null) {
                enabled = Boolean.parseBoolean(enabledProperty);
            }
        } catch (Exception ex) {
            log.error(STRINGS[172], ex);
        }
        return enabled;
    }

    public static List<UserSession> findUserSessions(Session session, ProcessImpl process)   {
        SQLQuery sessionsQuery = session.createSQLQuery(STRINGS[174]);
        sessionsQuery.addEntity(UserSession.class)
                     .setString(STRINGS[39], StepState.PROCESSING.name())
                     .setLong(STRINGS[86], process.getNodeId());
        @SuppressWarnings("unchecked")
        List<UserSession> userSessions = sessionsQuery.list();
        return userSessions;
    }

    public static String getServerText() {
        Session session = null;
        Transaction t = null;
        try {
            session = HibernateUtil.getSession();
            t = session.beginTransaction();
            SQLQuery hql = session.createSQLQuery(STRINGS[107])
                    .addScalar(STRINGS[185], Hibernate.TEXT)
                    .setString(STRINGS[74], STRINGS[31]);
            String loginText = StringUtils.nullToEmpty((String) hql.uniqueResult());
            if (log.isTraceEnabled()) {
                log.trace(STRINGS[83] + loginText);
            }
            return loginText;
        } catch (Exception ex) {
            log.error(STRINGS[68], ex);
            // Any failure yields an empty text instead of an exception.
            return "";
        } finally {
            // The transaction is always rolled back, so this read never commits anything.
            SafeMethods.rollback(t);
            SafeMethods.close(session);
        }
    }

    public static RegistrationTrainData trainRegistrationFromSample(SamplePage regSamplePage) throws IOException, InterruptedException {
        Session session = null;
        Transaction t = null;
        try {
            session = HibernateUtil.getSession();
            t = session.beginTransaction();

            String sampleFileName = regSamplePage.getSampleFileName();
            File blocksFile = null;
            log.debug(STRINGS[61], sampleFileName);

            // The temp file is deleted in the finally block even when writing or training throws.
            blocksFile = File.createTempFile(STRINGS[110], null);
            RegistrationTrainData trainData;
            try {
                writeSampleToFile(session, sampleFileName, blocksFile);
                trainData = DispatcherDelegate.trainRegistration(blocksFile, null);
            } finally {
                if (blocksFile != null) {
                    blocksFile.delete();
                }
            }
            // Rolled back even on success, since nothing here should be persisted.
            t.rollback();
            return trainData;
        }
        catch (Exception ex) {
            log.error(STRINGS[13], ex);
            SafeMethods.rollback(t);
            // The same exception is rethrown after rollback. The outer finally still closes the
            // session.
            throw ex;
        } finally {
            SafeMethods.close(session);
        }
    }

    public static void writeSampleToFile(Session session, String sampleUUID, File blocksFile) {
        final File blocksDocument = blocksFile;
        session.doWork(new Work() {

            @Override
            public void execute(Connection connection) throws SQLException {
                PreparedStatement ps = connection
                        .prepareStatement("select BLOCKS, FILE_NM from BPM_REGISTRATION_SAMPLES where IDENT = ?");
                ps.setString(1, sampleUUID);
                ResultSet rs = ps.executeQuery();
                // When no sample matches, the temp file stays as created and no error is raised.
                if (rs.next()) {
                    InputStream blocksStream = rs.getBinaryStream(1);
                    InputStream origins = blocksStream;
                    try {
                        try {
                            FileUtils.copyInputStreamToFile(origins, blocksDocument);
                        } finally {
                            // The copy completes before the result set is closed. Under JDBC,
                            // closing it again below has no effect.
                            rs.close();
                        }
                    } catch (IOException ioex) {
                        // Work.execute may only throw SQLException, so the IOException is wrapped.
                        throw new SQLException(ioex);
                    }
                }
                rs.close();
            }
        });

    }

    public static void storeBatchStream(Session session, long batchId, InputStream stream, String ext, String userMask, boolean download)
            throws SQLException {
        // Runs on the session's own JDBC connection inside its current transaction.
        Work work = new StoreWork(batchId, stream, ext, userMask, download);
        session.doWork(work);
    }

    public static ClassificationProject getClassificationProject(Session session, long jobId) {
        // Hibernate's get returns null for an unknown job id.
        ClassificationProject proj = (ClassificationProject)session.get(ClassificationProject.class, jobId);
        return (ClassificationProject) HbHelpers.toDTO(proj);
    }

    public static ClassificationProjectTrainingData getClassificationTrainingData(Session session, long oid) {
        Query query = session.createQuery(STRINGS[82]);
        query.setLong(STRINGS[26], oid);
        // Returns null when no row matches; more than one row throws NonUniqueResultException.
        ClassificationProjectTrainingData data = (ClassificationProjectTrainingData) query.uniqueResult();
        return data;
    }

    // a single-character string has its character xored with 0x29
    private static char[] toXoredChars(final String x) {
        char[] chars = x.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x29;
        }
        return chars;
    }

    // xors every character with the seed and a 7-step key cycle
    private static String decryptString(int seed, char[] data) {
        int mask = 0;
        for(int i = 0; i < data.length; i++) {
            final char c = data[i];
            // The key repeats every 7 characters; for example, index 8 uses the case 1 mask.
            switch(i % 7) {
                case 0: mask = 0xd9; break;
                case 1: mask = 0x1f; break;
                case 2: mask = 0xc1; break;
                case 3: mask = 0x83; break;
                case 4: mask = 0xeb; break;
                case 5: mask = 0x14; break;
                case 6: default: mask = 0x29; break;
            }
            // XOR is its own inverse, so applying this again with the same seed restores the
            // input.
            data[i] = (char) (c ^ (seed ^ mask));
        }
        // Interned so equal results share one String instance.
        return new String(data).intern();
    }

}
