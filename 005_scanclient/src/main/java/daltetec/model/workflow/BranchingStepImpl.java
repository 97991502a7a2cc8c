/*
 * Models a workflow step that forks into named branches, each branch pointing at the step it leads
 * to. Branches live in a set, with a name-to-branch map kept beside it as a lookup cache;
 * addBranch and removeBranch update both, and getBranchByName rebuilds the map when the two drift
 * apart. The backup, duplicate and equality methods walk the step graph through the branch
 * targets. Each walk carries shared state across its recursive calls so that a step already
 * reached is not processed again.
 */
package daltetec.model.workflow;

import com.miriria.workflow.BranchingStep;
import com.miriria.workflow.Step;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import scanclient.model.Job;

public class BranchingStepImpl extends StepImpl implements BranchingStep
{
	private static final long serialVersionUID = 1L;
	/**
	 * Source of truth for the branches; equality of members follows BranchImpl.equals, so name
	 * plus target step.
	 */
	private Set<BranchImpl> branchesSet = new HashSet<>();
	/**
	 * Lookup cache derived from branchesSet, keyed by branch name; only getBranchByName reads it.
	 */
	private Map<String,BranchImpl> branchesByName = new HashMap<>();

	@Override
	public Set<Branch> getBranches()
	{
		// Returns a fresh copy, so callers cannot add or remove branches behind the map's back.
		return new HashSet<Branch>(branchesSet);
	}

	public boolean addBranch(BranchImpl branch)
	{
		// A branch equal to one already present (same name and same step) is rejected, and the map
		// is left untouched.
		boolean result = branchesSet.add(branch);
		if (result)
		{
			branchesByName.put(branch.name, branch);
		}
		return result;
	}

	public boolean removeBranch(BranchImpl branch)
	{
		// Removing by name can also drop the map entry of another branch that shares the name; the
		// size check in getBranchByName then refills the map.
		boolean result = branchesSet.remove(branch);
		if (result)
		{
			branchesByName.remove(branch.name);
		}
		return result;
	}

	@Override
	public BranchImpl getBranchByName(String name)
	{
		// validity of the cache ->
		if (branchesByName.size() != branchesSet.size())
		{
			// A size mismatch means the set changed without the map, for example via
			// setBranchesSet, so the map is cleared and refilled. If two branches share a name the
			// sizes never match, every lookup refills, and the last one iterated wins.
			branchesByName.clear();
			for(BranchImpl branch : branchesSet)
			{
				branchesByName.put(branch.name, branch);
			}
		}
		// <-
		return branchesByName.get(name);
	}

    @SuppressWarnings("UnusedDeclaration")
	private Set<BranchImpl> getBranchesSet()
	{
		return branchesSet;
	}

    @SuppressWarnings("UnusedDeclaration")
	private void setBranchesSet(Set<BranchImpl> branchesSet)
	{
		// Empties branchesByName; getBranchByName's size check is what brings it back in
		// line.
		this.branchesSet = branchesSet;
		this.branchesByName = new HashMap<>();
	}


    @Override
	public StepImpl backupInWorkflow(WorkflowImpl world)
    {
        // A step already present in the target workflow under this uuid is reused, so a step
        // reached along several branch paths is copied only once.
        BranchingStepImpl dupe = (BranchingStepImpl) world.getStepByUuid(getUuid());
        // check if this step is already backed up in the workflow
        if (dupe == null)
        {
            dupe = (BranchingStepImpl) backup();
            world.addStep(dupe);
            // Gives the copy its own collections before filling them, so addBranch on the copy
            // never changes this step's set or map.
            dupe.branchesSet = new HashSet<>();
            dupe.branchesByName = new HashMap<>();
            for (BranchImpl branch : branchesSet)
            {
                dupe.addBranch(branch.backupInWorkflow(world));
            }
        }
        return dupe;
    }

    @Override
	public StepImpl duplicateInJob(WorkflowImpl world, Map<StepImpl, StepImpl> map, Job toJob)
    {
        // The map records every step already duplicated in this walk; a path that leads back here
        // returns the existing copy instead of recursing.
        BranchingStepImpl dupe = (BranchingStepImpl) map.get(this);
        // check if this step is already duplicated
        if (dupe == null)
        {
            dupe = (BranchingStepImpl) duplicate(toJob);
            world.addStep(dupe);
            // Recorded before the branches are walked, so a cycle through a branch back to this
            // step ends at the map.get check above.
            map.put(this, dupe);
            dupe.branchesSet = new HashSet<>();
            dupe.branchesByName = new HashMap<>();
            for (BranchImpl branch : branchesSet)
            {
                dupe.addBranch(branch.duplicateInJob(world,map,toJob));
            }
        }
        return dupe;
    }

