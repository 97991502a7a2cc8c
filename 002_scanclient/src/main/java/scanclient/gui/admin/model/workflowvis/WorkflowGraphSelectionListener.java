/*
 * Called with the steps currently selected in the workflow graph whenever that selection changes.
 */
package scanclient.gui.admin.model.workflowvis;

import com.miriria.workflow.Step;

import java.util.List;

public interface WorkflowGraphSelectionListener
{
	void selectedNodesChanged(List<Step> selectedSteps);
}
