/*
 * Static helpers that load, save, finish and split workflow processes and their batches through
 * Hibernate and a workflow engine looked up by JNDI. saveBatch checks that the process and stored
 * node are current, saves the node, then either prepares the data-transaction commit or calls
 * finishWithProcess, and finally records batch statistics. finishWithProcess may move the process
 * to a named following step, then suspends it or sends it on. splitBatch moves chosen nodes into a
 * new batch with a cloned process and starts transactional moves of their files. Every method
 * except finishWithProcess needs a Hibernate session already bound to the thread.
 */
package scanserver;

import com.miriria.workflow.BranchingStep;
import com.miriria.workflow.Process.StepState;
import com.miriria.workflow.WorkflowException;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

import scanclient.model.Batch;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.PageData;
import scanclient.model.WNode;
import scanclient.model.auth.User;
import scanclient.model.stats.StatsConst.StatsBatchReason;
import scanclient.util.FileUtils;
import scanclient.util.Holder;

import daltetec.model.workflow.BranchingStepImpl;
import daltetec.model.workflow.LinearStepImpl;
import daltetec.model.workflow.ProcessImpl;
import daltetec.model.workflow.StepImpl;
import daltetec.model.workflow.WorkflowImpl;
import daltetec.util.SafeMethods;

import scanserver.model.ScanServerException;
import scanserver.model.SplitInfo;
import scanserver.util.hibernate.HibernateUtil;
import scanserver.workflow.WorkflowEngineImpl;

/**
 * Deals with {@link ProcessImpl}es.
 */
public class WorkflowDelegate {

    /**
     * Assigned at the end of the static initializer from an entry of the string table, so it is
     * set before any method can log.
     */
    private static final Logger LOG;

  /**
   * Binds the job id and template id to named parameters of a stored query; uniqueResult gives
   * null when no process matches and throws when several rows match.
   */
  public static ProcessImpl loadProcess(long jobId, int tplId) throws ScanServerException {
    Session hs = getThreadSession();
    Query q = hs.createQuery(decodedStrings[2]).
        setLong(decodedStrings[26], jobId).
        setInteger(decodedStrings[6], tplId);
    ProcessImpl proc = (ProcessImpl) q.uniqueResult();
    return proc;
  }

  /**
   * Same lookup as loadProcess but keyed by node id and data-transaction id; the node id is bound
   * to the same parameter name that loadProcess uses for the job id.
   */
  public static ProcessImpl loadProcessInTransaction(long nodeId, long trxId) throws ScanServerException {
    Session hs = getThreadSession();
    Query q = hs.createQuery(decodedStrings[21]).
        setLong(decodedStrings[26], nodeId).
        setLong(decodedStrings[1], trxId);
    ProcessImpl proc = (ProcessImpl) q.uniqueResult();
    return proc;
  }