	@Override
	public boolean equalsAsGraph(StepImpl rhs, Set<StepImpl> equalLhsLinks)
	{
		if (!super.equalsAsGraph(rhs,equalLhsLinks))
		{
			return false;
		}
		// A step already recorded as matched in this walk counts as equal; together with the add
		// below this ends recursion on cycles.
		if (equalLhsLinks.contains(this))
		{
			return true;
		}

		BranchingStepImpl srhs = (BranchingStepImpl) rhs;

		// Also true when both sets are null.
		if (branchesSet == srhs.branchesSet)
		{
			return true;
		}
		if (branchesSet == null || srhs.branchesSet == null)
		{
			return false;
		}
		if (branchesSet.size() != srhs.branchesSet.size())
		{
			return false;
		}
		// Recorded before recursing into branch targets, so a branch that loops back here stops at
		// the contains check.
		equalLhsLinks.add(this);
		for (BranchImpl branch : branchesSet)
		{
			// Branches are paired by name, not by set position; with equal sizes and every left
			// name found on the right, the two sides match name for name.
			BranchImpl rhsbranch = srhs.getBranchByName(branch.getName());
			if (rhsbranch == null)
			{
				return false;
			}
			StepImpl leftBranchStep = branch.getBranchStep();
			StepImpl rightBranchStep = rhsbranch.getBranchStep();
			if (leftBranchStep == rightBranchStep)
			{
				continue;
			}
			if (leftBranchStep == null || rightBranchStep == null)
			{
				return false;
			}
			if (!leftBranchStep.equalsAsGraph(rightBranchStep, equalLhsLinks))
			{
				return false;
			}
		}
		return true;
	}

    @Override
	public boolean equalsWithStep(StepImpl rhs, Set<StepImpl> equalLhsLinks)
    {
        if (!super.equalsWithStep(rhs, equalLhsLinks))
        {
            return false;
        }
        // A null set is accepted here; then no step is recorded, and only the reference checks
        // below end the walk.
        if (equalLhsLinks != null  &&  equalLhsLinks.contains(this))
        {
            return true;
        }

		BranchingStepImpl srhs = (BranchingStepImpl) rhs;

        if (branchesSet == srhs.branchesSet)
        {
            return true;
        }
        if (branchesSet == null || srhs.branchesSet == null)
        {
            return false;
        }
        if (branchesSet.size() != srhs.branchesSet.size())
        {
            return false;
        }
        if (equalLhsLinks != null)
        {
            equalLhsLinks.add(this);
        }
        for (BranchImpl branch : branchesSet)
        {
            BranchImpl rhsbranch = srhs.getBranchByName(branch.getName());
            if (rhsbranch == null)
            {
                return false;
            }
            StepImpl leftBranchStep = branch.getBranchStep();
            StepImpl rightBranchStep = rhsbranch.getBranchStep();
            if (leftBranchStep == rightBranchStep)
            {
                continue;
            }
            if (leftBranchStep == null || rightBranchStep == null)
            {
                return false;
            }
            if (!leftBranchStep.equalsWithStep(rightBranchStep, equalLhsLinks))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * One named outgoing edge; hashCode and equals use both name and step, so changing either
     * while the branch is in a HashSet leaves it under a stale hash, and it should be removed
     * first.
     */
    public static class BranchImpl implements Branch,Cloneable
    {
        private String name;
        private StepImpl step;

        @Override
        public String getName()
        {
            return name;
        }

        @SuppressWarnings("UnusedDeclaration")
        public void setName(String name)
        {
            this.name = name;
        }

        @Override
        public Step getStep()
        {
            return step;
        }

		public StepImpl getBranchStep()
		{
			return step;
		}

        @SuppressWarnings("UnusedDeclaration")
        public void setBranchStep(StepImpl step)
        {
            this.step = step;
        }

        @Override
        public int hashCode()
        {
            final int prime = 17;
            int result = 7;
            // Example: name and step both null give 17*7 = 119, then 17*119 = 2023.
            result = prime * result + (name == null ? 0 : name.hashCode());
            result = prime * result + (step == null ? 0 : step.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj == null)
            {
                return false;
            }
            if (getClass() != obj.getClass())
            {
                return false;
            }
            BranchImpl that = (BranchImpl)obj;
            if (this.name == null)
            {
                if (that.name != null)
                {
                    return false;
                }
            } else if (!this.name.equals(that.name))
            {
                return false;
            }
            if (this.step == that.step)
            {
                return true;
            }
            if (this.step == null || !this.step.equals(that.step))
            {
                return false;
            }
            return true;
        }

        /**
         * Shallow copy: name and step are shared until the caller replaces step.
         */
        @Override
        protected Object clone()
        {
            Object obj;
            try
            {
                obj = super.clone();
            } catch (CloneNotSupportedException e)
            {
                // will not happen...
                throw new RuntimeException(e);
            }
            return obj;
        }

        public BranchImpl backupInWorkflow(WorkflowImpl world)
        {
            BranchImpl result = (BranchImpl) clone();
            // The clone keeps the name and points at the backed-up target step, so branch targets
            // are copied together with the branch.
            result.step = step == null ? null : step.backupInWorkflow(world);
            return result;
        }

        public BranchImpl duplicateInJob(WorkflowImpl world, Map<StepImpl, StepImpl> map, Job toJob)
        {
            BranchImpl result = (BranchImpl) clone();
            result.step = step == null ? null : step.duplicateInJob(world,map,toJob);
            return result;
        }

    }

}
