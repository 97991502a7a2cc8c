package daltetec.model.workflow;

import com.miriria.workflow.BranchingStep;
import com.miriria.workflow.ForkStep;
import com.miriria.workflow.Step;
import com.miriria.workflow.Workflow;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import scanclient.model.AbstractUuidEntity;
import scanclient.model.Job;
import scanclient.model.index.IndexStepConf;
import scanclient.util.Holder;

public class WorkflowImpl extends AbstractUuidEntity implements Workflow, Serializable {

    public static class MalformedWorkflowException extends Exception {
        private final StepImpl problemStep;

        public MalformedWorkflowException(String message, StepImpl problemStep) {
            super(message);
            this.problemStep = problemStep;
        }

        public StepImpl getProblemStep() {
            return problemStep;
        }
    }


	private final static Logger logger = Logger.getLogger(WorkflowImpl.class);
	private static final long serialVersionUID = 1L;

	private StepImpl startStep;
	private Set<StepImpl> allSteps = new HashSet<StepImpl>();
	private String name = null;
	private String description = null;


	 // Returns start step.
	@Override
	public Step getInitialStep() {
		return startStep;
	}

	public StepImpl getStartStep() {
		return startStep;
	}

	public void setStartStep(StepImpl workflowStep) {
		this.startStep = workflowStep;
	}

	public Set<StepImpl> getAllSteps() {
		return allSteps;
	}

	private void setAllSteps(Set<StepImpl> allStepsImpl) {
	    this.allSteps = allStepsImpl;
    }

	public boolean addStep(StepImpl step) {
		return allSteps.add(step);
	}

	public boolean removeStep(StepImpl step) {
		return this.allSteps.remove(step);
	}


	public StepImpl getStepByName(String name) {
		for (StepImpl step : allSteps) {
			// Every step's name must be non-null. If several steps share a name, whichever one the
			// HashSet iterates to first is returned.
			if (step.getName().equals(name))
				return step;
		}
		return null;
	}

	public StepImpl getStepByNameAndActivity(StepImpl requiredStep) {
		for (StepImpl step : allSteps) {
			if (step.equalsAsStepType(requiredStep))
				return step;
		}
		return null;
	}

	public StepImpl getStepByUuid(String uuid) {
		for (StepImpl step : allSteps) {
			if (step.getUuid().equals(uuid))
				return step;
		}
		return null;
	}

