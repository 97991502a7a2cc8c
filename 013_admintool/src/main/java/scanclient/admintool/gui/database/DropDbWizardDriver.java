/*
 * Asks the user to confirm, then on Next switches to a progress step, disables every button, shows
 * the busy cursor and starts a background thread. That thread runs the drop-db target of the
 * database configuration script with the configuration's properties, then deletes the
 * configuration, either the active one or the named one. It reports each task to the progress
 * panel and hands the outcome to the Swing event thread. There, a failure shows an error and
 * enables Back and Close, and success marks the wizard completed and closes it. The currentStep
 * field, set through stepAction, decides what Next and Back do.
 */
package scanclient.admintool.gui.database;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.tools.ant.Project;

import scanclient.admintool.AdminToolAntScriptRunner;
import scanclient.admintool.DbConfiguration;
import scanclient.admintool.DbConfigurationMgmt;
import scanclient.admintool.gui.GenericInfoPanel;
import scanclient.admintool.gui.ProcessProgressPanel;
import scanclient.admintool.gui.WizardGuiDriver;

/**
 * Wizard dropping the database of a configuration, with all its data, and deleting
 * the configuration.
 */
public class DropDbWizardDriver extends WizardGuiDriver
{
	/**
	 * The step names are the WizardStep names and the GO_TO_STEP info; the same task strings go to
	 * setTasks and later to setTaskRunning, setTaskCompleted and setTaskFailed.
	 */
	private static final String STEP_CONFIRM = "confirm", STEP_PROGRESS = "progress";
	private static final String TASK_DROP = "Drop the database", TASK_DELETE_CONFIG = "Delete the configuration";
	/** Target of the database configuration script that drops the database */
	static final String TARGET_DROP = "drop-db";

	private final DbConfiguration dbConfig;
	private final String configName;
	private final boolean isActive;
	private final GenericInfoPanel confirmPanel = new GenericInfoPanel();
	private final ProcessProgressPanel progressPanel = new ProcessProgressPanel("Dropping the database", 2);

	/**
	 * @param dbConfig configuration whose database is dropped
	 * @param configName name of the configuration; not used for the active one
	 * @param isActive whether it is the active configuration
	 */
	public DropDbWizardDriver(DbConfiguration dbConfig, String configName, boolean isActive)
	{
		this.dbConfig = dbConfig;
		this.configName = configName;
		this.isActive = isActive;
		confirmPanel.setHeading("Drop the database");
		confirmPanel.setText("<html>This drops the database of the "
				+ (isActive ? "active configuration" : "configuration " + configName)
				+ " with all its data, and deletes the configuration.<br>Press Next to go on.</html>");
		// Starts on the confirm step so that the first Next passes the check in nextClicked.
		currentStep = STEP_CONFIRM;
	}

	@Override
	public String getDialogTitle()
	{
		return "Drop Database";
	}

	@Override
	public WizardStep[] getSteps()
	{
		return new WizardStep[] {
				new WizardStep(confirmPanel, STEP_CONFIRM),
				new WizardStep(progressPanel, STEP_PROGRESS)
		};
	}

	@Override
	public WizardAction nextClicked()
	{
		// Next only acts on the confirm step, so a click while the progress step shows cannot
		// start a second drop.
		if (!currentStep.equals(STEP_CONFIRM))
			return null;
		progressPanel.setTasks(new String[] { TASK_DROP, TASK_DELETE_CONFIG });
		wizardGui.doAction(stepAction(STEP_PROGRESS));
		// A mask of 0 disables all buttons, so the wizard can't be left or cancelled while the
		// drop runs.
		wizardGui.doAction(WizardActionType.SET_BUTTONS, Integer.valueOf(0));
		wizardGui.doAction(WizardActionType.GO_BUSY, null);
		// The drop runs off the event thread so the window stays responsive; null is returned
		// because the actions were already sent straight to wizardGui.
		new Thread(this::drop).start();
		return null;
	}

	@Override
	public WizardAction backClicked()
	{
		// Back only becomes usable after a failure (mask 10), and it returns to the confirm step
		// so the drop can be tried again.
		return currentStep.equals(STEP_PROGRESS) ? stepAction(STEP_CONFIRM) : null;
	}

	/** @return whether the database was dropped */
	public boolean wizardCompleted()
	{
		return wizardCompleted;
	}

	private void drop()
	{
		// The task variable tracks the task under way, so the catch block marks and reports the
		// one that failed.
		String task = TASK_DROP;
		Exception error = null;
		try
		{
			progressPanel.setTaskRunning(task);
			AdminToolAntScriptRunner runner = new AdminToolAntScriptRunner(DbConfigurationMgmt.DBCONFIG_SCRIPT,
					"dropdb.log", Project.MSG_DEBUG);
			try
			{
				runner.setProperties(dbConfig.getProperties());
				runner.runTarget(TARGET_DROP);
			}
			finally
			{
				// The finally block finishes the runner even when the target throws; the exception
				// still reaches the outer catch, so the configuration is deleted only after the
				// drop succeeded.
				runner.finish();
			}
			progressPanel.setTaskCompleted(task);
			task = TASK_DELETE_CONFIG;
			progressPanel.setTaskRunning(task);
			if (isActive)
				DbConfigurationMgmt.deleteActiveConfiguration();
			else
				DbConfigurationMgmt.deleteConfiguration(configName);
			progressPanel.setTaskCompleted(task);
		}
		catch (Exception e)
		{
			e.printStackTrace(System.err);
			progressPanel.setTaskFailed(task);
			error = e;
		}
		// These effectively final copies let the lambda use the outcome.
		final String failedTask = task;
		final Exception fError = error;
		SwingUtilities.invokeLater(() -> {
			if (fError != null)
			{
				JOptionPane.showMessageDialog(progressPanel, failedTask + " failed: " + fError, getDialogTitle(),
						JOptionPane.ERROR_MESSAGE);
				// 10 = 2 + 8: Back and Close are enabled, while Next and Cancel stay off.
				wizardGui.doAction(WizardActionType.SET_BUTTONS, Integer.valueOf(10));
			}
			else
			{
				// The flag is set before CLOSE, so whoever reads isWizardCompleted after the
				// window closes sees true.
				wizardCompleted = true;
				wizardGui.doAction(WizardActionType.CLOSE, null);
			}
		});
	}
}
