/*
 * Base class for workflow actors that run one step of a process against a node, with a server-side
 * script environment. The constructor fixes the thread limit, the single activity, the script
 * environment factory and the host name; register must then supply the engine and actor id before
 * workOn or startDataTransaction, since both use them. workOn tells the engine it is starting or
 * resuming, loads the node, builds a script executor and runs the subclass callback. In a
 * Hibernate thread session it then either routes the process to its next step and closes it with a
 * stats record, or saves the node and prepares its data transaction. That data transaction is
 * committed after the session closes, and any failure is reported to the engine.
 */
package scanserver.workflow.actor;

import com.miriria.tc.model.object.INode;
import com.miriria.tc.model.object.ScriptResult.ResultProp;
import com.miriria.workflow.Actor;
import com.miriria.workflow.BranchingStep;
import com.miriria.workflow.Process;
import com.miriria.workflow.WorkflowEngine;
import com.miriria.workflow.WorkflowException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Session;

import scanclient.model.WNode;
import scanclient.model.stats.StatsConst.StatsBatchReason;
import scanclient.tc.model.objectimpl.TCNode;
import scanclient.util.StringUtils;

import daltetec.model.RuntimeEnv;
import daltetec.model.workflow.BranchingStepImpl;
import daltetec.model.workflow.BranchingStepImpl.BranchImpl;
import daltetec.model.workflow.ProcessImpl;
import daltetec.model.workflow.StepConfigurationImpl;
import daltetec.model.workflow.StepImpl;
import daltetec.model.workflow.SystemSecurityContext;
import daltetec.scripting.ScriptEnvironment;
import daltetec.scripting.ScriptEnvironmentFactory;
import daltetec.scripting.ScriptExecutor;
import daltetec.scripting.ScriptObject;
import daltetec.scripting.ScriptingException;
import daltetec.util.SafeMethods;

import scanserver.WorkflowDelegate;
import scanserver.BatchManagerDelegate;
import scanserver.util.DbServerScript;
import scanserver.util.hibernate.HibernateUtil;
import scanserver.workflow.WorkflowEngineImpl;

