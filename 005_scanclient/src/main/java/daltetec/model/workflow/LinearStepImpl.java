/*
 * A workflow step that has at most one successor, stored in nextStep. Backup and duplication
 * follow the chain of successors recursively. Before copying a step they check the target workflow
 * or the duplication map, so a step reached twice is copied only once. The two equality walks
 * follow successors in the same way and use an optional visited set to stop at steps they have
 * already seen.
 */
package daltetec.model.workflow;

import com.miriria.workflow.LinearStep;
import com.miriria.workflow.Step;

import java.util.Map;
import java.util.Set;

import scanclient.model.Job;

/**
 *
 * Step in a workflow that will run linearly. 
 * So it has no branches or conditions.
 */
public class LinearStepImpl extends StepImpl implements LinearStep {

  private static final long serialVersionUID = 1L;
  /**
   * A null value means this step ends the chain.
   */
  private StepImpl nextStep;

  public StepImpl getStepFollowing() {
    return nextStep;
  }

  public void setStepFollowing(StepImpl stepFollowing) {
    this.nextStep = stepFollowing;
  }

  @Override
  public Step getNextStep() {
    return nextStep;
  }
  
  @Override
  public StepImpl backupInWorkflow(WorkflowImpl bkpWorkflow) {
    // If the backup workflow already holds a step with this UUID, that step is reused instead of
    // backing this one up again.
    LinearStepImpl backup = (LinearStepImpl) bkpWorkflow.getStepByUuid(getUuid());
    if (backup == null) {
      backup = (LinearStepImpl) this.backup();
      bkpWorkflow.addStep(backup);
      // The successor is backed up into the same workflow, and its result is linked as the
      // successor of the backup.
      StepImpl stepFollowingBackup = nextStep != null ? nextStep.backupInWorkflow(bkpWorkflow) : null;
      backup.setStepFollowing(stepFollowingBackup);
    }
    return backup;
  }

  @Override
  public StepImpl duplicateInJob(WorkflowImpl bkpWorkflow, Map<StepImpl, StepImpl> duplicationLink, Job job) {
    // The map pairs each original step with its duplicate.
    LinearStepImpl duplicatedStep = (LinearStepImpl) duplicationLink.get(this);
    if (duplicatedStep == null) {
      duplicatedStep = (LinearStepImpl) this.duplicate(job);
      bkpWorkflow.addStep(duplicatedStep);
      // The pair is recorded before the successor is duplicated, so a loop ends. For example, with
      // A→B→A, duplicating A stores A', then B's call for A finds A' in the map and returns it.
      duplicationLink.put(this, duplicatedStep);
      StepImpl stepFollowingBackup = nextStep != null ? nextStep.duplicateInJob(bkpWorkflow, duplicationLink, job) : null;
      duplicatedStep.setStepFollowing(stepFollowingBackup);
    }
    return duplicatedStep;
  }

  @Override
  public boolean equalsAsGraph(StepImpl bkpWf, Set<StepImpl> knownStepList) {
    if (!super.equalsAsGraph(bkpWf, knownStepList)) {
      return false;
    }
    // A step already in the set returns true so that cycles end. With a null set, no cycle guard
    // is applied.
    if (knownStepList != null) {
      if (knownStepList.contains(this)) {
        return true;
      }
      knownStepList.add(this);
    }
    LinearStepImpl linearStep = (LinearStepImpl) bkpWf;
    // The same successor object on both sides, including both null, ends the comparison as equal.
    // A null successor here against a non-null one there is unequal.
    if (this.nextStep == linearStep.nextStep) {
      return true;
    }
    if (this.nextStep == null) {
      return false;
    }
    return this.nextStep.equalsAsGraph(linearStep.nextStep, knownStepList);
  }

  @Override
  public boolean equalsWithStep(StepImpl bkpWf, Set<StepImpl> knownStepList) {
    if (!super.equalsWithStep(bkpWf, knownStepList)) {
      return false;
    }
    // The same visited-set guard as equalsAsGraph, applied to the step-level comparison.
    if (knownStepList != null) {
      if (knownStepList.contains(this)) {
        return true;
      }
      knownStepList.add(this);
    }
    LinearStepImpl linearStep = (LinearStepImpl) bkpWf;
    if (this.nextStep == linearStep.nextStep) {
      return true;
    }
    if (this.nextStep == null) {
      return false;
    }
    return this.nextStep.equalsWithStep(linearStep.nextStep, knownStepList);
  }
  
}