  /**
   * Saves the batch (or the node of the process within it), finishes with the process unless
   * in the middle of a transaction, and records the batch statistics.
   * @param markStepAccessDbName name of the step to move the process to; when null,
   * the current step is used for the statistics
   * @param closeReason statistics reason used when <tt>midTransaction</tt> is set
   * @param newBatch if true, the batch creation date is recorded in the statistics
   */
  public static void saveBatch(Batch batch, ProcessImpl proc, String markStepAccessDbName,
                               String markStepAccessTable, User sessionUser,
                               String takeOutBatchReason,
                               boolean midTransaction, String closeReason,
                               boolean suspending, boolean newBatch)
      throws ScanServerException{
    try { Session hs = getThreadSession();
      // A stale process object is rejected before anything is written.
      getWFlowEngine().checkProcessIsUpToDate(proc);
      // The query is bound to the batch's job id; an empty result raises a RuntimeException, which
      // the catch below wraps into a ScanServerException.
      if(hs.createSQLQuery(decodedStrings[10]).setLong(decodedStrings[5],
          batch.getJobId()).list().isEmpty()) {
            throw new RuntimeException(decodedStrings[16]);
          }
      WNode node;
      // A node id of 0 means the process covers the whole batch; otherwise the node must be found
      // in the batch tree, or the save fails with both ids in the message.
      if(proc.getNodeId() != 0) {
        node = batch.findSubnodeById(proc.getNodeId());
        if(node == null) throw new ScanServerException(
            String.format(decodedStrings[19], proc.getNodeId(), batch.getId()), false);
      } else node = batch;
      // A batch id of 0 means the batch is not stored yet, so the version check is skipped; for a
      // stored batch, a null result means no row matched the node id and its saved version, and
      // the save is refused.
      if(batch.getId() != 0) {
        Number qVer = (Number) hs.createSQLQuery(decodedStrings[13]).
            setLong(decodedStrings[24], node.getId()).
            setLong(decodedStrings[25], node.getSavedVersion()).
            uniqueResult();
        if(qVer == null) {
          throw new ScanServerException(decodedStrings[34], false);
        }
      }
      getWFlowEngine().saveNode(proc, node);
      // Computed before finishWithProcess, which may advance the process, so the statistics name
      // the step the work was done in; with a null mark step the current step name is used.
      String actorKey = markStepAccessDbName != null ? markStepAccessDbName : proc.getStepCurrent().getName();
      Date accessCreated = proc.getAssignedAt();
      // Inside a data transaction the process is not finished; its commit is prepared only when a
      // transaction id is set, and that id is then cleared to 0.
      if(midTransaction) {
        if(proc.getTrxId() != 0) {
          getWFlowEngine().prepareToCommitDataTransaction(proc);
          proc.setTrxId(0);
        }
      } else finishWithProcess(proc, markStepAccessDbName, markStepAccessTable, suspending, sessionUser,
          batch.getJobId());
      // newBatch takes precedence over midTransaction: with both true the reason is NEW and the
      // access time becomes the batch creation date instead of the assignment time.
      String statsReason;
      if(newBatch) {
        statsReason = StatsBatchReason.NEW.name();
        accessCreated = batch.getCreateDate();
      } else if(midTransaction) {
        statsReason = closeReason;
      } else {
        if(suspending) statsReason = StatsBatchReason.SUSPEND.name();
        else statsReason = StatsBatchReason.CLOSE.name();
      }
      // Read after finishing or suspending, so the statistics carry the state left by the engine;
      // a null state records a null mode.
      StepState savedStepState = proc.getStepState();
      BatchManagerDelegate.saveStatsBatch(hs, sessionUser, takeOutBatchReason, node,
          actorKey, savedStepState != null ? savedStepState.toMode().name() : null,
          statsReason, accessCreated);
    } catch(Exception ex) {
      // Every failure is logged; a ScanServerException is rethrown unchanged and any other
      // exception is wrapped.
      LOG.error(decodedStrings[7], ex);
      if(ex instanceof ScanServerException) throw (ScanServerException) ex;
      else throw new ScanServerException(ex);
    }
  }

