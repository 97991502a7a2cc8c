package scanserver.workflow;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

import com.miriria.tc.model.object.INode;
import com.miriria.tc.model.object.IPage;
import com.miriria.workflow.Actor;
import com.miriria.workflow.InvokableActor;
import com.miriria.workflow.InvokingActor;
import com.miriria.workflow.Process;
import com.miriria.workflow.Process.StepState;
import com.miriria.workflow.SecurityContext;
import com.miriria.workflow.WorkflowEngine;
import com.miriria.workflow.WorkflowException;

import daltetec.model.workflow.BranchingStepImpl;
import daltetec.model.workflow.LinearStepImpl;
import daltetec.model.workflow.ProcessImpl;
import daltetec.model.workflow.StepImpl;
import daltetec.model.workflow.UserSecurityContext;
import daltetec.model.workflow.WorkflowImpl;

import scanclient.model.Batch;
import scanclient.model.Page;
import scanclient.model.WNode;

import scanserver.util.hibernate.HibernateUtil;

/**
 * Moves the processes of batches through their workflow: an actor registered for the activity of a
 * process's current step takes it (PROCESSING), finishes it (on to the following step, READY),
 * suspends it or hits an error. Processes live in the database; the engine works in the thread's
 * Hibernate session when one is open. A batch's images lie in {@code imageDir/<batchId>}; the images of
 * a data transaction first go to {@code imageDir/trx/<trxId>} and move to the batch when it commits.
 * Invokable actors get the processes of their activities on up to {@code nrOfParallelJobs} threads.
 */
public class WorkflowEngineImpl implements WorkflowEngine {

    private static final Logger LOG = LogManager.getLogger(WorkflowEngineImpl.class);

    private final File imageDir;
    private final Map<String, Actor> actors = new ConcurrentHashMap<>();
    private final ExecutorService invocations;
    private final AtomicLong lastTrxId = new AtomicLong(System.currentTimeMillis());

    public WorkflowEngineImpl(File imageDir, int nrOfParallelJobs) {
        this.imageDir = imageDir;
        this.invocations = nrOfParallelJobs > 0 ? Executors.newFixedThreadPool(nrOfParallelJobs) : null;
    }

    /** Registers the actor under its id and tells it so. */
    public void registerActorIntern(Actor actor, String actorId) {
        actors.put(actorId, actor);
        actor.register(this, actorId);
        LOG.info("Actor {} registered for {}", actorId, actor.getActivities());
    }

    /**
     * Registers an actor named in the settings: its class (the actor type) is made with its id
     * (through its String constructor, else its default one) and initialized with its parameters.
     */
    public void registerActor(String actorType, String actorId, Map<String, String> params) throws WorkflowException {
        Actor actor;
        try {
            Class<? extends Actor> type = Class.forName(actorType, true, Thread.currentThread().getContextClassLoader())
                    .asSubclass(Actor.class);
            try {
                actor = type.getConstructor(String.class).newInstance(actorId);
            } catch (NoSuchMethodException e) {
                actor = type.getConstructor().newInstance();
            }
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new WorkflowException("Cannot create actor " + actorType, e);
        }
        actor.initialize(params);
        registerActorIntern(actor, actorId);
    }

    /** The folder that the batches, transactions and temporary files are stored under. */
    public File getStoreDir() {
        return imageDir;
    }

    /** The folder of the file resources (training data, projects) that the actors and the admin tool share. */
    public File fileResourcesDir() {
        File dir = new File(imageDir, "fileresources");
        dir.mkdirs();
        return dir;
    }

    public void shutdown() {
        if (invocations != null)
            invocations.shutdownNow();
        actors.clear();
    }

    public File batchDir(long batchId) {
        return new File(imageDir, Long.toString(batchId));
    }

    /** The image file of a page in its batch's folder. */
    public File pageFile(Page page) {
        return new File(batchDir(page.getBatch().getId()), page.getFileName());
    }

    public File trxDir(long trxId) {
        return new File(new File(imageDir, "trx"), Long.toString(trxId));
    }

