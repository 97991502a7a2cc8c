/*
 * Checks that a workflow step counts as editable only when it names a configuration helper class;
 * no name and a blank name both fail.
 */
package scanclient.gui.admin.model;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import daltetec.model.workflow.LinearStepImpl;

class WorkflowStepsPanelTest {

    @Test
    void onlyAStepThatNamesItsConfigurationPanelCanBeEdited() {
        LinearStepImpl step = new LinearStepImpl();
        assertFalse(WorkflowStepsPanel.stepHasEditableConfiguration(step));
        step.setConfigurationHelperClass(" ");
        assertFalse(WorkflowStepsPanel.stepHasEditableConfiguration(step));
        // The name of an existing panel class passes.
        step.setConfigurationHelperClass(ScanStepConfigurationPanel.class.getName());
        assertTrue(WorkflowStepsPanel.stepHasEditableConfiguration(step));
    }
}