  /**
   * Finishes with the workflow process <tt>proc</tt>, moving it to the step named
   * <tt>markStepAccessDbName</tt> first when that step follows the current one.
   * When no thread session is open, a session and transaction are opened, committed
   * and closed here.
   * @param markStepAccessDbName name of the step to move to, may be null
   * @param markStepAccessTable name of the branch to select when the current step is branching
   */
  public static void finishWithProcess(ProcessImpl proc, String markStepAccessDbName,
                                       String markStepAccessTable, boolean suspending,
                                       User sessionUser, long batchJobIdIf0)
      throws Exception {
    Session hs = HibernateUtil.getThreadSession();
    // With no thread session, this call owns the session and transaction; otherwise it runs inside
    // the caller's transaction and leaves commit and close to the caller.
    boolean myTransaction = hs == null;
    if( myTransaction) hs = HibernateUtil.openThreadSession();
    try {
      if(myTransaction) hs.beginTransaction();
      getWFlowEngine().checkProcessIsUpToDate(proc);
      StepImpl currentStep = proc.getStepCurrent();
      StepImpl newStep = null;
      // When the name yields no step, or the same step as the current one, no step change happens
      // and only the suspend or send-on part below runs.
      if(markStepAccessDbName != null)
        newStep = ((WorkflowImpl) proc.getWorkflow()).getStepByName(markStepAccessDbName);
      if(newStep != null && !newStep.equals(currentStep)) {
        if(LOG.isDebugEnabled()) LOG.debug(String.format(decodedStrings[11],
            proc.getId(), currentStep.getName(), newStep.getName()));
        // check that the user is allowed to leave the current actor
        String currentActivity = currentStep.getActivity();
        // The current step's activity must equal one of two values from the string table,
        // otherwise leaving it is refused.
        if(!currentActivity.equals(decodedStrings[8]) && !currentActivity.equals(decodedStrings[22])) {
          throw new WorkflowException(String.format(decodedStrings[31],
              currentStep.getName(), proc.getNodeId()));
        }
        // check that the user is supposed to access the new actor
        String newActivity = newStep.getActivity();
        // The target step's activity must equal one other value from the string table.
        if(!newActivity.equals(decodedStrings[23])) {
          throw new WorkflowException(String.format(decodedStrings[20],
              newStep.getName(), newStep.getActivity(), proc.getNodeId()));
        }
        // check that new MarkStep is expected after the current step
        StepImpl stepFollowing = null;
        // A linear step's only successor is its following step; for a branching step the branch
        // whose step equals the target is taken; any other step type is rejected.
        if(currentStep instanceof LinearStepImpl)
          stepFollowing = ((LinearStepImpl) currentStep).getStepFollowing();
        else if(currentStep instanceof BranchingStepImpl) {
          for(Object item : ((BranchingStepImpl) currentStep).getBranches()) {
            BranchingStep.Branch branch = (BranchingStep.Branch) item;
            if(branch.getStep().equals(newStep)) {
              stepFollowing = (StepImpl) branch.getStep();
              break;
            }
          }
        } else throw new WorkflowException(
            String.format(decodedStrings[4],
              currentStep.getName(), currentStep.getClass().getName(), proc.getNodeId()));
        // Null means no branch matched or the linear step has no successor; for a linear step a
        // different successor means the target does not follow the current step.
        if(stepFollowing == null || !stepFollowing.equals(newStep))
          throw new WorkflowException(String.format(decodedStrings[27],
              newStep.getName(), currentStep.getName(), proc.getNodeId()));
        if(LOG.isDebugEnabled()) LOG.debug(String.format(decodedStrings[18],
            proc.getId(), newStep.getName(), currentStep.getName()));
        // check that we allow the client to continue when it changes the actor
        BatchManagerDelegate.checkStepAccess(hs, sessionUser,
            BatchManagerDelegate.findBatchById(batchJobIdIf0, hs), stepFollowing);
        // mark new step
        if(LOG.isDebugEnabled()) LOG.debug(
            String.format(decodedStrings[28], proc.getId(),
                sessionUser.getUserName(), newStep.getName()));
        // The move happens only after the access check; the left step goes into the completed list
        // with the previous assignee, the assignment time and now as end time.
        proc.setStepCurrent(stepFollowing);
        proc.getStepsCompleted().add(new ProcessImpl.CompletedStepEntry(
            currentStep, proc.getAssignedUser(), proc.getAssignedAt(), new Date()));
        if(LOG.isDebugEnabled()) LOG.debug(String.format(decodedStrings[12],
            proc.getId(), currentStep.getName(), newStep.getName()));
        // Later steps use the new step, so a branching target gets its branch selected below.
        currentStep = stepFollowing;
      }
      if(suspending) {
        getWFlowEngine().actorSuspendedProcess(proc.getAssignedActor(), proc);
      } else {  // sending on
        // Sending on from a branching step needs a branch name; null or an empty name throws
        // before the engine is told anything.
        if(currentStep instanceof BranchingStepImpl) {
          if(markStepAccessTable == null || markStepAccessTable.isEmpty())
            throw new WorkflowException(String.format(decodedStrings[15], currentStep.getName()));
          BranchingStepImpl bStep = (BranchingStepImpl) currentStep;
          BranchingStep.Branch branch = bStep.getBranchByName(markStepAccessTable);
          proc.selectBranchingStepBranch(bStep, branch);
        }
        getWFlowEngine().actorFinishedWithProcess(proc.getAssignedActor(), proc);
      }
      // Only a transaction opened here is committed; the caller's transaction is untouched.
      if(myTransaction) hs.getTransaction().commit();
    } catch(Exception ex) {
      // Only a transaction opened here is rolled back, and the original exception is rethrown.
      if(myTransaction) SafeMethods.rollback(hs.getTransaction());
      throw ex;
    } finally {
      // A session opened here is closed whether the work succeeded or failed.
      if(myTransaction) HibernateUtil.closeThreadSession();
    }
  }

