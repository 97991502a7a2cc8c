package scanserver;

import com.miriria.tc.model.object.BatchEnums;
import com.miriria.util.BatchCleanup;
import com.miriria.workflow.Process;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import scanclient.clientcomp.ClientComponentSecurity;
import scanclient.comm.BatchInfo;
import scanclient.model.Batch;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.WNode;
import scanclient.model.auth.User;
import scanclient.model.meta.ObjectScanner;
import scanclient.model.meta.UniqueUuidEntities;
import scanclient.model.notification.BatchDeletedNotification;
import scanclient.model.stats.StatsConst;
import scanclient.util.Holder;
import scanclient.util.ObjUtils;
import daltetec.model.workflow.ProcessImpl;
import daltetec.model.workflow.StepImpl;
import daltetec.util.SafeMethods;

import scanserver.clientapi.WebService;
import scanserver.model.PageCounter;
import scanserver.model.ScanServerException;
import scanserver.model.SplitInfo;
import scanserver.model.UserSession;
import scanserver.stats.StatsDelegate;
import scanserver.util.IBatchFilterProviderImpl;
import scanserver.util.hibernate.HbHelpers;
import scanserver.util.hibernate.HibernateUtil;
import scanserver.workflow.WorkflowEngineImpl;

public class AdminServiceImpl extends BaseServerService
{
	private static Logger logger;
	private static Logger auxLogger;
	
	private JdbcTemplate jdbcTemplate;
	
	private WebService webService2;
	
	private Timer timer=null;
	
	private WorkflowEngineImpl workflowEngine=null;
	private String actorId=null;
	
	private IBatchFilterProviderImpl batchFilterProvider;
	private int pageCountLimit=-1;
	
	private static final String[] messages2;

	//=================================================================================================    
	