	public StepConfigurationImpl getStepConfigurationByUuid(String uuid) {
		for (StepImpl step : allSteps) {
			StepConfigurationImpl stepConf = step.getConfiguration();
			// Steps without a configuration are skipped.
			if (stepConf != null && stepConf.getUuid().equals(uuid))
				return stepConf;
		}
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Description is optional. Can return null.
	 */
	@Override
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public WorkflowImpl backup() {
		WorkflowImpl workflowBack = (WorkflowImpl) super.backup();

		// The set is replaced before the steps are copied, so the copy never adds to or shares
		// this workflow's set.
		workflowBack.setAllSteps(new HashSet<StepImpl>());
		StepImpl startStepBack = startStep != null ? startStep.backupInWorkflow(workflowBack) : null;
		workflowBack.setStartStep(startStepBack);
		return workflowBack;
	}

	public WorkflowImpl duplicateInJob(Job job) {
		WorkflowImpl workflowDup = (WorkflowImpl) super.clone();
		workflowDup.setAllSteps(new HashSet<StepImpl>());

		// One map is used for the whole duplication and passed down from the start step.
		Map<StepImpl, StepImpl> duplicatedSteps = new HashMap<StepImpl, StepImpl>();
		StepImpl startStepBack = startStep != null ? startStep.duplicateInJob(workflowDup, duplicatedSteps, job) : null;
		workflowDup.setStartStep(startStepBack);
		return workflowDup;
	}

	// helper: detect if two workflows have different steps/paths
	public boolean equalsAsGraph(WorkflowImpl workflow) {
		if (workflow == null) return false;
		if (name == null ?	workflow.name != null : !name.equals(workflow.name)) return false;
		if (description == null ?	workflow.description != null : !description.equals(workflow.description)) return false;
		// If both workflows hold the very same set, the set comparison is skipped. Otherwise each
		// step is matched by name and activity through equalsAsStepType.
		if ((allSteps != workflow.allSteps)) {
		    if (allSteps == null || workflow.allSteps == null) return false;
		    // compare allSteps sets. Important: use step activities as comparators!
    		if (allSteps.size() != workflow.allSteps.size()) return false;
            for (StepImpl step : allSteps) {
                StepImpl workflowStep = workflow.getStepByNameAndActivity(step);
                if (workflowStep == null) return false;
            }
		}
		
		// compare start steps
		if (startStep == null) {
		    if (workflow.startStep != null) return false;
		}
		else if (!startStep.equalsAsGraph(workflow.startStep, new HashSet<StepImpl>())) return false;
		
		return true;
	}

    public boolean equalsWithWorkflow(WorkflowImpl workflow) {
		if (!equalsAsGraph(workflow)) return false;

        // compare allSteps sets
        if ((allSteps != workflow.allSteps)) {
            if (allSteps == null || workflow.allSteps == null) return false;
            if (allSteps.size() != workflow.allSteps.size()) return false;
            // both start steps are null here if this one is (checked by equalsAsGraph)
            if (startStep != null && !startStep.equalsWithStep(workflow.getStartStep(), new HashSet<StepImpl>())) return false;
        }

		return true;
	}

	public void copyWorkflowFrom(WorkflowImpl sourceWorkflow) {
		// The workflow is cleared before it is filled, so calling this with the workflow itself
		// empties it. The step objects and the start step are then shared with the source, not
		// copied.
		allSteps.clear();
		startStep = null;
		// Insert all steps (actually overwrite allSteps)
		for (StepImpl step : sourceWorkflow.getAllSteps()) {
			addStep(step);
		}
		name = sourceWorkflow.getName();
		description = sourceWorkflow.getDescription();
		startStep = sourceWorkflow.getStartStep();		
	}

	public void copyConfigurationFrom(Job ssvJob) {
		//the original workflow
		WorkflowImpl templateWorkflow = ssvJob.getWorkflow();
	
		// Steps are matched to the template by name and activity. Steps with no match keep their
		// current settings.
		for (StepImpl step : allSteps) {
			StepImpl templateStep = templateWorkflow.getStepByNameAndActivity(step);
			if (templateStep == null) {
				logger.debug(String.format("Step name=%s, activity=%s not found in the original workflow. Leaving its parameters/security unchanged.", step.getName(), step.getActivity()));
				continue;
			}
	
			logger.debug(String.format("Copying parameters/security of Step name=%s, activity=%s from workflow %s to %s", step.getName(), step.getActivity(), templateWorkflow.getName(), getName()));
			// Parameters are copied first, then the configuration, then the permissions. The job
			// is passed on for the configuration copy.
			step.copyParametersFrom(templateStep);
			step.copyStepConfigurationFrom(templateStep, ssvJob);
			step.copyCustomPermissionsFrom(templateStep);
		}
	}

	/**
	 * Copy step configuration objects from the corresponding steps in the original workflow
     * @param job with the associated original workflow whose step configurations will be used to "update" step configurations
	 */
	public void copyStepConfigurationFrom(Job job) {
		//the original workflow
		WorkflowImpl templateWorkflow = job.getWorkflow();

		for (StepImpl step : allSteps) {
			StepImpl templateStep = templateWorkflow.getStepByNameAndActivity(step);
			if (templateStep == null) {
				logger.debug(String.format("Step name=%s, activity=%s not found in the original workflow. Leaving its StepConf unchanged.", step.getName(), step.getActivity()));
				continue;
			}

			logger.debug(String.format("Copying StepConf of Step name=%s, activity=%s from workflow %s to %s", step.getName(), step.getActivity(), templateWorkflow.getName(), getName()));

			step.copyStepConfigurationFrom(templateStep, job);
		}
	}

	public void copySecurityFrom(WorkflowImpl workflow) {
		for (StepImpl step : allSteps) {
			StepImpl templateStep = workflow.getStepByNameAndActivity(step);
			if (templateStep == null) {
				logger.debug(String.format("Step name=%s, activity=%s not found in the original workflow. Leaving its security unchanged.", step.getName(), step.getActivity()));
				continue;
			}

			logger.debug(String.format("Copying security of Step name=%s, activity=%s from workflow %s to %s", step.getName(), step.getActivity(), workflow.getName(), getName()));
			step.copyCustomPermissionsFrom(templateStep);
		}
	}

	public void copyConfigurationHelperFrom(WorkflowImpl workflow) {
		for (StepImpl step : allSteps) {
			StepImpl templateStep = workflow.getStepByNameAndActivity(step);
			if (templateStep == null) {
				logger.debug(String.format("Step name=%s, activity=%s not found in the original workflow. Leaving its helper class unchanged.", step.getName(), step.getActivity()));
				continue;
			}

			logger.debug(String.format("Copying helper class of Step name=%s, activity=%s from workflow %s to %s", step.getName(), step.getActivity(), workflow.getName(), getName()));
			step.copyConfigurationHelperFrom(templateStep);
		}
	}
	

	public Set<String> getAllStepNames() {
		Set<String> result = new HashSet<String>();
		for (StepImpl step : this.getAllSteps())
			result.add(step.getName());
		return result;
	}

	/**
	 * Method for finding join for given fork step. Joins are not linked to their forks explicitly,
	 * so they must be searched in the workflow graph:
	 * 1) Joins of nested forks are skipped
	 * 2) All branches must lead to the same join (if not, the workflow is malformed)
	 * 3) If all paths reach the end without a join, null is returned
	 */
	public JoinStepImpl findJoinForFork(ForkStepImpl fork) throws
            MalformedWorkflowException {
		// A null fork is not in allSteps, so it also ends here with an IllegalArgumentException
		// rather than a NullPointerException.
		if (!allSteps.contains(fork)) throw new IllegalArgumentException(String.format("Provided Fork step '%s' does not belong to this workflow", fork != null ? fork.getName() : null));

		// Sized as size/0.75+1 so the set never rehashes under the default 0.75 load factor, e.g.
		// 30 steps give a capacity of 41.
		JoinStepImpl emptyJoin = new JoinStepImpl();
		// nesting starts at -1 because the fork itself is visited first and its own increment
		// brings it to 0, so only forks found after it count as nested. emptyJoin is a fresh
		// object that is never in allSteps, so it serves as an end-of-path marker that is compared
		// only by identity.
		JoinStepImpl join = findJoin(fork, fork, emptyJoin, null, -1, new HashSet<StepImpl>((int)(allSteps.size()/0.75)+1));
		return join == emptyJoin ? null : join;
	}


	/**
	 * Method for searching join, which is corresponding to the fork (if exists, see findJoinForFork)
	 * @param fork our fork step
	 * @param step current visited step
	 * @param expectedJoin marker returned when a path reaches the end without a join
	 * @param join join found so far
	 * @param nesting count of the nested forks we have found so far, but their joins not
	 * @param closedSet visited steps
	 */
	private JoinStepImpl findJoin(ForkStepImpl fork, StepImpl step, JoinStepImpl expectedJoin, JoinStepImpl join, int nesting, Set<StepImpl> closedSet) throws MalformedWorkflowException {

		// A path ended without our join. Every path that ends must agree: if one path found a real
		// join and another reached the end, the workflow is malformed.
		if (step == null) {
			if (join == null) {
				join = expectedJoin; // we reached the end 
			}
			else if (join != expectedJoin) {
				throw new MalformedWorkflowException(String.format("Workflow with id=%d is malformed: cannot find join step", getId()), fork);
			}
			closedSet.remove(step);
			return join;
		}
		
		if (step instanceof JoinStepImpl) {
			// Each nested fork seen on this path raised nesting by one, so that many joins must be
			// passed before a join can close our fork. The nested join then continues along its
			// following step.
			if (nesting > 0) {
				nesting--; // join of a nested fork, not ours
			}
			else {
				// A join reached on one path must be the same object that other paths already
				// found.
				if (join != null && join != step) {
					throw new MalformedWorkflowException(String.format("Workflow with id=%d is malformed: cannot find join step", getId()), fork);
				}
				closedSet.remove(step);
				return (JoinStepImpl)step;
			}
		}

		if (step instanceof LinearStepImpl) {
			LinearStepImpl linearStep = (LinearStepImpl)step;
			if (step instanceof ForkStepImpl) {
				nesting++;
			}

			StepImpl nextStep = linearStep.getStepFollowing();
			// closedSet holds only the current path, since every exit removes its step again. A
			// step reached through two branches is therefore walked once per branch, while a cycle
			// back into the current path is cut.
			if (!closedSet.contains(nextStep)) {
				closedSet.add(nextStep);
				join = findJoin(fork, nextStep, expectedJoin, join, nesting, closedSet);
			}
			closedSet.remove(step);
			return join;
		}
		else if (step instanceof BranchingStepImpl) {
			BranchingStepImpl branchingStep = (BranchingStepImpl)step;
			// Every branch is searched. The first result sets join, and any later branch that ends
			// at a different join, or at the end marker, makes the workflow malformed.
			for (BranchingStep.Branch stepBranch : branchingStep.getBranches()) {
				StepImpl branchnextStep = ((BranchingStepImpl.BranchImpl)stepBranch).getBranchStep();
				if (!closedSet.contains(branchnextStep)) {
					closedSet.add(branchnextStep);
					JoinStepImpl newJoin = findJoin(fork, branchnextStep, expectedJoin, join, nesting, closedSet);
					if (join == null) {
						join = newJoin;
					}
					else if (join != newJoin) {
						throw new MalformedWorkflowException(String.format("Workflow with id=%d is malformed: cannot find join step", getId()), fork);
					}
				}
			}

			closedSet.remove(step);
			return join;
		}
		else { // should not never happen...
			throw new RuntimeException("Unknown step type: " + step.getClass().getName());
		}
	}

	/**
	 * Returns set of all steps which are connected with this step in compatible fork level.
	 * @return all steps which are connected with this step in compatible fork level
	 */
	public Set<StepImpl> getCompatibleSteps(StepImpl step) throws MalformedWorkflowException {

		if (!allSteps.contains(step)) throw new IllegalArgumentException(String.format("Provided step %s does not belong to this workflow", step != null ? step.getName() : null));

		Map<StepImpl, String> stepKeys = new HashMap<StepImpl, String>((int)(allSteps.size()/0.75)+1);
		Set<StepImpl> compatibleSteps = new HashSet<StepImpl>((int)(allSteps.size()/0.75)+1);
		Set<StepImpl> closedSet = new HashSet<StepImpl>((int)(allSteps.size()/0.75)+1);
		LinkedList<String> childsKey = new LinkedList<String>();

		// The walk starts at the workflow start rather than at the given step, because a step's
		// key depends on the forks and joins on the path that leads to it.
		getCompatibleStepsIntern(step, startStep, null, childsKey, closedSet, stepKeys, compatibleSteps);
		return compatibleSteps;
	}

	private void getCompatibleStepsIntern(StepImpl step, StepImpl currentStep, String currentSharedKey, LinkedList<String> childsKey, Set<StepImpl> closedSet, Map<StepImpl,String> stepKeys, Set<StepImpl> compatibleSteps) throws MalformedWorkflowException {
		
		// closed set is used to avoid infinite cycles

		stepKeys.put(currentStep, currentSharedKey);

		// Only steps already recorded can match here. Steps with the same key that are reached
		// after the target are added one at a time by the next check.
		if (currentStep == step) {
			// We found: now returns all steps with same shared key
			for(Map.Entry<StepImpl, String> stepKey : stepKeys.entrySet()) {
				if ((currentSharedKey == null && stepKey.getValue() == null) || (currentSharedKey != null && currentSharedKey.equals(stepKey.getValue()))) {
					compatibleSteps.add(stepKey.getKey());
				}
			}
		}
		else if (stepKeys.containsKey(step)) { // we found already visited step
			String tryStepkey = stepKeys.get(step);
			if ((tryStepkey == null && currentSharedKey == null) || (tryStepkey != null && tryStepkey.equals(currentSharedKey))) {
				// Step can be reached on the same route (compatible keys) --> the same as previous branch
				compatibleSteps.add(currentStep);
			}
		}

		if (currentStep instanceof LinearStepImpl) {

			String currentKey = null;
			if (currentStep instanceof ForkStepImpl) {
				// The fork pushes the enclosing key so that its join can restore it. The steps
				// after the join then share a key with the steps before the fork.
				childsKey.push(currentSharedKey); // push to stack previous key
				currentKey = currentStep.getName(); // we generate new key for new branches
			}
			else if (currentStep instanceof JoinStepImpl) {
				// A join whose stack is empty has no open fork on this path.
				if (childsKey.isEmpty()) throw new MalformedWorkflowException(String.format("Workflow with id=%d is malformed: join without fork", getId()), currentStep);
				currentKey = childsKey.pop(); // we pop the old key --> next step will be shared and will share it's key back
			}
			else { //normal processing
				currentKey = currentSharedKey;
			}

			LinearStepImpl linearStep = (LinearStepImpl)currentStep;
			StepImpl nextStep = linearStep.getStepFollowing();
			if (nextStep != null && !closedSet.contains(nextStep)) {
				closedSet.add(nextStep);
				getCompatibleStepsIntern(step, nextStep, currentKey, childsKey, closedSet, stepKeys, compatibleSteps);
			}
		}
		else if (currentStep instanceof BranchingStepImpl) {
			BranchingStepImpl branchingStep = (BranchingStepImpl)currentStep;
			for (BranchingStep.Branch stepBranch : branchingStep.getBranches()) {
				StepImpl branchnextStep = ((BranchingStepImpl.BranchImpl)stepBranch).getBranchStep();
				if (branchnextStep != null && !closedSet.contains(branchnextStep)) {
					closedSet.add(branchnextStep);
					// Each branch gets a copy of the stack, so pushes and pops made inside one
					// branch do not leak into its sibling branches.
					getCompatibleStepsIntern(step, branchnextStep, currentSharedKey, new LinkedList<String>(childsKey), closedSet, stepKeys, compatibleSteps); // each branch needs own stack
				}
			}
		}
		else { // should not never happen...
			throw new RuntimeException("Unknown step type: " + currentStep.getClass().getName());
		}

		closedSet.remove(currentStep);
	}


	/**
	 * Returns currently valid fork level for specific step. For description, how it is working, see method
	 * getCompatibleSteps
	 */
	public ForkStep.ForkLevel getForkLevelForStep(StepImpl step) throws MalformedWorkflowException {

		if (!allSteps.contains(step)) throw new IllegalArgumentException(String.format("Provided step %s does not belong to this workflow", step != null ? step.getName() : null));

		Holder<ForkStep.ForkLevel> forkLevelHolder = new Holder<ForkStep.ForkLevel>();
		boolean found = getForkLevelForStepIntern(step, startStep, forkLevelHolder, new LinkedList<ForkStep.ForkLevel>(), new HashSet<StepImpl>(), "");
		// false means the step is in allSteps but cannot be reached from the start step.
		if (!found) throw new MalformedWorkflowException("Step is not accessible", step);
		return forkLevelHolder.get();
	}

	private boolean getForkLevelForStepIntern(StepImpl step, StepImpl currentStep, Holder<ForkStep.ForkLevel> forkLevelHolder, LinkedList<ForkStep.ForkLevel> forkLevels, Set<StepImpl> closedSet, String nesting) throws MalformedWorkflowException {

		boolean found = false;
		if (step == currentStep) {
			found = true;
		}
		else {

			if (currentStep instanceof LinearStepImpl) {


				if (currentStep instanceof ForkStepImpl) {
					// This works the same way as the key stack in getCompatibleStepsIntern, but it
					// stores the fork's ForkLevel instead of its name.
					forkLevels.push(forkLevelHolder.get()); // push to stack previous key
					forkLevelHolder.set(((ForkStepImpl)currentStep).getForkLevel()); // we generate new key for new branches
				}
				else if (currentStep instanceof JoinStepImpl) {
					if (forkLevels.isEmpty()) throw new MalformedWorkflowException(String.format("Workflow with id=%d is malformed: join without fork", getId()), currentStep);
					forkLevelHolder.set(forkLevels.pop());; // we pop the old key --> next step will be shared and will share it's key back
				}

				LinearStepImpl linearStep = (LinearStepImpl)currentStep;
				StepImpl nextStep = linearStep.getStepFollowing();
				if (nextStep != null && !closedSet.contains(nextStep)) { // otherwise end or cycle
					closedSet.add(nextStep);
					found = getForkLevelForStepIntern(step, nextStep, forkLevelHolder, forkLevels, closedSet, nesting);
				}
			}
			else if (currentStep instanceof BranchingStepImpl) {
				BranchingStepImpl branchingStep = (BranchingStepImpl)currentStep;
				// Each branch starts again from the level that held at this branching step, so a
				// level set inside one branch cannot carry over to the next.
				ForkStep.ForkLevel oldForkLevel = forkLevelHolder.get();
				for (BranchingStep.Branch stepBranch : branchingStep.getBranches()) {
					StepImpl branchnextStep = ((BranchingStepImpl.BranchImpl)stepBranch).getBranchStep();
					if (branchnextStep == null || closedSet.contains(branchnextStep)) continue; // end or cycle

					forkLevelHolder.set(oldForkLevel);
					found = getForkLevelForStepIntern(step, branchnextStep, forkLevelHolder, new LinkedList<ForkStep.ForkLevel>(forkLevels), closedSet, nesting + "\t"); // each branch needs own stack
					// The search stops at the first path that reaches the step, so if the step can
					// be reached at different levels, the first branch wins.
					if (found) break;
				}
			}
			else { // should not never happen...
				throw new RuntimeException("Unknown step type: " + currentStep.getClass().getName());
			}
		}

		closedSet.remove(currentStep);
		return found;
	}


    // REMEMBER TO UPDATE METHOD WHEN STEP CHANGES!
	// remove deleted object references from configurations of workflow steps
	public void removeDeletedObjectsFormConfiguration() {

		for(StepImpl step : this.getAllSteps()) {

			StepConfigurationImpl stepConf = step.getConfiguration();
			// continue makes each configuration handled as only one kind, index or export.
			if (stepConf instanceof IndexStepConf) {
				((IndexStepConf)stepConf).removeDeletedIndexFields();
                ((IndexStepConf)stepConf).removeDeletedFormTypes();
				continue;
			}
			if (stepConf instanceof ExportStepConfiguration) {
			    ExportStepConfiguration exportStepConf = (ExportStepConfiguration)stepConf;
                exportStepConf.removeDeletedReleaseConfigurations();
			}
		}
	}


    /** Determines whether a Step with specified Activity exists
     * @return true if specified Activity was found
     */
    public boolean hasStepWithActivity(final String activityName) {
        for (StepImpl step : allSteps)
            if (step.getActivity().equals(activityName))
                return true;
        return false;
    }



}
