package daltetec.model.workflow;

import java.util.HashSet;
import java.util.Set;

import scanclient.model.Batch;
import scanclient.model.Job;
import scanclient.model.index.IndexClass;
import scanclient.model.index.IndexStepConf;

/**
 * Questions about the steps of a workflow, answered from their activities.
 */
public class WorkflowUtils {

    public static boolean isScanStep(StepImpl step) {
        return step != null && InternalActivities.SCAN.equals(step.getActivity());
    }

    public static boolean isIndexStep(StepImpl step) {
        return step != null && InternalActivities.INDEX.equals(step.getActivity());
    }

    public static boolean isExportStep(StepImpl step) {
        return step != null && InternalActivities.RELEASE.equals(step.getActivity());
    }

    /** True for a branching index or export step. */
    public static boolean isBranchStep_IndexOrExport(StepImpl step) {
        return step instanceof BranchingStepImpl && (isIndexStep(step) || isExportStep(step));
    }

    /**
     * The step the batch is in: its process's current step, or, when it has no process and
     * byClientStepName is set, the step of its job's workflow named by its client step name.
     */
    public static StepImpl getCurrentStep(Batch batch, boolean byClientStepName) {
        if (batch == null) {
            return null;
        }
        if (batch.getProcess() != null && batch.getProcess().getStepCurrent() != null) {
            return batch.getProcess().getStepCurrent();
        }
        Job job = batch.getJob();
        if (byClientStepName && batch.getClientStepName() != null && job != null && job.getWorkflow() != null) {
            return job.getWorkflow().getStepByName(batch.getClientStepName());
        }
        return null;
    }

    /**
     * The first index step that follows the step along the linear steps, or null.
     */
    public static StepImpl findNextLinearIndexStep(WorkflowImpl workflow, LinearStepImpl step) {
        Set<StepImpl> seen = new HashSet<StepImpl>();
        StepImpl next = step.getStepFollowing();
        while (next != null && seen.add(next)) {
            if (isIndexStep(next)) {
                return next;
            }
            if (!(next instanceof LinearStepImpl)) {
                return null;
            }
            next = ((LinearStepImpl) next).getStepFollowing();
        }
        return null;
    }

    /**
     * The index classes that the step is configured for.
     */
    public static Set<IndexClass> getIndexClassesForStep(Job job, StepImpl step) {
        Set<IndexClass> result = new HashSet<IndexClass>();
        if (step != null && step.getConfiguration() instanceof IndexStepConf) {
            result.addAll(((IndexStepConf) step.getConfiguration()).getAllIndexClasses());
        }
        return result;
    }

    /**
     * A workflow of a scan step followed by an export step.
     */
    public static WorkflowImpl createWorkflow_ScanExport() {
        WorkflowImpl workflow = new WorkflowImpl();
        LinearStepImpl scan = new LinearStepImpl();
        scan.setName(InternalActivities.STEP_NAME_SCAN);
        scan.setActivity(InternalActivities.SCAN);
        LinearStepImpl export = new LinearStepImpl();
        export.setName(InternalActivities.STEP_NAME_RELEASE);
        export.setActivity(InternalActivities.RELEASE);
        scan.setStepFollowing(export);
        workflow.addStep(scan);
        workflow.addStep(export);
        workflow.setStartStep(scan);
        return workflow;
    }
}