	private Long[] deleteBatches(User user, List<BatchInfo> infoList, boolean deleteDisabledUser, boolean notifyUsers) throws ScanServerException
	{
		ArrayList<Long> ret = new ArrayList<Long>(infoList.size());
		List<Long> removedBatches=new ArrayList<Long>();
		
		for (BatchInfo info : infoList)
		{
			Session session = HibernateUtil.getSession();
			try {
				session.beginTransaction();
				
				if (logger.isDebugEnabled() && info!=null) {
					logger.debug( String.format(messages2[434], info.id, info.uuid, info.batchId, info.processId, info.processVersion, info.newBatch));
				}
				
				if (info.id == 0)
				{ // only the uuid is known, try to load the batch id
					if (info.uuid==null || info.uuid.isEmpty()) {
						throw new ScanServerException(messages2[580], false);
					}
					
					long id = BatchManagerDelegate.findIdByNameAndFlag(session, info.uuid, info.newBatch);
					
					if (id == -1)
					{// not found
						logger.warn(String.format(messages2[40], info.uuid));
						session.getTransaction().rollback();						
						continue;
					} else {
						info.id=id;
						info.batchId=id;
						
						if (logger.isDebugEnabled()) {
							logger.debug(String.format(messages2[201], info.uuid, info.id));
						}
					}
		
				}
				
				if (info.id == 0 || info.batchId==0) {
					throw new ScanServerException(messages2[449], false);
				}
				
				BatchManagerDelegate.checkCanDeleteBatch(session, user, info);
				
				// set only for new batches or batches without a process
				Boolean sysBatchFlag=null;
				
				ProcessImpl proc = null;
				StepImpl step=null;
				BatchEnums.Mode mode = null;
				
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
						
						sysBatchFlag=sysBatchFlagString.equals("Y");
					}
				}
				if(info.processId > 0)
				{
					Criteria criteria = session.createCriteria(ProcessImpl.class);
					criteria = criteria.add(Restrictions.eq(messages2[545], info.processId));
					criteria = criteria.add(Restrictions.eq(messages2[278], info.processVersion));
					try
					{
						proc = (ProcessImpl)criteria.uniqueResult();
					}
					catch (HibernateException e)
					{
						logger.warn(String.format(messages2[256], info.processId, info.processVersion));
							
					}
					
					if (proc!=null)
					{
						if(!deleteDisabledUser){
							if (proc.getStepState() == Process.StepState.PROCESSING && proc.getStepCurrent() != null && (sysBatchFlag==null || !sysBatchFlag.booleanValue())){
							   logger.info(String.format(messages2[472], info.getId()));
							   session.getTransaction().rollback();
							   continue;
							}
						}
						step = proc.getStepCurrent();				
						mode = proc.getStepState() != null ? proc.getStepState().toMode() : null;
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
				
									
				if(info.id==info.batchId)
				{
					session.createSQLQuery(
							messages2[367]).setLong(messages2[192],info.batchId).executeUpdate();
					
					session.createSQLQuery(
							messages2[456]).setLong(messages2[192],info.batchId).executeUpdate();
										
				} else{
					Batch batch = (Batch) session.load(Batch.class, info.getBatchId());
					batch.setSavedVersion(batch.getSavedVersion()+1);
					WNode bo = batch.findSubnodeById(info.id);
					WNode parent = (WNode)bo.getParent();
					bo.removeFromParent();
					session.delete(bo);
					if (parent !=batch)
					{
						parent.setSavedVersion(parent.getSavedVersion()+1);
					}
				}
				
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


				session.getTransaction().commit();
				ret.add(info.id);
				
				if(info.id ==info.batchId){
					removedBatches.add(info.batchId);
				}

			} catch(Exception e) {
				logger.error( String.format(messages2[479], info.id, info.uuid, info.batchId), e);
				SafeMethods.rollback(session.getTransaction()); 
				if (e instanceof SecurityException) {
					throw new ScanServerException(e, false);
				} else {
					throw (e instanceof ScanServerException ? (ScanServerException) e : new ScanServerException(e));
				}
				
			} finally {
				SafeMethods.close(session);
			}		
			
		}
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
		final String loggPrefix = messages2[185];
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
						long processId = (newWfProcessInfo[1]!=null ? ((Number)newWfProcessInfo[1]).longValue() : 0);
						
						if (processId == 0)
						{ // no process: stop here
							if (logger.isDebugEnabled()) {
								logger.debug(loggPrefix + String.format(messages2[282], batchId, userName));
							}
							break;
						}
						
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
						User user = getUser2();
						
						if (stepName == null || !stepName.equals(messages2[223]) || stepState== null || !stepState.equals(Process.StepState.PROCESSING.name()))
						{
							logger.info(loggPrefix + String.format(messages2[19], processId, workflowKey, stepState, batchId, userName));
							continue;
						}
						if (userAssignment == null || !userAssignment.equals(this.actorId) || userId!=user.getId())
						{
							logger.info(loggPrefix + String.format(messages2[407], processId, workflowKey, stepState));
							continue;
						}
					
						logger.info(loggPrefix + String.format(messages2[63],processId, workflowKey, stepState,batchId, userName, user.getUserName(), user.getId()));
						ProcessImpl proc = (ProcessImpl)session.load(ProcessImpl.class, processId);
						
						session.delete(proc);
						
						isFinished = true;
						
					} // for process			
					
				} else { // no process found for the user
					if (logger.isDebugEnabled()) {
						logger.debug(loggPrefix + messages2[445] + userName);
					}					
				}
				
				if (isFinished)
				{
					session.getTransaction().commit();
				} else {
					SafeMethods.rollback(session.getTransaction());
				}
				
			} catch (Exception e)
			{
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
		checkSession();
		
		Job job = (Job)deserialize (batchXmlStr, new Class[0]);
				
		Batch batch=job.getBatch();
		long  jobId=batch.getJobId();
		
		if(jobId==0){
			throw new ScanServerException(messages2[502]);
		}
		
		long  batchId=batch.getId();
		String  stepName= batch.getClientStepName();
		String nextBranchName = batch.getNextBranchName();
		
		if (logger.isDebugEnabled())   	{
			logger.debug(String.format(messages2[364], batchId, batch.getUuid(), jobId, processId, trxId, stepName, nextBranchName, commit, message, lastStep));
		}
		
		ObjectScanner scanner = new ObjectScanner(job, UniqueUuidEntities.picker());
		scanner.scan();
		Session session = HibernateUtil.openThreadSession();
		Collection objsState  = null;
		ProcessImpl processDto = null;
		
		ProcessImpl process = null;
		
		try
		{
			session.beginTransaction();
			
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
				node = batch.findSubnodeById(nodeId);
				if (node == null)
					throw new ScanServerException(String.format(messages2[173], nodeId, batchId), false);

				if (logger.isDebugEnabled())
				{
					logger.debug(String.format(messages2[530], node.getId(), node.getUuid()));
				}
			}
			else {
				if (batchId != 0)
					throw new ScanServerException(String.format(messages2[236], process.getId(), batchId), false);
				node = batch;
			}
			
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
					
					pcounter.add(newPages);
					logger.info(String.format(messages2[245], newPages, pcounter.getPageCount(), pageCountLimit));
				}
				
				if (pcounter.getPageCount() >= this.pageCountLimit) {
					logger.warn(String.format(messages2[108], pageCountLimit, pcounter.getPageCount()));
				}
			}
			
			if ((batch.getId() == 0 || batch.isNewBatch()) && batch.getCreatedBy() == null)
			{
				batch.setCreatedBy(user);
			}
			// the batch is no longer new once saved
			batch.setNewBatch(false);
			
			WorkflowDelegate.saveBatch(batch, process, stepName, nextBranchName, user, sessionId, commit, message, lastStep ,false);
			session.flush();
			objsState =  scanner.getPickedObjectsState(UniqueUuidEntities.getter());
			
			processDto = (ProcessImpl)HbHelpers.toDTO(process, HbHelpers.noProcessDataTrxData);
			
			session.getTransaction().commit();

		} catch (Exception e) {  
			logger.error(String.format(messages2[22], batch.getId(), batch.getUuid()),  e);
			SafeMethods.rollback(session.getTransaction());
			if (process != null) { this.workflowEngine.dataTransactionRolledBack(process, trxId, false); }
			throw (e instanceof ScanServerException ? (ScanServerException)e : new ScanServerException(e));
		} finally {
			HibernateUtil.closeThreadSession();
		}

		try
		{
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
		if (secureHash == null || secureHash.isEmpty()) throw new ScanServerException(messages2[316]);
		String hash = ("" + processId + trxId + fileNames.toString());
		hash = ClientComponentSecurity.generateHash(hash);
		if (!hash.equals(secureHash))
		{
			logger.error(messages2[516] + webService2.getRequest().getRemoteAddr());
			throw new ScanServerException(messages2[73]);
		}
		
		if (logger.isDebugEnabled()) logger.debug(String.format(messages2[298], processId, trxId, (fileNames != null ? fileNames.size() : 0)));
		
		if (fileNames == null || fileNames.isEmpty()) return Collections.emptyList();
		
		Session session = HibernateUtil.openThreadSession();
		try
		{
			session.beginTransaction();
			
			List<String> deletedFileNames = new ArrayList<String>(fileNames.size());
		
			// check that the process is still in place
			ProcessImpl process = null;
			process = WorkflowDelegate.loadProcessInTransaction (processId, trxId);
			
			if(process!=null)
			{
				File trxFilesDir=workflowEngine.trxDir(trxId);
				
				for (String fileName : fileNames)
				{
					File tmpFile = new File(trxFilesDir, fileName);
			
					if (!isInsideDir(trxFilesDir, tmpFile))
					{
						logger.warn(String.format(messages2[387], tmpFile.getAbsolutePath()));
						continue;
					}
			
					if (tmpFile.exists())
					{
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
						logger.warn(String.format(messages2[387], tmpFile.getAbsolutePath()));
					}
					
				} // for
				
			}
			else
			{
				logger.warn(String.format(messages2[425], processId, trxId));
			}
			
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
	
	private static boolean isInsideDir(File dir, File file) throws IOException
	{
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
		return filePath.startsWith(prefix);
	}
	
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
    		if(!(ex instanceof ScanServerException)){
    			logger.error(String.format(messages2[544], jobInstanceId, expectedCount), ex);
    		}
    		throw (ex instanceof ScanServerException ? (ScanServerException)ex : new ScanServerException(ex, !(ex instanceof EmptyResultDataAccessException)));
    	}
    }
	
	public String splitProcess(long batchId,
			String processXmlStr, long[] splitNodeIds, String finishStepName, String finishState,
			String nextAssignedStepName, String assignedStepStateNew, boolean processWithNewBatch,
			boolean commitNextProcess, boolean releaseNextProcess, boolean releaseSavedWorkflow, String splitName) throws Exception
	{
		checkSession();
		
		ProcessImpl newProcess = null;
		ProcessImpl[] sourceNewProcesses = new ProcessImpl[2];
		long transactionId = 0;
		
		Session session = HibernateUtil.openThreadSession();
		
		try
		{
			session.beginTransaction();
			   
			User user = getUser2();
			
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
			WorkflowDelegate.splitBatch(process1, batch1, job, splitInfo, this.actorId, user, getUserSession().getSessionId(), splitName, outProcess, outBatch);
			
			newProcess = (ProcessImpl)outProcess.get();
			Batch batch2 = (Batch)outBatch.get();
			transactionId = newProcess.getTrxId();
			
			if (newProcess == null || batch2 == null)
			{
				session.getTransaction().rollback();
				return null;
			}
			// finish the source process
			if (processWithNewBatch)
			{
				WorkflowDelegate.finishWithProcess(process1, finishStepName, finishState, releaseNextProcess, user, batch1.getJobId());
			}
			
			// process the new one
			if (commitNextProcess)
			{
				WorkflowDelegate.finishWithProcess(newProcess, nextAssignedStepName, assignedStepStateNew, releaseSavedWorkflow, user, batch2.getJobId());
			}
			else
			{
				newProcess.setTrxId(0);
			}
			
			session.flush();
			sourceNewProcesses[0] = (ProcessImpl)HbHelpers.toDTO(process1, HbHelpers.noProcessDataTrxData);
			sourceNewProcesses[1] = (ProcessImpl)HbHelpers.toDTO(newProcess, HbHelpers.noProcessDataTrxData);
			
			session.getTransaction().commit();
		} catch (Exception e) {  
			logger.error(messages2[519], e);
			SafeMethods.rollback(session.getTransaction());
			
			if (newProcess != null)
			{
				this.workflowEngine.dataTransactionRolledBack(newProcess, transactionId, true);
			}
			throw (e instanceof RuntimeException ? (RuntimeException)e : new ScanServerException(e));
		} finally {
			HibernateUtil.closeThreadSession();
		}

		try
		{
			WorkflowDelegate.commitDataTransaction(newProcess, transactionId, false, releaseSavedWorkflow);
			return ObjUtils.objToXml(sourceNewProcesses);
			 
		} catch (Exception e)
		{
			logger.error(messages2[519], e);
			throw new ScanServerException(e);
		}
	}
	
}
