/*
 * Holds the state of one node's run through a workflow: the workflow it follows, the node and
 * batch ids, the current step and its state, who it is assigned to, error text, and a history of
 * completed steps kept as CompletedStepEntry records. The branch selection, saved node,
 * batch-directory flag and file-move handles are transient, so Java serialization leaves them out
 * and they hold only working data for the current run. A branch is chosen with
 * selectBranchingStepBranch, read back with getSelectedBranch and dropped with
 * clearSelectedBranch. The steps the process may move to are asked of the workflow, starting from
 * the current step or, before any step is set, from the workflow's start step.
 */
package daltetec.model.workflow;

import com.miriria.workflow.BranchingStep;
import com.miriria.workflow.Step;
import com.miriria.workflow.Workflow;
import com.miriria.workflow.WorkflowException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import scanclient.model.AbstractVersionedEntity;
import scanclient.model.WNode;
import scanclient.model.auth.User;
import scanclient.util.FileUtils;

public class ProcessImpl extends AbstractVersionedEntity implements com.miriria.workflow.Process, Serializable {
    private static final long serialVersionUID = 1L;

    protected WorkflowImpl workflow;
    private long nodeId;
    private long batchId;
    protected StepImpl curStep;
    private StepState stepState;
    private List<CompletedStepEntry> compSteps;
    private long trxId = 0;
    private String assignedActor;
    private User assignedUser;
    private Date assignedAt;
    private String userSessionId;
    private String errorSummary;
    private String errorDetail;
    private transient WNode savedNode;
    private transient Boolean batchDirDidNotExist;
    private transient BranchingStepImpl.BranchImpl selBranch;
    private transient FileUtils.MoveFileTrxHandle[] moveFileTrxHandles;

    public ProcessImpl(WorkflowImpl workflow) {
        this.workflow = workflow;
        this.compSteps = new ArrayList<CompletedStepEntry>();
    }

    /**
     * Leaves workflow and the completed-step list null, so getCompletedSteps, clone and the
     * compatible-step methods need both set first.
     */
    ProcessImpl() {
        // for inside package use
    }

    @Override
    public Workflow getWorkflow() {
        return workflow;
    }

    public WorkflowImpl getWorkflowUsed() {
        return workflow;
    }

    private void setWorkflowUsed(WorkflowImpl workflow) {
        this.workflow = workflow;
    }

    @Override
    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public long getBatchId() {
        return batchId;
    }

    public void setBatchId(long batchId) {
        this.batchId = batchId;
    }

    @Override
    public List<Step> getCompletedSteps() {
        // Builds a new list holding only the steps, in history order, so changes to the returned
        // list leave the history untouched.
        List<Step> steps = new ArrayList<Step>(compSteps.size());

        for (CompletedStepEntry cse : compSteps) {
            steps.add(cse.getStep());
        } // for

        return steps;
    }

    // include step name, who completed it, and when
    public List<CompletedStepEntry> getStepsCompleted() {
        // Returns the history list itself rather than a copy, so additions by a caller change this
        // process.
        return compSteps;
    }

    private void setStepsCompleted(List<CompletedStepEntry> compSteps) {
        this.compSteps = compSteps;
    }

    @Override
    public Step getCurrentStep() {
        return curStep;
    }

    public StepImpl getStepCurrent() {
        return curStep;
    }

    public void setStepCurrent(StepImpl curStep) {
        this.curStep = curStep;
    }

    @Override
    public StepState getStepState() {
        return stepState;
    }

    private String getStepStateStr() {
        // Stores the state by its enum name, so it round-trips through setStepStateStr.
        return stepState == null ? null : stepState.name();
    }

    public void setStepState(StepState stepState) {
        this.stepState = stepState;
    }

    private void setStepStateStr(String aStepStateStr) {
        if (aStepStateStr == null) {
            stepState = null;
        } else {
            // StepState.valueOf throws IllegalArgumentException for a name that matches no
            // constant, for example one whose case differs.
            stepState = StepState.valueOf(aStepStateStr);
        }
    }

    public String getAssignedActor() {
        return assignedActor;
    }

    public void setAssignedActor(String assignedActor) {
        this.assignedActor = assignedActor;
    }

