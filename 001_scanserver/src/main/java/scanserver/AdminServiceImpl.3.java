package scanserver;
import com.miriria.utils.batchfilter.IBatchFilter;
import com.miriria.utils.batchfilter.IBatchInfo;
import com.miriria.workflow.Process;
import com.miriria.workflow.WorkflowException;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.activation.DataHandler;
import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.StaleObjectStateException;
import org.hibernate.criterion.Restrictions;
import scanclient.comm.BatchInfo;
import scanclient.model.Page;
import scanclient.model.WNode;
import scanclient.model.auth.User;
import scanclient.util.FileUtils;
import scanclient.util.ObjUtils;
import scanclient.util.Pair;

import daltetec.filter.BatchInfoFilter;
import daltetec.model.workflow.ProcessImpl;
import daltetec.model.workflow.UserSecurityContext;
import daltetec.util.SafeMethods;

import scanserver.clientapi.WebService;
import scanserver.model.ScanServerException;
import scanserver.util.ConnectionPool;
import scanserver.util.IBatchFilterProviderImpl;
import scanserver.util.IBatchInfoImpl;
import scanserver.util.hibernate.HbHelpers;
import scanserver.util.hibernate.HibernateUtil;
import scanserver.util.hibernate.Interceptors;
import scanserver.util.hibernate.NullSafeString;
import scanserver.workflow.WorkflowEngineImpl;

public class AdminServiceImpl extends BaseServerService {
    private static Logger logger;
    private static final String[] messages;
    private ConnectionPool connectionPool;
    private WebService webService2;
    private WorkflowEngineImpl workflowEngine = null;
    private String actorId = null;
    private IBatchFilterProviderImpl batchFilterProvider;
    private List<IBatchFilter> batchFilters = null;
    /**
     * this set is used to filter looking batches
     */
    private static final Set<String> allowedActivities;

    public List<String[]> listPages(long batchId) throws ScanServerException {
        checkSession();
        if (batchId == 0) {
            throw new ScanServerException(messages[569]);
        }
        Session session = HibernateUtil.getSession(Interceptors.get(Interceptors.Kind.LoadBatch));
        try {
            session.beginTransaction();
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

    public List<String[]> listTrxFiles(long batchId) throws ScanServerException {
        checkSession();
        if (batchId == 0) {
            throw new ScanServerException(messages[14] + batchId);
        }

        File dir = workflowEngine.trxDir(batchId);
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
                md5_hash = "";
            }
            result.add(new String[]{trx.getName(), md5_hash});
        }
        return result;
    }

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
            List jstatuses = session.createSQLQuery(messages[127]).setLong(messages[274], batch_info.jobId).list();
            batch_info.jobStatuses = new ArrayList<>(jstatuses);
            Object rn = session.createSQLQuery(messages[495]).addScalar(messages[246], Hibernate.TEXT).setLong(messages[192], batch_info.batchId).uniqueResult();
            if (rn instanceof String) {
                batch_info.notes = (String) rn;
            }
            if (batch_info.stepState ==  Process.StepState.ERROR) {
                ProcessImpl err_process = (ProcessImpl) session.load(ProcessImpl.class, batch_info.processId);
                batch_info.stepError = err_process.getErrorDetail();
            }

