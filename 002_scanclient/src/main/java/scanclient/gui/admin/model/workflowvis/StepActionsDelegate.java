/*
 * Handed to every step renderer; receives the edit, security-edit and custom actions for a step.
 */
package scanclient.gui.admin.model.workflowvis;

import com.miriria.workflow.Step;

public interface StepActionsDelegate
{
	void editStep(Step step);
	void editStepSecurity(Step step);
	void doCustomAction(String custAction, Step step);
}