    /** The thumbnails ({@code <image>.thumb<size>.jpg}) in the folder of the images with the given base names. */
    public Set<String> thumbnailsForImages(File dir, Set<String> imageBaseNames) {
        Set<String> thumbnails = new HashSet<>();
        String[] names = dir.list();
        if (names != null)
            for (String name : names) {
                int dot = name.indexOf('.');
                if (dot > 0 && name.contains(".thumb") && imageBaseNames.contains(name.substring(0, dot)))
                    thumbnails.add(name);
            }
        return thumbnails;
    }

    // ---------------------------------------------------------------- processes

    /** Starts a process for the batch at its workflow's first step, taken by the actor. */
    public Process newProcess(String actorId, SecurityContext securityContext, long batchId) throws WorkflowException {
        Batch batch = (Batch) inSession(s -> s.get(Batch.class, batchId));
        if (batch == null)
            throw new WorkflowException("No batch " + batchId);
        WorkflowImpl workflow = batch.getJob().getWorkflow();
        ProcessImpl process = new ProcessImpl(workflow);
        process.setBatchId(batchId);
        process.setStepCurrent(workflow.getStartStep());
        process.setStepState(StepState.READY);
        actorStartingWithProcess(actorId, securityContext, process);
        return process;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Process> getProcesses(String actorId, int maximum) throws WorkflowException {
        Set<String> activities = activitiesOf(actorId);
        if (activities.isEmpty())
            return Collections.emptyList();
        return (List<Process>) inSession(s -> s.createCriteria(ProcessImpl.class)
            .add(Restrictions.eq("stepStateStr", StepState.READY.name()))
            .createAlias("stepCurrent", "step")
            .add(Restrictions.in("step.activity", activities))
            .setMaxResults(maximum)
            .list());
    }

    @Override
    public void actorStartingWithProcess(String actorId, SecurityContext securityContext, Process process) throws WorkflowException {
        ProcessImpl p = (ProcessImpl) process;
        if (p.getStepState() != StepState.READY && p.getStepState() != StepState.SUSPENDED && p.getStepState() != StepState.ERROR)
            throw new WorkflowException("Process " + p.getId() + " is " + p.getStepState() + ", not ready");
        take(actorId, securityContext, p);
    }

    @Override
    public void actorResumingWithProcess(String actorId, SecurityContext securityContext, Process process) throws WorkflowException {
        take(actorId, securityContext, (ProcessImpl) process);
    }

    private void take(String actorId, SecurityContext securityContext, ProcessImpl p) throws WorkflowException {
        checkActivity(actorId, p);
        p.setStepState(StepState.PROCESSING);
        p.setAssignedActor(actorId);
        p.setAssignedAt(new Date());
        if (securityContext instanceof UserSecurityContext) {
            p.setAssignedUser(((UserSecurityContext) securityContext).getUser());
            p.setUserSessionId(((UserSecurityContext) securityContext).getUserSessionId());
        }
        save(p);
    }

    /** The step is done: the process moves on to the following step (or ends) and is ready there. */
    @Override
    public void actorFinishedWithProcess(String actorId, Process process) throws WorkflowException {
        ProcessImpl p = (ProcessImpl) process;
        StepImpl current = p.getStepCurrent();
        if (current == null)
            throw new WorkflowException("Process " + p.getId() + " has already ended");
        StepImpl next = nextStep(p, current);
        p.getStepsCompleted().add(new ProcessImpl.CompletedStepEntry(current, p.getAssignedUser(), p.getAssignedAt(), new Date()));
        p.setStepCurrent(next);
        p.clearSelectedBranch();
        release(p, StepState.READY);
        p.setErrorSummary(null);
        p.setErrorDetail(null);
        save(p);
        LOG.debug("Process {} went from {} to {}", p.getId(), current.getName(), next == null ? "its end" : next.getName());
    }

    @Override
    public void actorSuspendedProcess(String actorId, Process process) throws WorkflowException {
        ProcessImpl p = (ProcessImpl) process;
        p.setStepState(StepState.SUSPENDED);
        save(p);
    }

    @Override
    public void actorHitErrorWithProcess(String actorId, Process process, Object data) throws WorkflowException {
        ProcessImpl p = (ProcessImpl) process;
        p.setStepState(StepState.ERROR);
        if (data instanceof Throwable) {
            StringWriter trace = new StringWriter();
            ((Throwable) data).printStackTrace(new PrintWriter(trace));
            p.setErrorSummary(String.valueOf(((Throwable) data).getMessage()));
            p.setErrorDetail(trace.toString());
        } else {
            p.setErrorSummary(String.valueOf(data));
            p.setErrorDetail(null);
        }
        save(p);
        LOG.info("Process {} hit an error at {} in actor {}: {}", p.getId(),
            p.getStepCurrent() == null ? null : p.getStepCurrent().getName(), actorId, p.getErrorSummary());
    }

    /** Gives the process back, ready for any actor of its step. */
    public void unlockProcess(Process process) throws WorkflowException {
        ProcessImpl p = (ProcessImpl) process;
        release(p, StepState.READY);
        save(p);
    }

    private static void release(ProcessImpl p, StepState state) {
        p.setStepState(state);
        p.setAssignedActor(null);
        p.setAssignedUser(null);
        p.setAssignedAt(null);
        p.setUserSessionId(null);
    }

    /** Fails when the process was changed in the database since it was loaded. */
    public void checkProcessIsUpToDate(ProcessImpl process) throws WorkflowException {
        if (process.getId() == 0)
            return;
        Number version = (Number) inSession(s -> s.createQuery("select p.version from ProcessImpl p where p.id = :id")
            .setLong("id", process.getId()).uniqueResult());
        if (version == null || version.intValue() != process.getVersion())
            throw new WorkflowException("Process " + process.getId() + " was changed meanwhile");
    }

    /** Hands a process that is ready at its step to the actors of that step's activity. */
    public void dealWithProcess(Process process) {
        ProcessImpl p = (ProcessImpl) process;
        if (p.getStepCurrent() == null || p.getStepState() != StepState.READY)
            return;
        String activity = p.getStepCurrent().getActivity();
        for (Actor actor : actors.values()) {
            if (!actor.getActivities().contains(activity))
                continue;
            if (actor instanceof InvokableActor && invocations != null) {
                invocations.submit(() -> ((InvokableActor) actor).workOn(p));
                return;
            }
            if (actor instanceof InvokingActor && ((InvokingActor) actor).isNotifiable())
                ((InvokingActor) actor).processesAvailable(1);
        }
    }

    private StepImpl nextStep(ProcessImpl p, StepImpl current) throws WorkflowException {
        if (current instanceof LinearStepImpl)
            return ((LinearStepImpl) current).getStepFollowing();
        if (current instanceof BranchingStepImpl) {
            BranchingStepImpl.BranchImpl branch = p.getSelectedBranch();
            if (branch == null)
                throw new WorkflowException("No branch selected at step " + current.getName() + " of process " + p.getId());
            return branch.getBranchStep();
        }
        return null;
    }

    private Set<String> activitiesOf(String actorId) {
        Actor actor = actors.get(actorId);
        return actor == null ? Collections.emptySet() : actor.getActivities();
    }

    private void checkActivity(String actorId, ProcessImpl p) throws WorkflowException {
        Actor actor = actors.get(actorId);
        StepImpl step = p.getStepCurrent();
        if (step == null)
            throw new WorkflowException("Process " + p.getId() + " has already ended");
        if (actor != null && !actor.getActivities().contains(step.getActivity()))
            throw new WorkflowException("Actor " + actorId + " does not do " + step.getActivity() + " at step " + step.getName());
    }

    // ---------------------------------------------------------------- nodes and images

    @Override
    public INode getNode(String actorId, Process process) throws WorkflowException {
        ProcessImpl p = (ProcessImpl) process;
        long id = p.getNodeId() != 0 ? p.getNodeId() : p.getBatchId();
        return (INode) inSession(s -> s.get(WNode.class, id));
    }

    @Override
    public void saveNode(String actorId, Process process, INode node) throws WorkflowException {
        saveNode((ProcessImpl) process, (WNode) node);
    }

    public void saveNode(ProcessImpl process, WNode node) throws WorkflowException {
        inSession(s -> {
            s.saveOrUpdate(node);
            return null;
        });
        process.setSavedNode(node);
    }

    @Override
    public InputStream getImage(String actorId, Process process, IPage page) throws WorkflowException {
        ProcessImpl p = (ProcessImpl) process;
        File file = imageFile(p, page);
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            throw new WorkflowException("Image " + file + " not readable", e);
        }
    }

