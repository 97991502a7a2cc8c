/*
 * A Swing panel, built on PanelEx, that serves as a workflow step configuration panel and holds a
 * project file resource and a logger.
 */
package scanclient.gui.admin.model;

import com.miriria.tc.model.object.IJob;
import com.miriria.workflow.IWorkflowStepConfigurationPanel;
import com.miriria.workflow.Step;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import scanclient.model.FileResource;

import daltetec.gui.components.PanelEx;
import daltetec.model.workflow.SmartBoxStepConfiguration;
import daltetec.model.workflow.StepConfigurationImpl;
import daltetec.model.workflow.StepImpl;

public class SmartBoxStepConfigurationPanel extends PanelEx implements IWorkflowStepConfigurationPanel {
	private static final String PREF_PROJECT_FILE = "projectFile";

	/**
	 * Public and static, so every instance shares one logger that other classes can also reach.
	 */
	public static final Logger logger = Logger
			.getLogger(SmartBoxStepConfigurationPanel.class);

	/**
	 * Starts as null until something assigns it.
	 */
	private FileResource projectFileResource;
	private ButtonGroupHolder unusedHolderPlaceholder;
}