    @Override
    public void selectBranchingStepBranch(BranchingStep step, BranchingStep.Branch branch) throws WorkflowException {

        // Compared by identity, so an equal but different step object is rejected.
        if (curStep != step) {
            throw new WorkflowException("Designated step is not current");
        }

        // The branch is looked up on the current step by name and must then be the very object
        // passed in; a branch named "approve" taken from another step finds this step's "approve"
        // but fails the identity test.
        BranchingStepImpl.BranchImpl branchImpl = ((BranchingStepImpl) curStep).getBranchByName(branch.getName());
        if (branchImpl == null || branchImpl != branch) {
            throw new WorkflowException("Invalid Branch object");
        }

        // Kept only in a transient field, so the choice is lost when the process is serialized.
        selBranch = branchImpl;
    }

    public BranchingStepImpl.BranchImpl getSelectedBranch() {
        return selBranch;
    }

    public void clearSelectedBranch() {
        selBranch = null;
    }

    public long getTrxId() {
        return trxId;
    }

    public void setTrxId(long trxId) {
        this.trxId = trxId;
    }

    public User getAssignedUser() {
        return assignedUser;
    }

    public void setAssignedUser(User assignedUser) {
        this.assignedUser = assignedUser;
    }

    public Date getAssignedAt() {
        return assignedAt;
    }

    public void setAssignedAt(Date assignedAt) {
        this.assignedAt = assignedAt;
    }

    public String getUserSessionId() {
        return userSessionId;
    }

    public void setUserSessionId(String userSessionId) {
        this.userSessionId = userSessionId;
    }

    public String getErrorSummary() {
        return errorSummary;
    }

    public void setErrorSummary(String errorSummary) {
        this.errorSummary = errorSummary;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    public WNode getSavedNode() {
        return savedNode;
    }

    public void setSavedNode(WNode savedNode) {
        this.savedNode = savedNode;
    }

    public Boolean batchDirDidNotExist() {
        return batchDirDidNotExist;
    }

    public void setBatchDirDidNotExist(Boolean b) {
        this.batchDirDidNotExist = b;
    }

    public FileUtils.MoveFileTrxHandle[] getMoveFileTrxHandles() {
        return moveFileTrxHandles;
    }

    public void setMoveFileTrxHandles(FileUtils.MoveFileTrxHandle[] handles) {
        this.moveFileTrxHandles = handles;
    }

    @Override
    public ProcessImpl clone() {
        // The history is copied into a new list so adding an entry to the clone does not change
        // the original; the entries themselves are the same objects in both lists.
        ProcessImpl clone = (ProcessImpl) super.clone();
        clone.compSteps = new ArrayList<CompletedStepEntry>(compSteps);
        return clone;
    }

    public Set<StepImpl> getCompatibleSteps() throws WorkflowImpl.MalformedWorkflowException {
        // With no current step the search starts from the workflow's start step.
        return workflow.getCompatibleSteps(curStep != null ? curStep : workflow.getStartStep());
    }

    public Set<String> getCompatibleStepNames() throws WorkflowImpl.MalformedWorkflowException {
        Set<StepImpl> steps = getCompatibleSteps();
        // Initial capacity equal to the step count with load factor 1 lets every name fit without
        // the set growing; steps sharing a name give one entry.
        Set<String> stepNames = new HashSet<String>(steps.size(), 1f);

        for (StepImpl step : steps) {
            stepNames.add(step.getName());
        }

        return stepNames;
    }

    /**
     * One history record: the step, the user who completed it, and when it started and ended.
     */
    public static class CompletedStepEntry implements Serializable {
        private static final long serialVersionUID = 1L;

        private StepImpl step;
        private User user;
        private Date startedAt;
        private Date endedAt;

        /**
         * Leaves every field null.
         */
        CompletedStepEntry() {
            // for inside package use only
        }

        public CompletedStepEntry(StepImpl step, User user, Date startedAt, Date endedAt) {
            this.step = step;
            this.user = user;
            this.startedAt = startedAt;
            this.endedAt = endedAt;
        }

        public StepImpl getStep() {
            return step;
        }

        private void setStep(StepImpl step) {
            this.step = step;
        }

        public User getUser() {
            return user;
        }

        private void setUser(User user) {
            this.user = user;
        }

        public Date getStartedAt() {
            return startedAt;
        }

        private void setStartedAt(Date startedAt) {
            this.startedAt = startedAt;
        }

        public Date getEndedAt() {
            return endedAt;
        }

        private void setEndedAt(Date endedAt) {
            this.endedAt = endedAt;
        }

    } // class CompletedStepEntry

}
