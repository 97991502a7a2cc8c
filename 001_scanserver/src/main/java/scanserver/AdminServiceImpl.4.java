package scanserver;
import com.miriria.workflow.Process;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.zip.GZIPOutputStream;

import javax.activation.DataHandler;
import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.lob.DefaultLobHandler;

import scanclient.clientcomp.ClientComponentSecurity;
import scanclient.comm.ConfigConst;
import scanclient.model.Batch;
import scanclient.model.JobSetupDataDTO;
import scanclient.model.Page;
import scanclient.model.auth.User;
import scanclient.model.meta.ObjectScanner;
import scanclient.model.meta.UniqueUuidEntities;
import scanclient.util.ObjUtils;
import daltetec.model.workflow.ProcessImpl;
import daltetec.model.workflow.UserSecurityContext;
import daltetec.util.SafeMethods;

import scanserver.clientapi.WebService;
import scanserver.model.EndUserMessageException;
import scanserver.model.ScanServerException;
import scanserver.util.AuditLogKeeper;
import scanserver.util.IBatchFilterProviderImpl;
import scanserver.util.ImportJobUtil;
import scanserver.util.TempStorage;
import scanserver.util.hibernate.HbHelpers;
import scanserver.util.hibernate.HibernateUtil;
import scanserver.util.hibernate.Interceptors;
import scanserver.workflow.WorkflowEngineImpl;

@SuppressWarnings({"RedundantCast", "unchecked"})
public class AdminServiceImpl extends BaseServerService {
    private static Logger logger;
    private static Logger auxLogger;
    private JdbcTemplate jdbcTemplate;
    private WebService webService2;
    private Timer timer = null;
    private WorkflowEngineImpl workflowEngine = null;
    private String actorId = null;
    private IBatchFilterProviderImpl batchFilterProvider;
    private static final String[] messages2;

