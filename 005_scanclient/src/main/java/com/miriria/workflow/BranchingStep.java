/*
 * A step that continues along one of several named branches, each leading to its own next step.
 */
package com.miriria.workflow;

import java.util.Set;

public interface BranchingStep extends Step {

	public Set<Branch> getBranches();

	public Branch getBranchByName(String branchName);

	public interface Branch {

		public String getName();

		public Step getStep();
	}
}
