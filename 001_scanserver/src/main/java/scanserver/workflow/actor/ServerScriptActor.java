/*
 * Runs a workflow step's server-side script on the batch of the process's node, then moves the
 * process on according to the returned value. workOn tells the engine the actor is starting or
 * resuming, builds a script environment holding a WorkflowEngineProxy, and calls the script
 * function with the batch. From the result it reads a branch name and an optional split list. For
 * branching steps the named branch is selected. A non-empty split list makes splitBatch create new
 * batches and processes; otherwise closeNode finishes the process. Both finish paths change the
 * workflow inside a Hibernate transaction and commit the process data transaction only afterwards.
 */
package scanserver.workflow.actor;

import com.miriria.tc.model.object.INode;
import com.miriria.tc.model.object.ScriptResult.ResultProp;
import com.miriria.workflow.BranchingStep;
import com.miriria.workflow.Process.StepState;
import com.miriria.workflow.Step;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import scanclient.model.Batch;
import scanclient.model.BatchPersistConst;
import scanclient.model.Job;
import scanclient.model.stats.StatsConst;
import scanclient.tc.model.objectimpl.TCNode;
import scanclient.util.Holder;
import scanclient.util.StringUtils;

import daltetec.model.RuntimeEnv;
import daltetec.model.workflow.BranchingStepImpl;
import daltetec.model.workflow.ProcessImpl;
import daltetec.model.workflow.StepImpl;
import daltetec.model.workflow.SystemSecurityContext;
import daltetec.scripting.ScriptEnvironment;
import daltetec.scripting.ScriptEnvironmentFactory;
import daltetec.scripting.ScriptExecutor;
import daltetec.scripting.ScriptObject;
import daltetec.util.SafeMethods;

import scanserver.WorkflowDelegate;
import scanserver.model.SplitInfo;
import scanserver.util.DbServerScript;
import scanserver.util.SrvDbActionExecutor;
import scanserver.util.hibernate.HibernateUtil;

/**
 * Workflow actor that executes the step's script on the server and then closes,
 * branches or splits the process according to the script result.
 */
public class ServerScriptActor extends AbstractInvokableActor {
    /**
     * Shared with both nested helper classes through getLog.
     */
    private final static Logger LOG = Logger.getLogger(ServerScriptActor.class.getSimpleName());
    private final ScriptEnvironmentFactory senvFactory;
    private final ServerScriptActor$LogProxy logProxy = new ServerScriptActor$LogProxy();
    private static final String[] STRINGS;

    static {
        // decode the packed string table
        String[] strings = new String[29];
        // Two unpack runs fill the 29-slot message table, the second starting at the index
        // returned by the first. The static block runs once when the class loads, before any actor
        // is built.
        int count = unpackStrings("", '\u0015', 209, strings, 0);
        unpackStrings("", '5', 4, strings, count);
        STRINGS = strings;
        BatchPersistConst.init("", "", "", false);
    }

    public ServerScriptActor(String actorName) {
        super(actorName, STRINGS[19]);

        // DbServerScript is the one extra class handed to every script environment this actor
        // creates.
        Set<Class<?>> addClasses = new HashSet<Class<?>>();
        addClasses.add(DbServerScript.class);
        senvFactory = new ScriptEnvironmentFactory(RuntimeEnv.server, null, addClasses);

        LOG.info(String.format(STRINGS[24], maxThreads));
    }

