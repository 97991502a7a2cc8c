package scanclient.admintool.gui.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.tools.ant.Project;

import scanclient.admintool.AdminToolAntScriptRunner;
import scanclient.admintool.DbConfiguration;
import scanclient.admintool.DbConfigurationMgmt;
import scanclient.admintool.Main;
import scanclient.admintool.ServiceMgmt;
import scanclient.admintool.gui.GenericInfoPanel;
import scanclient.admintool.gui.MainWindow;
import scanclient.admintool.gui.ProcessProgressPanel;
import scanclient.admintool.gui.WizardGuiDriver;

import daltetec.util.AntScriptRunner;

/**
 * NewDbOracleWizardDriver - Wizard driver specialization for creation of an
 * Oracle database.
 */


public class NewDbOracleWizardDriver extends NewDbWizardDriverBase
{
	/* Selectors for the character masks of the packed string tables. */
	private static final int
		MASKS_DRIVER	= 0,
		MASKS_WORKER	= 1,
		MASKS_NOTICE	= 2;

	private static final String
		STEP_INTRO,
		STEP_ORACLE_PROPERTIES,
		STEP_SAVE,
		STEP_SUMMARY,
		STEP_PROGRESS,
		TASK_CREATE_SCHEMA,
		TASK_INITIALIZE_SCHEMA,
		TASK_SAVE_DB_CONFIG;

	/* Unpacked string tables used by the driver, the background worker and the result notice. */
	private static final String[] STRINGS;
	private static final String[] WORKER_STRINGS;
	private static final String[] NOTICE_STRINGS;

	static
	{
		String[] strings = new String[40];
		int count = unpackStrings(strings, 0, "", '!', MASKS_DRIVER);
		unpackStrings(strings, count, "", 'K', MASKS_DRIVER);
		STRINGS = strings;

		STEP_INTRO = STRINGS[39];
		STEP_SUMMARY = STRINGS[24];
		TASK_INITIALIZE_SCHEMA = STRINGS[13];
		STEP_PROGRESS = STRINGS[37];
		STEP_SAVE = STRINGS[27];
		TASK_CREATE_SCHEMA = STRINGS[23];
		TASK_SAVE_DB_CONFIG = STRINGS[4];
		STEP_ORACLE_PROPERTIES = STRINGS[5];

		String[] workerStrings = new String[7];
		count = unpackStrings(workerStrings, 0, "", '\u0012', MASKS_WORKER);
		unpackStrings(workerStrings, count, "", '\n', MASKS_WORKER);
		WORKER_STRINGS = workerStrings;

		String[] noticeStrings = new String[3];
		unpackStrings(noticeStrings, 0, "", '.', MASKS_NOTICE);
		NOTICE_STRINGS = noticeStrings;
	}
	
	final DbConfiguration dbConfig;

	private final GenericInfoPanel introPanel;
	private final OracleInfoPanel oracleInfoPanel;
	private final NewDbSaveConfigPanel savePanel;
	private final NewDbSummaryPanel summaryPanel;
	final ProcessProgressPanel progressPanel;

	/* Indicates if a database schema already exists, and thus need not be created. */
	boolean dbAlreadyExists = false;

	private boolean showSaveAsPanel = false;
	private boolean useCustomUrl;
	
	/**
	 * Construct a Driver class to perform configuration of a new database.
	 * @param dbConfig the configuration object to be configured
	 */
	public NewDbOracleWizardDriver(DbConfiguration dbConfig)
	{
		this.introPanel = new GenericInfoPanel();
		this.oracleInfoPanel = new OracleInfoPanel();
		this.savePanel = new NewDbSaveConfigPanel();
		this.summaryPanel = new NewDbSummaryPanel();
		this.progressPanel = new ProcessProgressPanel(STRINGS[22], 5);
		
		this.dbConfig = dbConfig;
		
		introPanel.setHeading(STRINGS[28]);
		introPanel.setText(STRINGS[15] + Main.getProductName() +
				STRINGS[8] + Main.getProductName() +
				STRINGS[20]);
		currentStep = STEP_INTRO;
	}
	
