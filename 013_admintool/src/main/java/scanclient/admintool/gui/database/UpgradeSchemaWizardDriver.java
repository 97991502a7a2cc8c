/*
 * Drives a three-step wizard that upgrades the schema of one database configuration: an intro
 * page, a credentials page that appears only when the configuration has no database administrator
 * user, and a progress page. nextClicked and backClicked move between the steps by comparing
 * currentStep with the step keys. Leaving the intro or credentials step calls startUpgrade. It
 * builds the task list, shows it on the progress panel, switches to the progress step and hands
 * this driver and the same list to an UpgradeSchemaTask on a new thread.
 */
package scanclient.admintool.gui.database;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import scanclient.admintool.DbConfiguration;
import scanclient.admintool.Main;
import scanclient.admintool.ServiceMgmt;
import scanclient.admintool.gui.GenericInfoPanel;
import scanclient.admintool.gui.ProcessProgressPanel;
import scanclient.admintool.gui.WizardGuiDriver;

import daltetec.util.AntScriptRunner;

/**
 * Wizard upgrading the schema of a database configuration to the version of this
 * release. The work itself runs in {@link UpgradeSchemaTask}.
 */
public class UpgradeSchemaWizardDriver extends WizardGuiDriver
{
	/**
	 * Step keys, passed both to the WizardStep entries and to stepAction, and compared with
	 * currentStep to tell which page is showing.
	 */
	private static final String STEP_INTRO = "intro", STEP_CREDENTIALS = "credentials",
			STEP_PROGRESS = "progress";
	/**
	 * Labels of the progress tasks; tasks() fixes their order and which of them appear.
	 */
	static final String TASK_CHECK = "Check the schema version", TASK_STOP_SERVICES = "Stop the services",
			TASK_UPGRADE = "Upgrade the schema", TASK_VERIFY = "Verify the upgrade",
			TASK_START_SERVICES = "Start the services";

	final DbConfiguration dbConfig;
	/** Whether the configuration lacks the database administrator's credentials */
	final boolean credsRequired;
	/**
	 * Set only when the user passes the credentials step; both stay null when credsRequired is
	 * false.
	 */
	String dbAdminUser, dbAdminUserPwd;

	private final GenericInfoPanel introPanel = new GenericInfoPanel();
	private final JPanel credentialsPanel = new JPanel(new GridBagLayout());
	private final JTextField tfAdminUser = new JTextField(20);
	private final JPasswordField pfAdminPwd = new JPasswordField(20);
	final ProcessProgressPanel processPanel = new ProcessProgressPanel("Upgrading the database schema", 5);

	/**
	 * @param dbConfig configuration of the database to upgrade
	 * @throws AntScriptRunner.AntException declared for the callers, which report a failing
	 *             upgrade script
	 */
	public UpgradeSchemaWizardDriver(DbConfiguration dbConfig) throws AntScriptRunner.AntException
	{
		this.dbConfig = dbConfig;
		// Only a missing admin user property sends the wizard through the credentials step; the
		// password property is not looked at here.
		this.credsRequired = dbConfig.getProperty(DbConfiguration.PROPERTY_DB_ADMIN_USER) == null;
		introPanel.setHeading("Upgrade the database schema");
		introPanel.setText("<html>The database schema is older than this version of " + Main.getProductName()
				+ ".<br>Back up the database, then press Next to upgrade it.</html>");
		// One constraints object serves every field; gridx stays RELATIVE, so each add places its
		// component right of the previous one in the row chosen by gridy.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(12, 12, 0, 12);
		c.gridy = 0;
		credentialsPanel.add(new JLabel("Database administrator:"), c);
		credentialsPanel.add(tfAdminUser, c);
		c.gridy = 1;
		credentialsPanel.add(new JLabel("Password:"), c);
		credentialsPanel.add(pfAdminPwd, c);
		// The first nextClicked or backClicked compares against this value.
		currentStep = STEP_INTRO;
	}

	@Override
	public String getDialogTitle()
	{
		return "Upgrade Database Schema";
	}

	@Override
	public WizardStep[] getSteps()
	{
		return new WizardStep[] {
				new WizardStep(introPanel, STEP_INTRO),
				new WizardStep(credentialsPanel, STEP_CREDENTIALS),
				new WizardStep(processPanel, STEP_PROGRESS)
		};
	}

	@Override
	public WizardAction nextClicked()
	{
		// From the intro, ask for credentials when they are missing, otherwise start the upgrade
		// at once.
		if (currentStep.equals(STEP_INTRO))
			return credsRequired ? stepAction(STEP_CREDENTIALS) : startUpgrade();
		if (currentStep.equals(STEP_CREDENTIALS))
		{
			// A blank or whitespace-only user name shows an error and returns null without storing
			// anything; an empty password is accepted.
			if (tfAdminUser.getText().trim().isEmpty())
			{
				JOptionPane.showMessageDialog(credentialsPanel, "Enter the database administrator.",
						getDialogTitle(), JOptionPane.ERROR_MESSAGE);
				return null;
			}
			dbAdminUser = tfAdminUser.getText().trim();
			dbAdminUserPwd = new String(pfAdminPwd.getPassword());
			return startUpgrade();
		}
		return null;
	}

	@Override
	public WizardAction backClicked()
	{
		// Back from progress returns to whichever page came before it: credentials when they were
		// asked for, otherwise the intro.
		if (currentStep.equals(STEP_PROGRESS))
			return stepAction(credsRequired ? STEP_CREDENTIALS : STEP_INTRO);
		if (currentStep.equals(STEP_CREDENTIALS))
			return stepAction(STEP_INTRO);
		return null;
	}

	/** @return the tasks, in their order; the services are stopped and started where they can be */
	List<String> tasks()
	{
		// When ServiceMgmt.getInstance() returns null, the stop and start tasks are left out,
		// giving three tasks (check, upgrade, verify) instead of five.
		boolean services = ServiceMgmt.getInstance() != null;
		List<String> tasks = new ArrayList<String>(5);
		tasks.add(TASK_CHECK);
		if (services)
			tasks.add(TASK_STOP_SERVICES);
		tasks.add(TASK_UPGRADE);
		tasks.add(TASK_VERIFY);
		if (services)
			tasks.add(TASK_START_SERVICES);
		return tasks;
	}

	private WizardAction startUpgrade()
	{
		List<String> tasks = tasks();
		// The panel and the task get the same list, so the labels shown match the order in which
		// the task receives them.
		processPanel.setTasks(tasks.toArray(new String[tasks.size()]));
		// The progress step, the buttons and the busy state are all set before the upgrade thread
		// starts.
		wizardGui.doAction(stepAction(STEP_PROGRESS));
		wizardGui.doAction(WizardActionType.SET_BUTTONS, Integer.valueOf(0));
		wizardGui.doAction(WizardActionType.GO_BUSY, null);
		// The upgrade runs off the calling thread; null is returned because the step change was
		// already made through doAction.
		new Thread(new UpgradeSchemaTask(this, tasks)).start();
		return null;
	}
}
