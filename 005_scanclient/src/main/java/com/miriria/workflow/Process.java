/*
 * Describes a unit of work moving through a Workflow: its node id, its completed and current
 * steps, the state of the current step, and branch selection at a BranchingStep. The nested
 * StepState enum converts to and from BatchEnums.Mode and can render its labels through a shared
 * Translator.
 */
package com.miriria.workflow;

import com.miriria.tc.model.object.BatchEnums;

import java.util.List;

import scanclient.util.translate.Translator;

public interface Process {

	public Workflow getWorkflow();

	public long getNodeId();

	public List<Step> getCompletedSteps();

	public Step getCurrentStep();

	public StepState getStepState();

	public void selectBranchingStepBranch(BranchingStep step, BranchingStep.Branch branch) throws WorkflowException;

	public static enum StepState {
		READY,
		PROCESSING,
		SUSPENDED,
		ERROR;

		/**
		 * Static, so a single Translator serves every constant. While it is null, toString falls
		 * back to the constant name, for example "READY".
		 */
		public static Translator translator;

		@Override
		public String toString() {
			if (translator == null) return super.toString();
			else return translator.enumToString(this);
		}

		/**
		 * No mode yields SUSPENDED, and any mode other than READY, LOCKED or ERROR gives null. A
		 * null mode makes the switch throw NullPointerException.
		 */
		public static StepState fromMode(BatchEnums.Mode mode) {

			switch (mode) {
				case READY:
				return READY;
				case LOCKED:
				return PROCESSING;
				case ERROR:
				return ERROR;
				default:
				return null;
			}
		}

		/**
		 * SUSPENDED maps to READY, so the round trip is lossy: SUSPENDED becomes READY, and
		 * fromMode then returns READY.
		 */
		public BatchEnums.Mode toMode() {
			switch (this) {
				case READY:
				case SUSPENDED:
				return BatchEnums.Mode.READY;
				case PROCESSING:
				return BatchEnums.Mode.LOCKED;
				case ERROR:
				return BatchEnums.Mode.ERROR;
				default:
				return null;
			}
		}
	}
}