    public String startProcess(long batchId, String jobName, int version, String processXml) throws ScanServerException {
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
                processImpl = (ProcessImpl) session.createQuery(messages2[352]).setLong(messages2[369], xml.getId()).uniqueResult();
                if (processImpl != null && logger.isDebugEnabled()) {
                    logger.debug(ctx + String.format(messages2[373], processImpl.getId(), processImpl.getNodeId(), jobName, processImpl.getVersion()));
                }
                if (processImpl == null) {
                    logger.info(ctx + String.format(messages2[556], xml.getId(), xml.getNodeId(), jobName));
                    if (xml.getNodeId() != 0) {
                        List<?> byCommittedData = session.createQuery(messages2[355]).setLong(messages2[420], xml.getNodeId()).list();
                        if (!byCommittedData.isEmpty()) {
                            if (byCommittedData.size() > 1) {
                                throw new ScanServerException(String.format(messages2[500], xml.getNodeId(), jobName));
                            }
                            processImpl = (ProcessImpl) byCommittedData.get(0);
                            logger.info(ctx + String.format(messages2[209], processImpl.getId(), xml.getNodeId(), jobName));
                        }
                    }
                }
            }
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
            boolean z = false;
            if (processImpl != null) {
                // decide whether the caller may continue with the existing process
                if (xml != null && processImpl.equals(xml) && processImpl.getVersion() == xml.getVersion()) {
                    if (logger.isDebugEnabled()) {
                        logger.debug(ctx + messages2[342]);
                    }
                    z = true;
                } else if (xml == null || (processImpl.getStepCurrent() != null && processImpl.getStepCurrent().equals(xml.getStepCurrent()))) {
                    if (xml == null) {
                        boolean z2 = "Y".equals(session.createSQLQuery(messages2[101]).addScalar(messages2[570], Hibernate.STRING).setString(messages2[68], jobName).uniqueResult());
                        z = z2 && processImpl.getStepCurrent() != null && processImpl.getStepCurrent().getActivity().equals(messages2[223]) && processImpl.getStepState() == Process.StepState.PROCESSING && processImpl.getAssignedActor() != null && processImpl.getAssignedActor().equals(this.actorId) && processImpl.getAssignedUser() != null && processImpl.getAssignedUser().equals(modified);
                    } else if (processImpl.getStepState() == Process.StepState.ERROR || processImpl.getStepState() == Process.StepState.READY) {
                        if (((Number) session.createSQLQuery(messages2[121]).addScalar(messages2[450], Hibernate.INTEGER).setString(messages2[68], jobName).uniqueResult()).intValue() == version) {
                            this.workflowEngine.actorStartingWithProcess(this.actorId, new UserSecurityContext(modified, byProgress), processImpl);
                            z = true;
                        }
                    } else if (processImpl.getStepState() == Process.StepState.PROCESSING && processImpl.getAssignedActor() != null && processImpl.getAssignedActor().equals(this.actorId) && processImpl.getAssignedUser() != null && processImpl.getAssignedUser().equals(modified)) {
                        z = true;
                    }
                }
                if (!z) {
                    throw new ScanServerException(String.format(messages2[41], processImpl.getId(), processImpl.getNodeId(), jobName), false);
                }
                if (logger.isDebugEnabled()) {
                    logger.debug(ctx + String.format(messages2[573], processImpl.getId(), processImpl.getNodeId(), jobName));
                }
            } else {
                long objectId = xml != null ? xml.getNodeId() : 0L;
                if (jobName != null) {
                    Object[] objArr2 = (Object[]) session.createSQLQuery(messages2[566]).addScalar(messages2[192], Hibernate.LONG).addScalar(messages2[570], Hibernate.STRING).setString(messages2[68], jobName).uniqueResult();
                    if (objArr2 != null) {
                        objectId = ((Number) objArr2[0]).longValue();
                        boolean z3 = objArr2[1] != null && objArr2[1].equals("Y");
                        if (!z3) {
                            throw new ScanServerException(String.format(messages2[59], objectId, jobName), false);
                        }
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug(ctx + String.format(messages2[37], objectId, jobName));
                    }
                }
                Number number = (Number) session.createSQLQuery(messages2[58]).setLong(messages2[274], batchId).uniqueResult();
                if (number == null) {
                    throw new ScanServerException(messages2[481] + batchId);
                }
                processImpl = (ProcessImpl) this.workflowEngine.newProcess(this.actorId, new UserSecurityContext(modified, byProgress), batchId);
                BatchManagerDelegate.checkStepAccess(session, modified, number.longValue(), processImpl.getStepCurrent());
                processImpl.setNodeId(objectId);
                processImpl.setBatchId(objectId);
            }
            int version2 = processImpl.getVersion();
            if (processImpl.getTrxId() == 0) {
                this.workflowEngine.startDataTransaction(this.actorId, processImpl);
            }
            session.flush();
            String objToXml = ObjUtils.objToXml(HbHelpers.toDTO(processImpl, HbHelpers.noProcessDataTrxData));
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
                ProcessImpl processImpl = WorkflowDelegate.loadProcessInTransaction(nodeId, trxId);
                if (processImpl == null) {
                    throw new ScanServerException(messages2[72]);
                }
                this.workflowEngine.rollbackDataTransaction(this.actorId, processImpl);
                session.flush();
                String objToXml = ObjUtils.objToXml(HbHelpers.toDTO(processImpl));
                session.getTransaction().commit();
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
            long trxId = loadProcess.getTrxId();
            this.workflowEngine.rollbackDataTransaction(this.actorId, loadProcess);
            String str = null;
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
        if (!batchDir.exists()) {
            logger.error(messages2[371] + id);
        }
        for (Page page : (ArrayList<Page>) (ArrayList) batch.getPages()) {
            if (batchDir.exists() && new File(batchDir, page.getFileName()).exists()) {
                continue;
            }
            logger.error(messages2[562] + page.getFileName() + messages2[590]);
            page.setFullImageMissing(true);
        }
        long startTime = 0L;
        if (auxLogger.isDebugEnabled()) {
            startTime = System.currentTimeMillis();
            logger.debug(String.format(messages2[279], Long.valueOf(batch.getId())));
        }
        String jobXml = getJobXml(batch.getJob());
        if (auxLogger.isDebugEnabled()) {
            logger.debug(String.format(messages2[538], Long.valueOf(System.currentTimeMillis() - startTime)));
        }
        return jobXml;
    }

    public DataHandler exportLob(String str) throws ScanServerException {
        checkSession();
        DefaultLobHandler defaultLobHandler = new DefaultLobHandler();
        try {
            File createTempFile = File.createTempFile(messages2[463], null);
            this.jdbcTemplate.query(messages2[131], new BatchManager$4(this, defaultLobHandler, createTempFile), new Object[]{str});
            return toDataHandler(createTempFile);
        } catch (Exception e) {
            throw handleError(String.format(messages2[122], str), e);
        }
    }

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
        FileInputStream fis = new FileInputStream(file);
        return new DataHandler(new BatchManager$5(this, fis, file));
    }

    public String getConfigData(String domainName, Long... ids) throws ScanServerException {
        checkSession();
        ConfigConst.PersistentDomain domain = ConfigConst.PersistentDomain.valueOf(domainName);
        if (ids == null || ids.length == 0 || (domain != ConfigConst.PersistentDomain.datasources && domain != ConfigConst.PersistentDomain.scanprofiles)) {
            requireJobAdministrator(getUser2());
        }
        Session session = HibernateUtil.openThreadSession();
        Transaction transaction = null;
        try {
            transaction = session.beginTransaction();
            List listDomainEntries = (List) HbHelpers.toDTO(BatchManagerDelegate.listDomainEntries(domain, ids));
            transaction.commit();
            return listDomainEntries == null ? "" : serialize(listDomainEntries);
        } catch (Exception e) {
            SafeMethods.rollback(transaction);
            throw handleError(String.format(messages2[553], domainName), e);
        } finally {
            HibernateUtil.closeThreadSession();
        }
    }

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
            jobSetupDataDTO.jobs = BatchManagerDelegate.loadJobs(session, user, 0);
            auxLogger.debug(messages2[21]);
            jobSetupDataDTO2 = (JobSetupDataDTO) HbHelpers.toDTO(jobSetupDataDTO, HbHelpers.noTrainingDataFilter);
            auxLogger.debug(messages2[261]);
            session.getTransaction().commit();
        } catch (Exception e) {
            SafeMethods.rollback(session.getTransaction());
            throw handleError(messages2[567], e);
        } finally {
            HibernateUtil.closeThreadSession();
        }
        auxLogger.debug(messages2[52]);
        TempStorage tempStorage = new TempStorage(1048576);
        GZIPOutputStream stream = null;
        try {
            stream = new GZIPOutputStream(tempStorage.getOutputStream());
            ObjUtils.objToXml(jobSetupDataDTO2, stream);
        } catch (IOException e) {
            logger.error(messages2[498], e);
            throw new ScanServerException(e);
        } finally {
            SafeMethods.close(stream);
        }
        auxLogger.debug(messages2[461]);
        return new DataHandler(tempStorage.getDataSource());
    }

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
}