    @Override
    public void saveImage(String actorId, Process process, IPage page, InputStream data) throws WorkflowException {
        ProcessImpl p = (ProcessImpl) process;
        File dir = p.getTrxId() != 0 ? trxDir(p.getTrxId()) : batchDir(p.getBatchId());
        File file = new File(dir, page.getFileName());
        try {
            Files.createDirectories(dir.toPath());
            Files.copy(data, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new WorkflowException("Image " + file + " not written", e);
        }
    }

    /**
     * Writes a file of a batch under that name: into the process's data transaction when one is
     * open, else into the batch's folder. The batch's UUID, its job and the name the file came
     * under (may be null) go to the log.
     */
    public void saveImage(Process process, String fileName, InputStream data, long batchId, String batchUuid,
            long jobId, String sourceName) throws WorkflowException {
        ProcessImpl p = (ProcessImpl) process;
        File dir = p != null && p.getTrxId() != 0 ? trxDir(p.getTrxId()) : batchDir(batchId);
        File file = new File(dir, fileName);
        try {
            Files.createDirectories(dir.toPath());
            Files.copy(data, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new WorkflowException("Image " + file + " not written", e);
        }
        LOG.debug("File {} of batch {} (job {}) written from {}", file, batchUuid, jobId, sourceName);
    }

    private File imageFile(ProcessImpl p, IPage page) {
        if (p.getTrxId() != 0) {
            File inTrx = new File(trxDir(p.getTrxId()), page.getFileName());
            if (inTrx.exists())
                return inTrx;
        }
        return new File(batchDir(p.getBatchId()), page.getFileName());
    }

    // ---------------------------------------------------------------- data transactions

    @Override
    public void startDataTransaction(String actorId, Process process) throws WorkflowException {
        ProcessImpl p = (ProcessImpl) process;
        long trxId = lastTrxId.incrementAndGet();
        if (!trxDir(trxId).mkdirs())
            throw new WorkflowException("Transaction folder " + trxDir(trxId) + " not made");
        p.setBatchDirDidNotExist(!batchDir(p.getBatchId()).exists());
        p.setTrxId(trxId);
    }

    @Override
    public void rollbackDataTransaction(String actorId, Process process) throws WorkflowException {
        ProcessImpl p = (ProcessImpl) process;
        dataTransactionRolledBack(p, p.getTrxId(), false);
    }

    /** Moves the transaction's images into the batch's folder. */
    public void prepareToCommitDataTransaction(ProcessImpl process) throws WorkflowException {
        File trx = trxDir(process.getTrxId());
        File batch = batchDir(process.getBatchId());
        File[] files = trx.listFiles();
        if (files == null)
            return;
        try {
            Files.createDirectories(batch.toPath());
            for (File file : files)
                Files.move(file.toPath(), new File(batch, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new WorkflowException("Transaction " + process.getTrxId() + " not moved to " + batch, e);
        }
    }

    /** The transaction is committed: its folder goes. */
    public void dataTransactionCommitted(ProcessImpl process, long trxId) {
        deleteTree(trxDir(trxId));
        if (process.getTrxId() == trxId)
            process.setTrxId(0);
    }

    /**
     * The transaction is rolled back: its folder goes, and with {@code dropNewBatchDir} also the batch's
     * folder when the transaction made it.
     */
    public void dataTransactionRolledBack(ProcessImpl process, long trxId, boolean dropNewBatchDir) {
        deleteTree(trxDir(trxId));
        if (dropNewBatchDir && Boolean.TRUE.equals(process.batchDirDidNotExist()))
            deleteTree(batchDir(process.getBatchId()));
        if (process.getTrxId() == trxId)
            process.setTrxId(0);
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteTree(child);
        if (file.exists() && !file.delete())
            LOG.warn("{} not deleted", file);
    }

    // ---------------------------------------------------------------- sessions

    private void save(ProcessImpl p) {
        inSession(s -> {
            s.saveOrUpdate(p);
            return null;
        });
    }

    /** Runs the action in the thread's session, or else in a session and transaction of its own. */
    private static Object inSession(HibernateUtil.HbAction<Object> action) {
        return HibernateUtil.execHbAction(action, HibernateUtil.getThreadSession() != null);
    }

}