public abstract class AbstractActor
                            implements Actor
{
    /**
     * Message and name texts, read by index throughout the class; the static initializer fills
     * this array and also assigns the shared logger.
     */
    private static final String[] decodedStrings;

    static { String[] strings = new String[16]; int index = 0;  String source =
            ""; int sourceLength = source.length(); char
            step = 39; int pos  = -1;  loop0:  while (true) { int key =
            207 ; pos++; String chunk = source.substring(pos, pos +
            step); int switchState = -1;  while (true) { int
            prevState = switchState; String decoded =
            decodeString(key, toCharArrayMasked(chunk)); switch (switchState)
            { case 0: strings[index++] = decoded; if ((pos += step) <
                sourceLength) { step = source.charAt(pos);  break; }
                decodedStrings = strings; logger =
                LogManager.getLogger(AbstractInvokableActor.class); break loop0;
                
                default: strings[index++] = decoded; if ((pos += step) <
                sourceLength) { step = source.charAt(pos); continue
                loop0; } source = ""; sourceLength = source.length(); 
                step = 4; pos = -1;  break; }
                
                key = 241; pos++; chunk = source.substring(pos, pos
                + step); switchState = 0; } }
 
        }


    protected WorkflowEngineImpl wfEngine;
    protected String actorId;
    protected int maxThreads = 0;
    protected Set<String> activities;
    protected final ScriptEnvironmentFactory senvFactory;
    protected String hostName;
    protected static Logger logger;
    protected final LogProxy logProxy = new LogProxy();


    /**
     * A null or unparsable maxThreads leaves the limit at 0, because the parse exception is
     * swallowed; for example "4" gives 4 and "x" gives 0.
     */
    protected AbstractActor(String maxThreads, String activity)
    {
        super();
        try
        {
            if (maxThreads != null)
                this.maxThreads = Integer.parseInt(maxThreads);
        }
        catch (Exception e)
        {
        }
        // one activity
        this.activities = new HashSet<>(2);
        this.activities.add(activity);
        // create script env
        Set extraObjects = new HashSet<>();
        // DbServerScript is handed to the factory as an extra object for every script environment
        // this actor creates.
        extraObjects.add(DbServerScript.class);
        senvFactory = new ScriptEnvironmentFactory(
            RuntimeEnv.server, null, extraObjects);
        // resolve host name
        try
        {
            // The host name becomes part of the source name in each stats batch record written by
            // insertStatsBatchRecord; if lookup fails, a fixed name from the table is used
            // instead.
            hostName = InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e)
        {
            hostName = decodedStrings[7];
        }
    }

    /**
     * The engine is cast to WorkflowEngineImpl, so any other implementation fails here with a
     * ClassCastException.
     */
    @Override
    public final void register(WorkflowEngine wfEngine, String actorId)
    {
        this.wfEngine = (WorkflowEngineImpl)wfEngine;
        this.actorId = actorId;
    }
    
    @Override
    public final Set<String> getActivities()
    {
        // Returns the live set held by the actor rather than a copy, so changes made by callers
        // affect the actor.
        return this.activities;
    }

    /**
     * Returns 0 when the constructor got no usable value.
     */
    public final int maxConcurrentThreads()
    {
        return this.maxThreads;
    }
    
    /**
     * Each call builds a fresh environment that exposes the node, its batch and the log proxy to
     * scripts under three names from the table.
     */
    protected ScriptEnvironment createScriptEnvironment(INode node)
    {
        ScriptEnvironment senv = senvFactory.newScriptEnvironment();
        senv.setObject(decodedStrings[14], node);
        senv.setObject(decodedStrings[10], node.getBatch());
        senv.setObject(decodedStrings[15], logProxy);
        return senv;
    }

    /**
     * Reads the script from the step configuration; a missing configuration counts the same as an
     * empty script. When allowEmpty is false this throws, otherwise an empty script is used. The
     * server text is placed before the step script in the list, so it is available to the step
     * script.
     */
    protected ScriptExecutor createScriptExecutor(
        ScriptEnvironment senv, StepImpl step, boolean allowEmpty)
    {
        String script = null;
        StepConfigurationImpl conf = step.getConfiguration();
        if (conf != null)
            script = conf.getScript();
        if (script == null || script.isEmpty())
        {
            if (!allowEmpty)
                throw new WorkflowException(
                    String.format(decodedStrings[0],
                        step.getName(), step.getId()));
            script = "";
        }
        return new ScriptExecutor(senv,
            Arrays.asList(BatchManagerDelegate.getServerText(), script));
    }

    /**
     * Does nothing unless the current step is a branching step. The script function is called with
     * the node, and its result gives the branch name either through the BranchName property of a
     * scriptable object or as a plain string. A null executor, an empty name, or a name with no
     * matching branch each throw a WorkflowException; otherwise the branch is selected on the
     * process.
     */
    protected void determineNextStep(
        Process process,
        INode node,
        ScriptExecutor se) throws ScriptingException
    {
        StepImpl step = (StepImpl)process.getCurrentStep();
        if (step instanceof BranchingStepImpl)
        {
            logger.debug(decodedStrings[12],
                step.getName());
            if (se == null)
                throw new WorkflowException(
                    String.format(decodedStrings[0],
                        step.getName(), step.getId()));
            ScriptObject res =
                se.callFunction(decodedStrings[2],
                    new Object[]{node});
            String branchName = res.isScriptable() ?
                res.getNamedProperty(
                    ResultProp.BranchName.name())
                        .asString() : res.asString();
            if (StringUtils.nullOrEmpty(branchName))
                throw new WorkflowException(
                    String.format(
                        decodedStrings[11],
                        step.getName(),
                        process.getNodeId()));
            logger.debug(decodedStrings[1],
                branchName);
            BranchImpl branch =
                ((BranchingStepImpl)step)
                    .getBranchByName(branchName);
            if (branch == null)
                throw new WorkflowException(
                    String.format(
                        decodedStrings[5],
                        branchName,
                        step.getName(),
                        process.getNodeId()));
            logger.debug(
                decodedStrings[9],
                branchName);
            process.selectBranchingStepBranch(
                (BranchingStep)step, branch);
        }
    }

    /**
     * Returning true means the node is finished at this step, so workOn routes and closes the
     * process; false means the node is saved and the process stays with this actor.
     */
    protected interface INodeWorkCallback
    {
        boolean workOnNode(
            Process process,
            INode   node,
            ScriptExecutor se) throws Exception;
    };

    /**
     * The stats source name is a table prefix joined with hostName; the mode is taken from the
     * process step state, or null when there is none.
     */
    protected void insertStatsBatchRecord(
        Session sess,
        Process process,
        WNode tcUndernode, 
        String stepName, 
        String reason,
        Date   processStart)
    {
        Process.StepState ss = process.getStepState();
        BatchManagerDelegate.saveStatsBatch(
            sess,
            null,
            decodedStrings[3] + hostName,
            tcUndernode,
            stepName,
            ss != null ? ss.toMode().name() : null,
            reason,
            processStart);
    }
    
    protected void workOn(
        Process first,
        INodeWorkCallback callback)
    {
        // Start time for the elapsed-time figures in the debug and error logs.
        long start = System.currentTimeMillis();
        // A process already PROCESSING is resumed; any other state starts fresh. This call is
        // outside the try, so its failures reach the caller and are not reported through
        // actorHitErrorWithProcess.
        if (first.getStepState() == Process.StepState.PROCESSING)
            wfEngine.actorResumingWithProcess(
                this.actorId, SystemSecurityContext.INSTANCE, first);
        else
            wfEngine.actorStartingWithProcess(
                this.actorId, SystemSecurityContext.INSTANCE, first);
        try
        {
            INode testComplex = wfEngine.getNode(this.actorId, first);
            ScriptEnvironment senv =
                createScriptEnvironment(testComplex);
            // Empty scripts are allowed here, so steps without a script still reach the callback.
            ScriptExecutor se =
                createScriptExecutor(
                    senv, (StepImpl)first.getCurrentStep(), true);
            boolean commitVolume = false;
            try
            {
                // The callback runs before the thread session is opened, so its work is not part
                // of the transaction below.
                boolean closing =
                    callback.workOnNode(first, testComplex, se);
                long trxId = 0;
                Session sess = HibernateUtil.openThreadSession();
                try
                {
                    sess.beginTransaction();
                    // The step name is captured before determineNextStep can select a new step, so
                    // the stats record names the step being left.
                    String fromStepName =
                        first.getCurrentStep().getName();
                    Date processStart = ((ProcessImpl)first).getAssignedAt();
                    // Kept in a local variable because the process's own value may be reset to 0
                    // below, while the commit after the session still needs it.
                    trxId = ((ProcessImpl)first).getTrxId();
                    if (closing)
                    {
                        // The next step is chosen before the node is saved and the engine is told
                        // the actor has finished.
                        determineNextStep(first, testComplex, se);
                        wfEngine.saveNode(this.actorId, first, testComplex);
                        wfEngine.actorFinishedWithProcess(
                            this.actorId, first);
                        insertStatsBatchRecord(
                            sess,
                            first,
                            ((TCNode)testComplex).getWrappedObject(),
                            fromStepName,
                            StatsBatchReason.CLOSE.name(),
                            processStart);
                    }
                    else
                    {
                        wfEngine.saveNode(this.actorId, first, testComplex);
                        // Only the non-closing path sets commitVolume, which is passed to
                        // commitDataTransaction later.
                        commitVolume = true;
                        ProcessImpl pImpl = (ProcessImpl)first; 
                        // With an open data transaction, the process is checked for being up to
                        // date and prepared for commit, then its id is cleared; the local trxId
                        // keeps the value.
                        if (trxId != 0)
                        {
                            wfEngine.checkProcessIsUpToDate(pImpl);
                            wfEngine.prepareToCommitDataTransaction(pImpl);
                            pImpl.setTrxId(0);
                        }
                    }
                    sess.getTransaction().commit();
                    if (logger.isDebugEnabled())
                        logger.debug(
                            String.format(
                                decodedStrings[8],
                                first.getNodeId(),
                                System.currentTimeMillis() - start));
                }
                catch (Throwable t)
                {
                    // On any failure the transaction is rolled back and the error rethrown to the
                    // outer handler; the finally block closes the thread session either way.
                    SafeMethods.rollback(sess.getTransaction());
                    throw t;
                }
                finally
                {
                    HibernateUtil.closeThreadSession();
                }
                // The data transaction is committed only after the Hibernate transaction has
                // committed and its session is closed, so a failure here cannot undo the saved
                // node; it is logged with ids and rethrown.
                if (trxId > 0)
                {
                    try
                    {
                        WorkflowDelegate.commitDataTransaction(
                            ((ProcessImpl)first),
                            trxId,
                            commitVolume,
                            false);
                    }
                    catch (Exception e)
                    {
                        logger.error(
                            String.format(
                                decodedStrings[6],
                                trxId,
                                ((ProcessImpl)first).getId(),
                                first.getNodeId()), e);
                        throw e;
                    }
                }
            }
            finally
            {
                // The executor is disposed on every path once it has been created.
                se.dispose();
            }
        }
        catch (Throwable t)
        {
            // Errors from the outer try do not reach the caller: they are logged with the elapsed
            // time and passed to the engine, and a failure of that report is only logged.
            logger.error(
                String.format(decodedStrings[4],
                    first.getNodeId(),
                    System.currentTimeMillis() - start), t);
            try
            {
                wfEngine.actorHitErrorWithProcess(
                    this.actorId, first, t);
            }
            catch (Exception e)
            {
                logger.error(decodedStrings[13], e);
            }
        }
    }

    /**
     * The transaction is always rolled back, even after a successful return, so changes made by
     * code are never persisted. The session comes from getSession and is not closed here.
     */
    protected static <R> R doWorkReadOnly(
        java.util.function.Function<Session, R> code)
    {
        Session sess = HibernateUtil.getSession();
        try
        {
            sess.beginTransaction();
            return code.apply(sess);
        }
        finally
        {
            sess.getTransaction().rollback();
        }
    }


    /**
     * Logging facade bound into scripts; each level sends the message to the shared logger as the
     * parameter of a fixed prefix pattern.
     */
    public static class LogProxy
    {
        private static final String prefix = decodeString(12, toCharArrayMasked(""));

        public void debug(Object message)
        {
            logger.debug(prefix, message);
        };

        public void info(Object msage)
        {
            logger.info(prefix, msage);
        };

        public void warn(Object message)
        {
            logger.warn(prefix, message);
        };

        public void error(Object message)
        {
            logger.error(prefix, message);
        }

        private static char[] toCharArrayMasked(String str) {
            char[] ret = str.toCharArray();
            if (ret.length < 2)
                ret[0] ^= 0x6f;
            return ret;
        }

        private static String decodeString(int key, char[] data) {
            int i = 0, l = data.length;
            int mask;
            while (l > i) {
                switch (i % 7) {
                    case 0: mask = 175; break;
                    case 1: mask = 181; break;
                    case 2: mask = 71; break;
                    case 3: mask = 206; break;
                    case 4: mask = 26; break;
                    case 5: mask = 211; break;
                    default: mask = 111; break;
                }
                data[i] ^= (key ^ mask);
                i++;
            }
            return new String(data).intern();
        }
    }


    /**
     * A data transaction is started only when the process has none (trxId 0), so repeated calls do
     * not open a second one.
     */
    protected void startDataTransaction(Process process)
    {
        if (((ProcessImpl)process).getTrxId() == 0)
        {
            wfEngine.startDataTransaction(this.actorId, process);
        }
    }

    private static char[] toCharArrayMasked(String str) {
		char[] ret = str.toCharArray();
		if (ret.length < 2)
			ret[0] ^= 0x15;
		return ret;
	}

	/**
	 * Each character is XORed with the key combined with a mask that repeats every seven
	 * positions, and the resulting string is interned.
	 */
	private static String decodeString(int key, char[] data) {
		int i = 0, l = data.length;
		int mask;
		while (l > i) {
			switch (i % 7) {
				case 0: mask = 212; break;
				case 1: mask = 55; break;
				case 2: mask = 103; break;
				case 3: mask = 85; break;
				case 4: mask = 65; break;
				case 5: mask = 192; break;
				default: mask = 21; break;
			}
			data[i] ^= (key ^ mask);
			i++;
		}
		return new String(data).intern();
	}
}
