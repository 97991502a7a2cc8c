/*
 * A process started by a fork step inside a parent process. It runs on the parent's workflow and
 * keeps references to both the parent and the fork step; the package-private no-arg constructor
 * leaves both null. Its compatible steps are those the workflow reports for the step following the
 * fork.
 */
package daltetec.model.workflow;

import com.miriria.workflow.ForkStep;
import com.miriria.workflow.Subprocess;

import java.util.Set;

public class SubprocessImpl extends ProcessImpl implements Subprocess {

	private ProcessImpl parent;
	private ForkStepImpl forkStep;

	public SubprocessImpl(ProcessImpl parent, ForkStepImpl forkStep) {
		super(parent.getWorkflowUsed());
		this.parent = parent;
		this.forkStep = forkStep;
	}

    SubprocessImpl() {
    	super();
	}

    @Override
	public com.miriria.workflow.Process getParentProcess() {
		return parent;
	}

	@Override
	public ForkStep getForkStep() {
		return forkStep;
	}

	public ProcessImpl getParentProcessImpl() {
        return parent;
    }

    private void setParentProcessImpl(ProcessImpl parent) {
        this.parent = parent;
    }

    public ForkStepImpl getForkStepImpl() {
        return forkStep;
    }

    private void setForkStepImpl(ForkStepImpl forkStep) {
        this.forkStep = forkStep;
    }

    @Override
    public Set<StepImpl> getCompatibleSteps() throws WorkflowImpl.MalformedWorkflowException {
        return this.workflow.getCompatibleSteps(forkStep.getStepFollowing());
    }

}