    @Override
    public void workOn(final com.miriria.workflow.Process wfProcess) {
        // A process already in PROCESSING state is reported to the engine as resumed, and any
        // other state as newly started.
        if (wfProcess.getStepState() == StepState.PROCESSING)
            wfEngine.actorResumingWithProcess(actorId, SystemSecurityContext.INSTANCE, wfProcess);
        else
            wfEngine.actorStartingWithProcess(actorId, SystemSecurityContext.INSTANCE, wfProcess);

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format(STRINGS[14],
                    wfProcess.getNodeId(), wfProcess.getCurrentStep().getName()));
        }
        try {
            final Step currentStep = wfProcess.getCurrentStep();
            final INode node = wfEngine.getNode(actorId, wfProcess);
            TCNode tcNode = (TCNode) node;
            // The node context's database action executor is replaced before the script runs, so
            // the script's database actions go through the server-side executor.
            tcNode.getContext().setDbActionExecutor(new SrvDbActionExecutor());//custom action executor for server side

            List<SplitInfo> splitData = null;
            String branchName = null;
            final long tStart = System.currentTimeMillis();

            ScriptEnvironment senv = createScriptEnvironment(node);

            // The proxy is bound to this process and node, and every file it copies is recorded
            // for cleanup in the finally block below.
            senv.setObject(STRINGS[8], new ServerScriptActor$WorkflowEngineProxy(this, wfProcess, node));

            ScriptExecutor executor = createScriptExecutor(senv, (StepImpl) currentStep, false);
            try {
                // The script function gets the node's batch as its only argument. An object result
                // gives the branch name through its BranchName property, and any other result is
                // used as the branch name itself. For example, an object whose BranchName is "ok"
                // and the plain string "ok" both give "ok".
                ScriptObject scriptResult = executor.callFunction(
                        STRINGS[25], new Object[]{node.getBatch()});

                if (scriptResult.isScriptable()) {
                    branchName = scriptResult.getNamedProperty(ResultProp.BranchName.name()).asString();
                } else {
                    branchName = scriptResult.asString();
                }

                // null unless the result is an object whose Split property is an array of
                // well-formed entries.
                splitData = getSplitInfo(scriptResult);//if not null, batch should be split into smaller batches

            } finally {
                // Runs whether or not the script threw. The executor is disposed and every temp
                // file recorded for this process on this thread is deleted. The thread's map is
                // then removed, so the next call on this thread gets a fresh empty map from
                // initialValue. The boolean returned by delete is ignored.
                executor.dispose();
                if (tmpFiles.get().containsKey(wfProcess)) {// temporary files cleanup
                    List<File> tmp = tmpFiles.get().get(wfProcess);
                    for (File f : tmp) {
                        LOG.debug(String.format(STRINGS[9], f.getAbsolutePath()));
                        f.delete();
                    }
                }
                tmpFiles.remove();
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format(STRINGS[10], System.currentTimeMillis() - tStart));
            }

            // Only branching steps use the branch name; for other steps it is read but not acted
            // on.
            if (currentStep instanceof BranchingStepImpl) {
                // branching - choose branch
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format(STRINGS[5]
                            , currentStep.getName()));
                }

                // branch name is required, can't be skipped
                if (StringUtils.nullOrEmpty(branchName)) {
                    throw new Exception(String.format(
                            STRINGS[1]
                            , currentStep.getName(), wfProcess.getNodeId()));
                }

                // we're dealing with branching step, find selected branch
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format(STRINGS[28], branchName));
                }

                // Branches are looked up by exact name. No match fails the process instead of
                // falling back to any default branch.
                BranchingStepImpl.BranchImpl branch = ((BranchingStepImpl) currentStep).getBranchByName(branchName);

                if (branch == null) {
                    String errMsg = String.format(
                            STRINGS[20]
                            , branchName, currentStep.getName(), wfProcess.getNodeId());
                    throw new Exception(errMsg);
                }

                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format(STRINGS[0], branchName));
                }

                wfProcess.selectBranchingStepBranch((BranchingStep) currentStep, branch);
            }

            // An empty split list is treated like no split, so the process is simply closed.
            if (splitData != null && !splitData.isEmpty()) {
                // batch must be split into smaller batches, new Processes/Batches are created for new batches
                if (wfProcess.getNodeId() != ((ProcessImpl) wfProcess).getBatchId()) {
                    throw new RuntimeException(
                            STRINGS[6]);
                }
                // The batch is taken from the wrapped server-side node, not from the script
                // result.
                final Batch batch = ((TCNode) node).getWrappedObject().getBatch();

                splitBatch((ProcessImpl) wfProcess, batch, splitData); // here data transaction is committed

            } else {
                // Reached when there is no split data, including for branching steps whose branch
                // was just selected.
                closeNode(wfProcess, node);// here data transaction is committed
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug(STRINGS[13] + wfProcess.getNodeId());
            }
        } catch (Exception wfEngineEx) {
            // Every Exception from this block ends here, whether it came from the script, a
            // missing branch, a split or a commit. It is logged and reported to the engine. If the
            // report itself fails, that is only logged, so no Exception leaves workOn.
            LOG.error(STRINGS[2] + wfProcess.getNodeId(), wfEngineEx);
            try {
                wfEngine.actorHitErrorWithProcess(actorId, wfProcess, wfEngineEx);
            } catch (Exception exHitError) {
                LOG.error(STRINGS[23], exHitError);
            }
        }
    }

    @Override
    protected void workOnNode(final com.miriria.workflow.Process wfProcess, final INode node, final ScriptExecutor executor) throws Exception {
        // This actor does all its work in workOn, so the per-node hook always throws.
        throw new UnsupportedOperationException(STRINGS[12]);
    }

    /**
     * Reads the Split array from an object result. It returns null when the result is not an
     * object or Split is not an array. It returns an empty list when the array is empty or holds
     * no objects, and elements that are not objects are skipped. If any object entry has NodeIds
     * missing, not an array, or holding a non-number, the whole method returns null. Entries
     * already collected are then dropped, so one bad entry cancels the split. Optional fields that
     * are absent stay as SplitInfo defaults.
     */
    private List<SplitInfo> getSplitInfo(ScriptObject scriptResult) {
        if (scriptResult.isScriptable()) {

            ScriptObject jssplit = scriptResult.getNamedProperty(ResultProp.Split.name());

            if (jssplit.isJsArray()) {
                List<SplitInfo> splitInfos = new ArrayList<SplitInfo>();

                for (int i = 0; i < jssplit.getJsArrayLength(); i++) {

                    ScriptObject jsSplitInfo = jssplit.getJsArrayElementAt(i);

                    if (jsSplitInfo.isScriptable()) {

                        SplitInfo info = new SplitInfo();

                        ScriptObject jsnodeIds = jsSplitInfo.getNamedProperty(ResultProp.NodeIds.name());
                        if (jsnodeIds.isJsArray()) {
                            // Example: NodeIds [12, 15] gives long[]{12, 15}, while [12, "x"]
                            // makes the method return null.
                            long[] nodeIds = new long[jsnodeIds.getJsArrayLength()];
                            for (int j = 0; j < nodeIds.length; j++) {
                                ScriptObject jsNodeId = jsnodeIds.getJsArrayElementAt(j);
                                if (jsNodeId.isNumber()) {
                                    nodeIds[j] = jsNodeId.asLong();
                                } else {
                                    return null;
                                }
                            }
                            info.splitNodeIds = nodeIds;
                        } else {
                            return null;
                        }

                        ScriptObject jsStepName = jsSplitInfo.getNamedProperty(ResultProp.WorkflowStepName.name());
                        if (!jsStepName.isNullOrNaNOrUndefined()) {
                            String stepName = jsStepName.asString();
                            if (stepName != null) {
                                info.stepName = stepName;
                            }
                        }

                        ScriptObject jsPriority = jsSplitInfo.getNamedProperty(ResultProp.Priority.name());
                        // Only a numeric Priority is taken; any other value leaves priority unset.
                        if (jsPriority.isNumber()) {
                            info.priority = new Integer(jsPriority.asInt());
                        }

                        ScriptObject jsStatus = jsSplitInfo.getNamedProperty(ResultProp.Status.name());
                        if (!jsStatus.isNullOrNaNOrUndefined()) {
                            String status = jsStatus.asString();
                            if (status != null) {
                                info.status = status;
                            }
                        }

                        ScriptObject jsProps = jsSplitInfo.getNamedProperty(ResultProp.NodeProperties.name());
                        if (jsProps.isJsMap()) {
                            Map<String, String> props = new HashMap<String, String>();
                            Map<ScriptObject, ScriptObject> jsMap = jsProps.asMap();
                            for (java.util.Map.Entry<ScriptObject, ScriptObject> entry : jsMap.entrySet()) {
                                ScriptObject key = entry.getKey();
                                ScriptObject val = entry.getValue();
                                // Entries with a null, NaN or undefined key, or a key whose string
                                // form is null, are dropped. Values are stored as asString returns
                                // them.
                                if (!key.isNullOrNaNOrUndefined()) {
                                    String sKey = key.asString();
                                    if (sKey != null) {
                                        props.put(sKey, val.asString());
                                    }
                                }
                            }
                            info.properties = props;
                        }
                        splitInfos.add(info);
                    }
                }
                return splitInfos;
            }
        }
        return null;
    }

    /**
     * Finishes the process in two phases. First, inside a Hibernate transaction, the engine is
     * told the actor finished and a CLOSE statistics record is written. That record uses the step
     * name and assignment time, which are read before the finish call. Second, once that commit
     * succeeds, the process data transaction is committed.
     */
    private void closeNode(final com.miriria.workflow.Process wfProcess, final INode srvNode) {
        Session s = HibernateUtil.openThreadSession();
        long trxId = 0;
        try {
            s.beginTransaction();
            String stepName = wfProcess.getCurrentStep().getName();
            Date assignedAt = ((ProcessImpl) wfProcess).getAssignedAt();
            //workflow process changes are always in database transaction

            trxId = ((ProcessImpl) wfProcess).getTrxId();
            wfEngine.actorFinishedWithProcess(actorId, wfProcess);
            insertStatsBatchRecord(s, wfProcess, ((TCNode) srvNode).getWrappedObject(), stepName,
                    StatsConst.StatsBatchReason.CLOSE.name(), assignedAt);
            s.getTransaction().commit();
        } catch (Exception ex) {
            // The Hibernate transaction is rolled back and the exception rethrown, so the data
            // transaction is not committed. The thread session is closed on every path.
            SafeMethods.rollback(s.getTransaction());
            throw ex;
        } finally {
            HibernateUtil.closeThreadSession();
        }

        try {
            if (trxId > 0) {
                // Reached only after the database commit. If this fails, the error is logged with
                // the trxId, process id and node id and rethrown, and the committed workflow
                // changes remain.
                WorkflowDelegate.commitDataTransaction((ProcessImpl) wfProcess, trxId, false, false);
            }
        } catch (Exception ex) {
            String errMsg = String.format(STRINGS[15]
                    , trxId, ((ProcessImpl) wfProcess).getId(), wfProcess.getNodeId());
            LOG.error(errMsg, ex);
            throw ex;
        }
    }

    /**
     * split within normal workflow logic
     */
    private void splitBatch(final ProcessImpl wfProcess, final Batch srcBatch, List<SplitInfo> newBatchesToSplit) throws Exception {
        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format(STRINGS[11], newBatchesToSplit.size()));
        }
        ProcessImpl newProcess = null;
        long trxId = 0;
        // don't allow existing transaction
        if (wfProcess.getTrxId() != 0) {
            throw new Exception(STRINGS[27]);
        }

        Session s = HibernateUtil.openThreadSession();
        try {
            s.beginTransaction();

            Job parentJob = srcBatch.getJob();
            int i = 0;

            for (SplitInfo splitInfo : newBatchesToSplit) {
                // The 1-based counter is used only in the per-entry debug message, for example "2
                // of 3".
                i++;

                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format(STRINGS[21], i, newBatchesToSplit.size()
                            , splitInfo));
                }
                final StepImpl targetStep;
                if (splitInfo.stepName != null) {
                    targetStep = parentJob.getWorkflow().getStepByName(splitInfo.stepName);
                    if (targetStep == null) {
                        throw new Exception(String.format(STRINGS[22]
                                , splitInfo.stepName, parentJob.getId()));
                    }
                } else {
                    targetStep = null;
                }

                Holder<ProcessImpl> hp = new Holder<ProcessImpl>();
                Holder<Batch> hb = new Holder<Batch>();
                WorkflowDelegate.splitBatch(wfProcess, srcBatch, parentJob, splitInfo, actorId, null,
                        STRINGS[16] + hostName,
                        "", hp, hb);

                newProcess = hp.get();
                Batch newBatch = hb.get();
                // newProcess and trxId are overwritten on every pass, so after the loop they hold
                // the last created process and its data transaction, which the rollback and commit
                // below use.
                trxId = newProcess.getTrxId();

                if (newProcess != null && newBatch != null) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug(String.format(STRINGS[7]
                                , wfProcess.getNodeId(), newBatch.getId(), newProcess.getId()));
                    }

                    wfEngine.actorFinishedWithProcess(actorId, newProcess);
                    if (targetStep != null) {
                        // override step for newly created batches
                        newProcess.setStepState(StepState.READY);
                        newProcess.setStepCurrent(targetStep);
                        if (LOG.isDebugEnabled()) {
                            LOG.debug(String.format(STRINGS[17], targetStep != null ?
                                    targetStep.getName() : STRINGS[4], newProcess.getId()));
                        }
                    }
                } else {
                    if (LOG.isDebugEnabled())
                        LOG.debug(String.format(STRINGS[18]
                                , wfProcess.getNodeId()));
                }
            }
            // finish split
            wfEngine.actorFinishedWithProcess(actorId, wfProcess);
            s.getTransaction().commit();
        } catch (Exception ex) {
            LOG.error(STRINGS[3] + ex);
            SafeMethods.rollback(s.getTransaction());

            if (newProcess != null) { // if process created, data (trx) should be rolled back
                // The new process's data transaction is also rolled back, because the database
                // rows that refer to it were just discarded.
                wfEngine.dataTransactionRolledBack(newProcess, trxId, true);
            }
            throw ex;
        } finally {
            HibernateUtil.closeThreadSession();
        }

        try {
            if (newProcess != null) {
                // Committed only after the Hibernate commit succeeded; a failure is logged and
                // rethrown.
                WorkflowDelegate.commitDataTransaction(newProcess, trxId, false, false);
            }
        } catch (Exception ex) {
            LOG.error(STRINGS[26] + ex);
            throw ex;
        }

    }

    /**
     * Package-level access for the nested helper classes, which log through the actor's logger.
     */
    static Logger getLog() {
        return LOG;
    }

    /**
     * Lets getImageCopy record temp files in this actor's per-thread map.
     */
    static ThreadLocal<Map<com.miriria.workflow.Process, List<File>>> getTmpFiles(ServerScriptActor actor) {
        return actor.tmpFiles;
    }

    /**
     * Uses the same packed format as in the engine proxy: a first piece of firstLength chars, then
     * one length char before each later piece.
     */
    private static int unpackStrings(String packed, int firstLength, int key, String[] out, int index) {
        int length = firstLength;
        int pos = 0;
        while (true) {
            out[index++] = decode(key, toChars(packed.substring(pos, pos + length)));
            pos += length;
            if (pos >= packed.length()) {
                return index;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // Single-character input gets this class's own extra XOR constant.
            chars[0] ^= 0x7d;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 244;
                    break;
                case 1:
                    mask = 133;
                    break;
                case 2:
                    mask = 19;
                    break;
                case 3:
                    mask = 41;
                    break;
                case 4:
                    mask = 103;
                    break;
                case 5:
                    mask = 173;
                    break;
                default:
                    mask = 125;
                    break;
            }
            // XOR with key^mask, where the mask repeats every 7 positions; the result is interned.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    /**
     * Each thread gets its own map, created on first use by initialValue. Concurrent workOn calls
     * on different threads therefore never see or delete each other's temp files. workOn calls
     * remove after each script so no map is left on the thread.
     */
    private ThreadLocal<Map<com.miriria.workflow.Process, List<File>>> tmpFiles = new ThreadLocal<Map<com.miriria.workflow.Process, List<File>>>() {
        @Override
        protected Map<com.miriria.workflow.Process, List<File>> initialValue() {
            return new HashMap<com.miriria.workflow.Process, List<File>>();
        }
    };

}