  /**
   * Tells the workflow engine that the data transaction <tt>trxId</tt> was committed and,
   * when both flags are false, lets the engine deal with the process afterwards.
   */
  public static void commitDataTransaction(ProcessImpl proc, long trxId, boolean success,
      boolean clientTerminatedIfSuccess) {
    // The engine is always told of the commit; dealWithProcess runs only when both flags are
    // false, so success=false with clientTerminatedIfSuccess=true returns without it.
    getWFlowEngine().dataTransactionCommitted(proc, trxId);
    if (success)
      return;
    if (clientTerminatedIfSuccess)
      return;
    getWFlowEngine().dealWithProcess(proc);
  }

  /**
   * Synchronized so concurrent first calls perform a single JNDI lookup; a NamingException becomes
   * unchecked and nothing is cached, so the next call retries the lookup.
   */
  private static synchronized WorkflowEngineImpl getWFlowEngine() {
    if(wFlowEngine == null) {
      try {
        wFlowEngine = (WorkflowEngineImpl) InitialContext.doLookup(decodedStrings[14]);
      } catch(NamingException ex) {
        throw new RuntimeException(ex);
      }
    }
    return wFlowEngine;
  }

  /**
   * Written only inside the synchronized getter, which caches the engine after the first
   * successful lookup.
   */
  private static WorkflowEngineImpl wFlowEngine;

  private static Session getThreadSession() throws ScanServerException {
    Session hs = HibernateUtil.getThreadSession();
    if(hs == null) throw new ScanServerException(decodedStrings[29]);
    return hs;
  }

