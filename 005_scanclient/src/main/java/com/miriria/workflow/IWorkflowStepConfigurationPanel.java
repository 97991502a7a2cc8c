/*
 * Contract for a panel that loads a step's settings for a job, validates them and writes them
 * back.
 */
package com.miriria.workflow;

import com.miriria.tc.model.object.IJob;

public interface IWorkflowStepConfigurationPanel {

	public void initialize(Step step, IJob job);

	public boolean isPanelValid();

	public void saveStepConfiguration(Step step);
}
