/*
 * Picks each step's renderer; CustomSwingGraphComponent shows no component when this returns null.
 */
package scanclient.gui.admin.model.workflowvis;

import com.miriria.workflow.Step;

public interface StepRendererFactory
{
	BaseStepRenderer getRendererForStep(Step step);
}