	/** Get string to use as window title. */
	public String getDialogTitle()
	{
		return STRINGS[19];
	}

	/** Get steps for configuration. */
	public WizardGuiDriver.WizardStep[] getSteps()
	{
		WizardGuiDriver.WizardStep[] steps = new WizardGuiDriver.WizardStep[5];
		steps[0] = new WizardGuiDriver.WizardStep(introPanel, STEP_INTRO);
		steps[1] = new WizardGuiDriver.WizardStep(oracleInfoPanel, STEP_ORACLE_PROPERTIES);
		steps[2] = new WizardGuiDriver.WizardStep(savePanel, STEP_SAVE);
		steps[3] = new WizardGuiDriver.WizardStep(summaryPanel, STEP_SUMMARY);
		steps[4] = new WizardGuiDriver.WizardStep(progressPanel, STEP_PROGRESS);
		return steps;
	}
	
	/** Advance to the next step. */
	public WizardGuiDriver.WizardAction nextClicked()
	{
		if( currentStep.equals(STEP_INTRO) )
		{
			return stepAction(STEP_ORACLE_PROPERTIES);
		}
		else if( currentStep.equals(STEP_ORACLE_PROPERTIES) )
		{
			return step1AcquireOracleProperties();
		}
		else if( currentStep.equals(STEP_SAVE) )
		{
			return stepOptionalSaveAs(savePanel, dbConfig, STEP_SUMMARY);
		}
		else if( currentStep.equals(STEP_SUMMARY) )
		{
			return step2PerformTasks();
		}
		else
		{
			return null;
		}
	}
	