  /**
   * <p>Creates a new {@link Batch} object with nodes given by <tt>info.splitNodeIds</tt>,
   * cloning the <tt>proc</tt> object, too.</p>
   * <p>The files of the split pages and their thumbnails are moved to the directory of the
   * new batch; the new process and batch are handed out through the holders.</p>
   */
  public static void splitBatch(ProcessImpl proc, Batch batch, Job job,
      SplitInfo info, String userMgrDb, User sessionUser,
      String takeOutBatchReason, String closeReason,
      Holder<ProcessImpl> outProcHolder, Holder<Batch> outBatchHolder)
      throws ScanServerException, IOException{
    // Capacity keeps the sets under the 0.75 load factor: 6 ids give 6/.75 = 8, so a capacity of
    // 9.
    final int MAX_INT = (int) (info.splitNodeIds.length / .75);
    Set<Long> nodeIds = new HashSet<Long>(MAX_INT+1);
    // Duplicate ids collapse, and ids that match no node in the tree are ignored without an error.
    for(long id : info.splitNodeIds) nodeIds.add(id);
    Set<WNode> splitNodes = new HashSet<WNode>(MAX_INT + 1);
    for(Enumeration en = batch.breadthFirstEnumeration(); en.hasMoreElements();) {
      WNode nd = (WNode) en.nextElement();
      if(nodeIds.contains(nd.getId())) {
        splitNodes.add(nd);
      }
    }
    batch.getStatsBatchSession();
    Batch newBatch = batch.split(splitNodes);
    // When no child was split off, nothing is saved and the holders are left unchanged.
    if(newBatch.getChildCount() == 0) {
      // nothing was split off
      return;
    }
    if(info.priority != null) {
      newBatch.setPriority(info.priority);
      if(LOG.isDebugEnabled()) LOG.debug(String.format(decodedStrings[3],
          batch.getPriority(), newBatch.getPriority()));
    }
    if(info.status != null) {
      // The status must be one the job defines; this check runs after the in-memory split has
      // already been made.
      if(!job.getBatchStatuses().contains(info.status)) {
        throw new ScanServerException(String.format(decodedStrings[0], info.status));
      }
      newBatch.setStatus(info.status);
      if(LOG.isDebugEnabled()) LOG.debug(String.format(decodedStrings[32],
          batch.getStatus(), newBatch.getStatus()));
    }
    if(info.properties != null && !info.properties.isEmpty()) {
      newBatch.addProperties(info.properties);
      if(LOG.isDebugEnabled()) LOG.debug(String.format(decodedStrings[35],
          batch.getPropertyCount(), newBatch.getPropertyCount()));
    }

    // The clone's node and batch ids are reset to 0 so it no longer refers to the original batch
    // or node.
    ProcessImpl newProc = proc.clone();
    newProc.setNodeId(0);
    newProc.setBatchId(0);
    Session session = getThreadSession();
    // The new process is stored and its data transaction started before either batch is saved; the
    // new batch is saved before the original one.
    session.save(newProc);
    getWFlowEngine().startDataTransaction(userMgrDb, newProc);
    getWFlowEngine().saveNode(newProc, newBatch);
    getWFlowEngine().saveNode(proc, batch);

    // Both directories are resolved after the saves, from the batch ids.
    File parentDir = getWFlowEngine().batchDir(batch.getId());
    File newDir = getWFlowEngine().batchDir(newBatch.getId());
    List<Page> newBatchPages = newBatch.getPages();
    // Collects each page's file, every non-null page-data file and each page's base name for the
    // thumbnail lookup; the sets remove duplicate names.
    Set<String> fileNames = new HashSet<String>((int)(newBatchPages.size()/.75) + 1);
    Set<String> thbaseNames = new HashSet<String>((int)(newBatchPages.size()/.75) + 1);
    for(Page page : newBatchPages) {
      thbaseNames.add(FileUtils.extractFileBaseName(page.getFileName()));
      fileNames.add( page.getFileName());
      for(PageData dta : (List<PageData>) (List) page.getPageData()) {
        if(dta.getFileName()!=null)
          fileNames.add(dta.getFileName());
      }
    }
    Set<String> thumbnails = getWFlowEngine().thumbnailsForImages(parentDir, thbaseNames);
    // The array has one slot per file and per thumbnail; it is attached to the new process before
    // any move starts, so slots filled below are seen through the process.
    FileUtils.MoveFileTrxHandle[] handles = new FileUtils.MoveFileTrxHandle[fileNames.size() + thumbnails.size()];
    newProc.setMoveFileTrxHandles(handles);
    // mkdir fails when the directory already exists or cannot be created; the path is logged and
    // the split is aborted.
    if(!newDir.mkdir()) {
      LOG.error(decodedStrings[9] + newDir.getAbsolutePath());
      throw new ScanServerException(decodedStrings[33]);
    }
    // Set only after this call created the directory.
    newProc.setBatchDirDidNotExist(true);
    int ndx = 0;
    // One index runs across both loops, filling files first and then thumbnails from slot 0
    // upward.
    for(String name : fileNames) {
      File src = new File(parentDir, name);
      File tgt = new File(newDir, name);
      handles[ndx++] = FileUtils.startMoveFileTrx(src, tgt);
    }
    for(String tname : thumbnails) {
      File src = new File(parentDir, tname);
      File tgt = new File(newDir, tname);
      handles[ndx++] = FileUtils.startMoveFileTrx(src, tgt);
    }
    if(LOG.isDebugEnabled()) LOG.debug(String.format(decodedStrings[30], handles.length));
    // Both records use the new batch's creation date; the reason joins SPLIT_DONE with
    // closeReason, so "_X" gives "SPLIT_DONE_X".
    Date now = newBatch.getCreateDate();
    BatchManagerDelegate.saveStatsBatch(getThreadSession(), sessionUser,
        takeOutBatchReason, batch, proc.getStepCurrent().getName(),
        proc.getStepState().toMode().name(),
        StatsBatchReason.SPLIT_DONE.name() + closeReason, now);
    BatchManagerDelegate.saveStatsBatch(getThreadSession(), sessionUser,
        takeOutBatchReason, newBatch, newProc.getStepCurrent().getName(),
        newProc.getStepState().toMode().name(),
        StatsBatchReason.SPLIT_DONE.name() + closeReason, now);
    // Either holder may be null, and then that result is not handed out.
    if(outProcHolder != null) outProcHolder.set(newProc);
    if(outBatchHolder != null) outBatchHolder.set(newBatch);
  }

/**
 * Returns the characters of the string; a one-character string has its character XORed with 133
 * first.
 */
private static char[] toXorChars(String encodedString) {
    char[] result = encodedString.toCharArray();
    if (result.length < 2) {
        result[0] ^= 133;
    }
    return result;
}

/**
 * XORs each character in place with key ^ mask, where the mask cycles through seven values by
 * position: position 8 uses 8 % 7 = 1, so mask 221. The result is interned.
 */
private static String xorDecode(int key, char[] encoded) {
    for (int i = 0; i < encoded.length; i++) {
        int mask;
        switch (i%7) {
        case 0: mask=50;
            break;
        case 1: mask=221;
            break;
        case 2: mask=182;
            break;
        case 3: mask=43;
            break;
        case 4: mask=9;
            break;
        case 5: mask=196;
            break;
        default: mask=133;
            break;
        }
          encoded[i] = (char) (encoded[i] ^ (key ^ mask));
    }
    return new String(encoded).intern();
}

/**
 * Holds 36 entries used as query texts, parameter names, message formats, the JNDI name and the
 * logger name.
 */
private static final String[] decodedStrings;
static {
    String[] strings = new String[36];
    int count = 0;
    String input = "";
    int length = input.length();
    char command = 61;
    int offset = -1;
    // the strings come in two segments, each decoded with its own key
    decode: while (true) {
        int mask = 227;
        offset++;
        String encodedString = input.substring(offset, offset + command);
        int method = -1;
        while (true) {
            String decodedString = xorDecode(mask, toXorChars(encodedString));
            switch (method) {
            case 0:
                strings[count++] = decodedString;
                offset += command;
                if (offset < length) {
                    command = input.charAt(offset);
                    break;
                }
                break decode;
            default:
                strings[count++] = decodedString;
                offset += command;
                if (offset < length) {
                    command = input.charAt(offset);
                    continue decode;
                }
                // When the first input is used up, the loop switches to the second input and the
                // key changes below.
                input = "";
                length = input.length();
                command = 30;
                offset = -1;
                break;
            }
            mask = 125;
            offset++;
            encodedString = input.substring(offset, offset + command);
            method = 0;
        }
    }
    // The table is published before the logger, because the logger name is one of its entries.
    decodedStrings = strings;
    LOG = Logger.getLogger(decodedStrings[17]);
}
}
