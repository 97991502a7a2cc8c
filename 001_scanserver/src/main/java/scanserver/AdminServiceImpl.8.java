package scanserver;
import com.miriria.workflow.Process.StepState;

import java.awt.geom.Rectangle2D;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import javax.activation.DataHandler;
import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import scanclient.comm.BatchInfo;
import scanclient.comm.ConfigConst.PersistentDomain;
import scanclient.comm.NodeUploadInfo;
import scanclient.model.BarcodeData;
import scanclient.model.Batch;
import scanclient.model.ExtractionData;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.PageData;
import scanclient.model.UuidUtil;
import scanclient.model.auth.User;
import scanclient.model.index.BarcodeRecognitionProfile;
import scanclient.model.index.FeatureZone;
import scanclient.model.index.OCRProfile;
import scanclient.model.index.RecognitionProfile;
import scanclient.model.index.RecognitionZone;
import scanclient.model.stats.StatsConst;
import scanclient.util.AtomicFileOutputStream;
import scanclient.util.FileUtils;
import scanclient.util.ObjUtils;
import scanclient.util.Pair;
import scanclient.util.StringUtils;
import daltetec.graphics.Freeable;
import daltetec.model.workflow.ProcessImpl;
import daltetec.model.workflow.StepImpl;
import daltetec.model.workflow.SubprocessImpl;
import daltetec.model.workflow.UserSecurityContext;
import daltetec.model.workflow.WorkflowImpl;
import daltetec.model.workflow.WorkflowImpl.MalformedWorkflowException;
import daltetec.util.SafeMethods;

import scanserver.clientapi.WebService;
import scanserver.dispatcher.core.DispatcherDelegate;
import scanserver.model.EndUserMessageException;
import scanserver.model.PageCounter;
import scanserver.model.ScanServerException;
import scanserver.util.ConnectionPool;
import scanserver.util.IBatchFilterProviderImpl;
import scanserver.util.hibernate.HbHelpers;
import scanserver.util.hibernate.HibernateUtil;
import scanserver.workflow.WorkflowEngineImpl;

public class AdminServiceImpl
    extends BaseServerService
{

    // -------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------

    private static Logger logger;

    private ConnectionPool connectionPool;

    private JdbcTemplate jdbcTemplate;

    private DataSourceTransactionManager transactionManager;

    private WebService webService2;

    private Timer timer = null;

    private String baseUrl = null;

    private WorkflowEngineImpl workflowEngine = null;

    private String actorId = null;

    private IBatchFilterProviderImpl batchFilterProvider;

    private int pageCountLimit = -1; // -1 disables page counting

    private static final Set<String> allowedActivities;

    private static final String[] messages;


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

            oldJobLoaded = (Job) HbHelpers.toDTO(jobOrig); // doubles as new job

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
        List<BarcodeData> retval = new ArrayList<BarcodeData>();

        BufferedOutputStream oStream1 = null;
        try
        {
            final File imageFile = File.createTempFile(UuidUtil.generateUuid(), null);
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
        }

        return retval;
    }

    public List<ExtractionData> extractZoneData(DataHandler dataHandler, List<Pair<RecognitionZone, RecognitionProfile>> zonesWithProfiles, boolean retrieveImage)
            throws ScanServerException
    {
        List<ExtractionData> retval = null;

        BufferedOutputStream oStream1 = null;
        try
        {
            final File imageFile = File.createTempFile(UuidUtil.generateUuid(), null);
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
        }

        return retval;
    }

    public ExtractionData performOcr(DataHandler dataHandler, Rectangle2D area, OCRProfile profile, byte[] bytes)
            throws ScanServerException
    {
        checkSession();

        ExtractionData retval = null;

        BufferedOutputStream oStream1 = null;
        try
        {
            final File imageFile = File.createTempFile(UuidUtil.generateUuid(), null);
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
            final InputStream iStream = (InputStream) guard.add(dataHandler.getInputStream());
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