            session.getTransaction().commit();
            return formatBatchInfo(batch_info);
        } catch (Exception e) {
            logger.error(String.format(messages[10], batchId), e);
            SafeMethods.rollback(session.getTransaction());
            throw new RuntimeException(e);
        } finally {
            SafeMethods.close(session);
        }
    }

    public boolean updateBatch(String batchInfoXml, String batchName, String description, String notes, String batchStatus) throws ScanServerException {
        checkSession();
        BatchInfo batch_info = (BatchInfo) deserialize(batchInfoXml, new Class[0]);
        checkBatchManagerForJob(getUser2(), batch_info.jobInstanceId);
        Session session = HibernateUtil.getSession();
        try {
            session.beginTransaction();
            Number vlock = (Number) session.createSQLQuery(messages[66]).addScalar(messages[329], Hibernate.INTEGER).setLong(messages[369], batch_info.getProcessId()).setInteger(messages[144], batch_info.getProcessVersion()).uniqueResult();
            if (vlock.intValue() == 1) {
                Query qbatches = session.createSQLQuery(messages[520]).setString(messages[571], NullSafeString.writeDbString(batchName != null ? batchName : batch_info.batchName)).setString(messages[70], NullSafeString.writeDbString(description != null ? description : batch_info.description)).setString(messages[246], NullSafeString.writeDbString(notes != null ? notes : batch_info.notes)).setString(messages[139], NullSafeString.writeDbString(batchStatus != null ? batchStatus : batch_info.status)).setLong(messages[192], batch_info.getBatchId());
                qbatches.executeUpdate();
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
        List<BatchInfo> result = bil;
        if (batchFilters != null) {
            List<IBatchInfo> dalist = new ArrayList<IBatchInfo>(bil.size());
            for (BatchInfo bi : bil) {
                dalist.add(new IBatchInfoImpl(bi));
            }
            batchFilterProvider.setCurrentUser(user);
            try {
                for (IBatchFilter bf : batchFilters) {
                    try {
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

    public DataHandler exportBatches(String activity, String batchFilterXml) throws ScanServerException {
        checkSession();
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
            SafeMethods.close(session);
        }
        List<BatchInfo> bil = filterBatches(batches, user);
        try {
            return toBatchesHandler(bil, null, null);
        } catch (IOException e) {
            logger.error(messages[509], e);
            throw new ScanServerException(e);
        }
    }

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
            return toBatchesHandler(bil, null, null);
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
            int i = 0;
            //then repeat each batch until the suitable will be found
            for (BatchInfo bi : batches) {
                try {
                    i++;
                    if (logger.isDebugEnabled()) {
                        logger.debug(String.format(messages[543], i, batches.size(), bi.getId(), bi.getProcessId()));
                    }
                    batch_info = bi;
                    process_result = loadStartableProcess(session, bi.getId());
                    session.getTransaction().commit();
                    long time2 = System.currentTimeMillis();
                    if (logger.isDebugEnabled()) {
                        logger.debug(String.format(messages[61], i, batches.size(), bi.getId(), bi.getProcessId(), time2 - start_time));
                    }
                    return formatPair(new Pair(batch_info, process_result));
                } catch (Exception e) {
                    if (e instanceof WorkflowException || e instanceof StaleObjectStateException) {
                        //the batch is not startable or was taken concurrently: try the next one
                        if (logger.isDebugEnabled()) {
                            logger.debug(String.format(messages[383], bi.getId(), bi.getProcessId(), e));
                        }
                        SafeMethods.rollback(session.getTransaction());
                        session.clear();
                        session.beginTransaction();
                        continue;
                    } else {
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
            return formatProcess(process);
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
            if (pnow == null) {
                throw new BatchLockException(messages[437] + process.getNodeId() + messages[39]);
            }
            BatchManagerDelegate.checkBatchVisible(session, getUser2(), process.getNodeId());

            if (batchLockVersion != -1) {
                Object check = session.createSQLQuery(messages[107]).setLong(messages[420], process.getNodeId()).setInteger(messages[450], batchLockVersion)
                        .uniqueResult();
                if (check == null) {
                    throw new BatchLockException(messages[437] + process.getNodeId() + messages[453]);
                }
            }
            if (pnow.getVersion() == process.getVersion()) {
                workflowEngine.actorResumingWithProcess(actorId, new UserSecurityContext(getUser2(), webService2.getInternalSessionId()), pnow);
            } else {
                //same as for start:
                workflowEngine.actorStartingWithProcess(actorId, new UserSecurityContext(getUser2(), webService2.getInternalSessionId()), pnow);
            }
            session.flush();
            process = (ProcessImpl) HbHelpers.toDTO(pnow);
            session.getTransaction().commit();
            return formatProcess(process);
        } catch (Exception e) {
            logger.error(messages[296], e);
            SafeMethods.rollback(session.getTransaction());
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
        ProcessImpl process = (ProcessImpl) session.createCriteria(ProcessImpl.class).add(Restrictions.eq(messages[420], batchId)).uniqueResult();
        if (!allowedActivities.contains(process.getCurrentStep().getActivity())) {
            throw new WorkflowException(String.format(messages[94], process.getId()));
        }
        workflowEngine.actorStartingWithProcess(actorId, new UserSecurityContext(getUser2(), webService2.getInternalSessionId()), process);
        session.flush();
        ProcessImpl rprocess = (ProcessImpl) HbHelpers.toDTO(process);
        return rprocess;
    }

    /**
     * report an error for the given process
     * @param errorProcessXml serialized process
     * @param error error description
     */
    public void hitProcessError(String errorProcessXml, String error) throws ScanServerException {
        checkSession();
        ProcessImpl process = (ProcessImpl) deserialize(errorProcessXml, new Class[0]);
        if (logger.isDebugEnabled() && process != null) {
            logger.debug(String.format(messages[451], process.getId(), process.getNodeId(), process.getBatchId(), process.getTrxId(), error));
        }
        Session s = HibernateUtil.openThreadSession();
        try {
            s.beginTransaction();
            if (WorkflowDelegate.loadProcess(process.getId(), process.getVersion()) == null) {
                if (logger.isDebugEnabled()) {
                    logger.debug(messages[27]);
                }
                s.getTransaction().rollback();
                return;
            }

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

}