	/** Go back to the previous step. */
	public WizardGuiDriver.WizardAction backClicked()
	{
		if( currentStep.equals(STEP_PROGRESS) )
		{
			return stepAction(STEP_SUMMARY);
		}
		else if( currentStep.equals(STEP_SUMMARY) )
		{
			return stepAction(showSaveAsPanel ? STEP_SAVE : STEP_ORACLE_PROPERTIES);
		}
		else if( currentStep.equals(STEP_SAVE) )
		{
			return stepAction(STEP_ORACLE_PROPERTIES);
		}
		else if( currentStep.equals(STEP_ORACLE_PROPERTIES) )
		{
			return stepAction(STEP_INTRO);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns <code>true</code> when no named 'save as' configuration is pending.
	 */
	public boolean savedAsActive()
	{
		return saveConfigAs == null;
	}
	
	/**
	 * Read Oracle database users, passwords, etc. from the Oracle info panel.
	 * 
	 * <p>The entered database information is checked by connecting to the
	 * database before it is stored in the configuration.
	 * 
	 * @return the next panel to be presented
	 */
	private WizardGuiDriver.WizardAction step1AcquireOracleProperties()
	{
		if( !oracleInfoPanel.providedInfoIsValid() )
			return null;

		useCustomUrl = oracleInfoPanel.isUseCustomUrl();
		String username = oracleInfoPanel.getUsername();
		String password = oracleInfoPanel.getPassword();
		String host = oracleInfoPanel.getHost();
		String serviceName = oracleInfoPanel.getServiceName();
		int listenerPort = oracleInfoPanel.getListenerPort();

		String jdbcUrl;
		if( useCustomUrl )
		{
			jdbcUrl = oracleInfoPanel.getCustomUrl();
		}
		else
		{
			StringBuilder urlbuf = new StringBuilder(STRINGS[32]);
			urlbuf.append(host);
			if( listenerPort != 0 )
				urlbuf.append("").append(listenerPort);
			if( !serviceName.equals("") )
				urlbuf.append("").append(serviceName);
			jdbcUrl = urlbuf.toString();
		}
		
		String existingSchema;
		try
		{
			existingSchema = performDatabaseChecks(jdbcUrl, username, password);
		}
		catch( Exception ex )
		{
			ex.printStackTrace(System.err);
			JOptionPane.showMessageDialog(oracleInfoPanel, 
					STRINGS[36]+ex.getCause(),
					STRINGS[30], JOptionPane.ERROR_MESSAGE);
			return null;
		}
	
		//
		// Save properties gathered thus far in panels.
		
		dbConfig.setProperty(STRINGS[16], username);
		dbConfig.setProperty(STRINGS[21], password);
		
		if( useCustomUrl )
		{
			dbConfig.setProperty(STRINGS[1], jdbcUrl);
			dbConfig.setProperty(STRINGS[10], STRINGS[17]);
		}
		else
		{
			dbConfig.setProperty(STRINGS[11], host);
			dbConfig.setProperty(STRINGS[25],
					serviceName.equals("") ? "" : ""+serviceName);
			dbConfig.setProperty(STRINGS[14],
					listenerPort == 0 ? "" : ""+listenerPort);
		}
		
		if( existingSchema != null )
		{
			dbAlreadyExists = true;
			dbConfig.setProperty(STRINGS[33], existingSchema);
		}
		
		String nextStep;
		
		try
		{
			showSaveAsPanel = DbConfigurationMgmt.loadCurrentConfiguration() != null;
		}
		catch( Exception ex )
		{
			ex.printStackTrace(System.err);
			JOptionPane.showMessageDialog(oracleInfoPanel,
					STRINGS[38] +
					ex, STRINGS[30], JOptionPane.ERROR_MESSAGE);
			return null;
		}
		
		if( showSaveAsPanel )
		{
			nextStep = STEP_SAVE;
		}
		else
		{
			prepareSummaryPanel();
			nextStep = STEP_SUMMARY;
		}
		
		return stepAction(nextStep);
	}
	
	/**
	 * Execute a query to ensure that an Oracle database connection can be established
	 * using the host information supplied by the user, and determine if a pre-existing
	 * database schema exists.
	 * 
	 * @param jdbcUrl the JDBC URL
	 * @param username the database username
	 * @param password the database password
	 * @return the existing database schema, if one exists; otherwise,
	 * 		<code>null</code>
	 * @throws java.sql.SQLException in the event that the query fails, indicating
	 * 		a problem with the entered parameters
	 * @throws Exception if the existing database schema cannot be determined
	 */
	private String performDatabaseChecks(String jdbcUrl, String username, String password)
		throws SQLException, Exception
	{
		Connection cn = null;
		String existingSchema = null;
		try
		{
			cn = DriverManager.getConnection(jdbcUrl, username, password);
			Statement st = cn.createStatement();
			try
			{
				ResultSet rs = st.executeQuery(STRINGS[3]);
				boolean schemaExists;
				try { schemaExists = rs.next(); }
				finally { try { rs.close(); } catch( Exception ex ) { ex.printStackTrace(System.err); } }
				
				if( schemaExists )
				{
					rs = st.executeQuery(STRINGS[9]);
					if( rs.next() )
					{
						existingSchema = rs.getString(1);
					}
					else
					{
						throw new Exception(STRINGS[34]);
					}
				}
			}
			finally
			{
				try { st.close(); } catch( Exception ex ) { ex.printStackTrace(System.err); }
			}
		}
		finally
		{
			if( cn != null )
			{
				try { cn.close(); } catch( Exception ex ) { /* ignore */ }
			}
		}
		
		return existingSchema;
	}
	
	/** Perform all actions required to create, initialize, and configure a new database. */
	private WizardGuiDriver.WizardAction step2PerformTasks()
	{
		List<String> tasks = new ArrayList<String>(3);
		
		if( !dbAlreadyExists )
		{
			tasks.add(TASK_CREATE_SCHEMA);
			tasks.add(TASK_INITIALIZE_SCHEMA);
		}
		tasks.add(TASK_SAVE_DB_CONFIG);
		
		progressPanel.setTasks(tasks.toArray(new String[tasks.size()]));
		wizardGui.doAction(stepAction(STEP_PROGRESS));
		wizardGui.doAction(WizardGuiDriver.WizardActionType.SET_BUTTONS, Integer.valueOf(0));
		wizardGui.doAction(WizardGuiDriver.WizardActionType.GO_BUSY, null);
		
		new Thread(new Runnable() { public void run() {
			Exception outerX = null;
			String failedTask = null;
			
			try
			{
				AdminToolAntScriptRunner dbconfigScriptRunner =
					new AdminToolAntScriptRunner(DbConfigurationMgmt.DBCONFIG_SCRIPT,
							WORKER_STRINGS[2], Project.MSG_DEBUG);
				
				//
				// Set properties for configuration as needed.
				
				dbconfigScriptRunner.setProperties(dbConfig.getProperties());
				
				// If performing new database creation, execute appropriate targets.
				if( !dbAlreadyExists )
				{
					failedTask = WORKER_STRINGS[1];
					progressPanel.setTaskRunning(failedTask);
					dbconfigScriptRunner.runTarget(WORKER_STRINGS[3]);
					dbConfig.setProperty(WORKER_STRINGS[6],
							dbconfigScriptRunner.getProperty(WORKER_STRINGS[6]));
					progressPanel.setTaskCompleted(failedTask);
					
					failedTask = WORKER_STRINGS[4];
					progressPanel.setTaskRunning(failedTask);
					dbconfigScriptRunner.runTarget(WORKER_STRINGS[5]);
					progressPanel.setTaskCompleted(failedTask);
				}
			}
			catch( AntScriptRunner.AntException x )
			{
				x.printStackTrace(System.err);
				// A failure before any task has started is not reported; saving still goes ahead.
				if( failedTask != null )
				{
					progressPanel.setTaskFailed(failedTask);
					outerX = x;
				}
			}
			
			if( outerX == null )
			{
				try
				{
					// Save configuration.
					failedTask = WORKER_STRINGS[0];
					progressPanel.setTaskRunning(failedTask);
					if( saveConfigAs != null )
						DbConfigurationMgmt.saveAlternateConfiguration(dbConfig, saveConfigAs);
					else
						DbConfigurationMgmt.saveCurrentConfiguration(dbConfig);
					progressPanel.setTaskCompleted(failedTask);
				}
				catch( Exception x )
				{
					x.printStackTrace(System.err);
					progressPanel.setTaskFailed(failedTask);
					if( x instanceof AntScriptRunner.AntException )
						outerX = x;
					else
						outerX = new Exception(x);
				}
			}
			
			final String fFailedTask = failedTask;
			final Throwable fCause = outerX != null ? outerX.getCause() : null;
			
			// Perform post-task actions on event-dispatching thread.
			SwingUtilities.invokeLater(new Runnable() { public void run() {
				if( fCause != null )
				{
					JOptionPane.showMessageDialog(progressPanel,
							NOTICE_STRINGS[0]+fFailedTask+NOTICE_STRINGS[2]+fCause.getMessage(),
							NOTICE_STRINGS[1], JOptionPane.ERROR_MESSAGE);
					wizardGui.doAction(WizardGuiDriver.WizardActionType.SET_BUTTONS, Integer.valueOf(10));
				}
				else
				{
					if( ServiceMgmt.getInstance() != null )
					{
						boolean needWebserverRestart =
							ServiceMgmt.getInstance().serviceExists(ServiceMgmt.Service.WebServer) &&
							ServiceMgmt.getInstance().serviceRunning(ServiceMgmt.Service.WebServer);
						boolean needDaemonRestart =
							ServiceMgmt.getInstance().serviceExists(ServiceMgmt.Service.ReleaseDaemon) &&
							ServiceMgmt.getInstance().serviceRunning(ServiceMgmt.Service.ReleaseDaemon);
						if( (needWebserverRestart || needDaemonRestart) &&
							MainWindow.confirmServiceRestart(progressPanel) )
						{
							if( needWebserverRestart )
								MainWindow.restartServices(ServiceMgmt.Service.WebServer);
							if( needDaemonRestart )
								MainWindow.restartServices(ServiceMgmt.Service.ReleaseDaemon);
						}
					}
					else
					{
						MainWindow.showRestartMessage(progressPanel);
					}
					
					wizardCompleted = true;
					wizardGui.doAction(WizardGuiDriver.WizardActionType.CLOSE, null);
				}
						
			} });
		}}).start();
		
		return null;
	}
	
	/** Prepare information for display by the summary panel. */
	protected void prepareSummaryPanel()
	{
		StringBuilder summary = new StringBuilder(STRINGS[18]);
		
		if( useCustomUrl )
		{
			summary.append(STRINGS[12]);
		}
		else
		{
			String host = dbConfig.getProperty(STRINGS[11]);
			String service = dbConfig.getProperty(STRINGS[25]);
			String port = dbConfig.getProperty(STRINGS[14]);
			
			summary.append(STRINGS[26]).append(host).append(STRINGS[35]);
			if( !service.equals("") )
				summary.append(STRINGS[0]).append(service.substring(1)).append(STRINGS[35]);
			if( !port.equals("") )
				summary.append(STRINGS[31]).append(port.substring(1)).append(STRINGS[35]);
		}
		
		summary.append(STRINGS[6]).
			append(dbConfig.getProperty(STRINGS[16])).
			append(STRINGS[35]);
		
		summary.append(STRINGS[7]);
		
		summaryPanel.setSummary(summary.toString());
		if( dbAlreadyExists )
		{
			summaryPanel.setMessage(STRINGS[2]);
		}
		else
		{
			summaryPanel.setMessage(STRINGS[29]);
		}
	}

	/**
	 * Unpack a sequence of masked strings into the given table. Each entry after
	 * the first is preceded by a character holding its length.
	 * @return the index following the last entry stored
	 */
	private static int unpackStrings(String[] target, int index, String packed, int firstLength, int masks)
	{
		int length = firstLength;
		int pos = 0;
		while( true )
		{
			target[index++] = unmask(packed.substring(pos, pos + length), masks);
			pos += length;
			if( pos >= packed.length() )
				return index;
			length = packed.charAt(pos++);
		}
	}

	/** Reverse the character masking applied to a packed string entry. */
	private static String unmask(String masked, int masks)
	{
		char[] chars = masked.toCharArray();
		if( chars.length < 2 )
			chars[0] ^= maskFor(masks, 6);
		for( int i = 0; i < chars.length; i++ )
			chars[i] ^= maskFor(masks, i % 7);
		return new String(chars).intern();
	}

	/** Get the mask value for a position within the selected mask cycle. */
	private static int maskFor(int masks, int slot)
	{
		switch( masks )
		{
			case MASKS_DRIVER:
				switch( slot )
				{
					case 0: return 52;
					case 1: return 191;
					case 2: return 160;
					case 3: return 191;
					case 4: return 218;
					case 5: return 144;
					default: return 155;
				}
			case MASKS_WORKER:
				switch( slot )
				{
					case 0: return 75;
					case 1: return 232;
					case 2: return 34;
					case 3: return 229;
					case 4: return 86;
					case 5: return 122;
					default: return 127;
				}
			default:
				switch( slot )
				{
					case 0: return 138;
					case 1: return 4;
					case 2: return 127;
					case 3: return 50;
					case 4: return 82;
					case 5: return 131;
					default: return 83;
				}
		}
	}
}
