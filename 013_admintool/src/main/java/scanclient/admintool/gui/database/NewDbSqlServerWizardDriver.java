package scanclient.admintool.gui.database;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.tools.ant.Project;

import scanclient.admintool.AdminToolAntScriptRunner;
import scanclient.admintool.DbConfiguration;
import scanclient.admintool.DbConfigurationMgmt;
import scanclient.admintool.Main;
import scanclient.admintool.gui.GenericInfoPanel;
import scanclient.admintool.gui.ProcessProgressPanel;
import scanclient.admintool.gui.WizardGuiDriver;

import daltetec.util.AntScriptRunner;

public class NewDbSqlServerWizardDriver extends NewDbWizardDriverBase {
	private static final String[] strings;
	
	// Decodes the masked string table used throughout this class.
	static {
		String[] decoded = new String[69];
		int count = 0;
		String encoded = "";
		int length = ""
				.length();
		int chunkLength = '\u0006';
		int index = -1;
		boolean lastPart = false;
		while (true) {
			String chunk = encoded.substring(++index, index + chunkLength);
			decoded[count++] = decode(prepare(chunk));
			if ((index += chunkLength) < length) {
				chunkLength = encoded.charAt(index);
				continue;
			}
			if (lastPart) break;
			lastPart = true;
			encoded = "";
			length = encoded.length();
			chunkLength = '\u0007';
			index = -1;
		}
		strings = decoded;
	}
	
	private static final String DEFAULT_INSTANCE = strings[50];
	private static final String STEP_INTRO = strings[23], STEP_SERVER_INFO = strings[49],
			STEP_DB_INFO = strings[62], STEP_SAVE_AS = strings[1], STEP_SUMMARY = strings[33];
	private static final String STEP_PROGRESS = strings[66];
	private static final String TITLE_PROGRESS_PANEL = strings[16];
	
	private static final String TASK_CREATE_DB = strings[36], TASK_CREATE_USER = strings[44], 
			TASK_CREATE_SCHEMA = strings[56], TASK_INITIALIZE = strings[8],
			TASK_SAVE_CONFIGURATION = strings[21];
	
	private static final Set<String> SYSTEM_CATALOGS = new HashSet<String>(); static {
		SYSTEM_CATALOGS.add(strings[19]); SYSTEM_CATALOGS.add(strings[57]); 
		SYSTEM_CATALOGS.add(strings[65]); SYSTEM_CATALOGS.add(strings[0]);
	}
	
	

	private final GenericInfoPanel introPanel = new GenericInfoPanel();
	private final SqlServerInstanceInfoPanel dbServerPanel = new SqlServerInstanceInfoPanel("");
	private final SqlServerDbInfoPanel dbPanel = new SqlServerDbInfoPanel();
	private final NewDbSaveConfigPanel savePanel = new NewDbSaveConfigPanel();
	private final NewDbSummaryPanel sumPanel = new NewDbSummaryPanel();
	final ProcessProgressPanel progressPanel = new ProcessProgressPanel(TITLE_PROGRESS_PANEL, 5);
	
	
	final DbConfiguration dbConfiguration;
	private final boolean createImmediately;
	final boolean restartServices;
	
	boolean createDatabase, createSchema, createUser;
	
	private String instanceName, jdbcUrl;
	private int tcpPort;
	boolean showSaveAsPanel = false, saveAsAlternate = false;
	
	public NewDbSqlServerWizardDriver(DbConfiguration dbConfiguration, 
			boolean createImmediately, boolean restartServices) throws ClassNotFoundException {
		this.dbConfiguration = dbConfiguration;
		this.restartServices = restartServices;
		this.createImmediately = createImmediately;
	
		if (createImmediately) {
			currentStep = STEP_PROGRESS;
			createDatabase = createSchema = createUser = true;
		}
		else {
			currentStep = STEP_INTRO;
			introPanel.setHeading(strings[60]);
			introPanel.setText(strings[45] + Main.getProductName() + strings[47]);
		}
	}

	@Override
	public String getDialogTitle() {
		return strings[5];
	}

	@Override
	public WizardGuiDriver.WizardStep[] getSteps() {
		WizardGuiDriver.WizardStep[] steps = new WizardGuiDriver.WizardStep[6];
		steps[0] = new WizardGuiDriver.WizardStep(introPanel, STEP_INTRO);
		steps[1] = new WizardGuiDriver.WizardStep(dbServerPanel, STEP_SERVER_INFO);
		steps[2] = new WizardGuiDriver.WizardStep(dbPanel, STEP_DB_INFO);
		steps[3] = new WizardGuiDriver.WizardStep(savePanel, STEP_SAVE_AS);
		steps[4] = new WizardGuiDriver.WizardStep(sumPanel, STEP_SUMMARY);
		steps[5] = new WizardGuiDriver.WizardStep(progressPanel, STEP_PROGRESS);
		return steps;
	}

	@Override
	public String getInitialStep() {
		return currentStep;
	}
	
	@Override
	public void wizardAppearing() {
		if (createImmediately) {
			step3PerformTasks();
		}
	}

	@Override
	public WizardGuiDriver.WizardAction nextClicked() {
		if (currentStep.equals(STEP_INTRO))
			return new WizardGuiDriver.WizardAction(WizardGuiDriver.WizardActionType.GO_TO_STEP, 
					currentStep = STEP_SERVER_INFO);
		
		if (currentStep.equals(STEP_SERVER_INFO))
			return step1AcquireServerInfo();
		else if (currentStep.equals(STEP_DB_INFO))
			return step2AcquireDbInfo();
		else if (currentStep.equals(STEP_SAVE_AS)) {
			return stepOptionalSaveAs(savePanel, dbConfiguration, STEP_SUMMARY);
		}
		else if (currentStep.equals(STEP_SUMMARY))
			return step3PerformTasks();
		
		return null;
	}

	@Override
	public WizardGuiDriver.WizardAction backClicked() {
		if (currentStep.equals(STEP_PROGRESS))
			return new WizardGuiDriver.WizardAction(WizardGuiDriver.WizardActionType.GO_TO_STEP, 
					currentStep = STEP_SERVER_INFO);
		
		if (currentStep.equals(STEP_SUMMARY)) {
			if (showSaveAsPanel)
				return new WizardGuiDriver.WizardAction(WizardGuiDriver.WizardActionType.GO_TO_STEP, 
						currentStep = STEP_SAVE_AS);
			return new WizardGuiDriver.WizardAction(WizardGuiDriver.WizardActionType.GO_TO_STEP, 
					currentStep = STEP_DB_INFO);
		}
		
		if (currentStep.equals(STEP_SAVE_AS))
			return new WizardGuiDriver.WizardAction(WizardGuiDriver.WizardActionType.GO_TO_STEP, 
					currentStep = STEP_DB_INFO);
		
		if (currentStep.equals(STEP_DB_INFO))
			return new WizardGuiDriver.WizardAction(WizardGuiDriver.WizardActionType.GO_TO_STEP, 
					currentStep = STEP_SERVER_INFO);

		if (currentStep.equals(STEP_SERVER_INFO))
			return new WizardGuiDriver.WizardAction(WizardGuiDriver.WizardActionType.GO_TO_STEP, 
					currentStep = STEP_INTRO);
		
		return null;
	}
	
	public boolean savedAsActive( ) {
		return !saveAsAlternate;
	}
	
	private WizardGuiDriver.WizardAction step1AcquireServerInfo() {
		if (!dbServerPanel.providedInfoIsValid()) return null;
		
		final String host = dbServerPanel.getHost();
		final String instance = dbServerPanel.getInstance();
		final int port = dbServerPanel.getPort();
		final String adminUsername = dbServerPanel.getAdminUser(),
				adminPassword = dbServerPanel.getAdminPwd();

		StringBuilder urlBuilder = new StringBuilder(strings[17]).append(host);
		if (!instance.equals("")) urlBuilder.append("").append(instance);
		if (port != 0) urlBuilder.append("").append(port);
		final String url = urlBuilder.toString();
		
		
		new SwingWorker<ServerInfo, Void>() {
			private static final String[] messages;
			
			// Decodes the masked message table of this worker.
			static {
				String[] decoded = new String[11];
				int count = 0;
				String encoded = "";
				int length = ""
						.length();
				int chunkLength = '\r';
				int index = -1;
				boolean lastPart = false;
				while (true) {
					String chunk = encoded.substring(++index, index + chunkLength);
					decoded[count++] = decode(prepare(chunk));
					if ((index += chunkLength) < length) {
						chunkLength = encoded.charAt(index);
						continue;
					}
					if (lastPart) break;
					lastPart = true;
					encoded = "";
					length = encoded.length();
					chunkLength = '\u000e';
					index = -1;
				}
				messages = decoded;
			}
			
			@Override
			protected ServerInfo doInBackground() throws Exception {
				Connection adminConnection = openConnection(url, adminUsername, adminPassword);
				try {
					ServerInfo result = new ServerInfo();
					setUserPerms(result, url, adminUsername, adminPassword);
					result.catalogs = getCatalogs(adminConnection);
					result.schemata = getSchemata(adminConnection, result.catalogs);
					result.users = getDbUsers(adminConnection, result.schemata, result.isSaLogin);
					return result;
				}
				finally {
					adminConnection.close();
				}
			}
			
			@Override
			protected void done() {
				ServerInfo result = null;
				try {
					result = get();
				}
				catch (InterruptedException e) {
				}
				catch (ExecutionException e) {
					e.printStackTrace(System.err);
					JOptionPane.showMessageDialog(dbServerPanel, messages[3] + e.getCause(), 
							messages[4], JOptionPane.ERROR_MESSAGE);
					wizardGui.doAction(WizardGuiDriver.WizardActionType.RESUME_BUSY, null);
					return;
				}
				
				if (!result.isSaLogin) {
					if (result.catalogs.isEmpty()) {
						JOptionPane.showMessageDialog(dbServerPanel, messages[1], messages[4], 
								JOptionPane.ERROR_MESSAGE);
						wizardGui.doAction(WizardGuiDriver.WizardActionType.RESUME_BUSY, null);
						return;
					}
					JOptionPane.showMessageDialog(dbServerPanel, messages[7], messages[6],
							JOptionPane.INFORMATION_MESSAGE);
				}
				
				dbConfiguration.setProperty(messages[2], host);
				dbConfiguration.setProperty(messages[5], adminUsername);
				dbConfiguration.setProperty(messages[10], adminPassword);
					
				instanceName = null;
				if (!instance.equals("")) {
					dbConfiguration.setProperty(messages[8], "" + instance);
					instanceName = instance;
				}

				tcpPort = 0;
				if (port != 0) {
					dbConfiguration.setProperty(messages[9], "" + port);
					tcpPort = port;
				}

				jdbcUrl = url;
				
				dbPanel.setDatabases(result.catalogs);
				dbPanel.setSchemata(result.schemata);
				dbPanel.setUsers(result.users);
				dbPanel.setIsAdmin(result.isSaLogin);
				
				wizardGui.doAction(WizardGuiDriver.WizardActionType.GO_TO_STEP, 
						currentStep = messages[0]);
			}
			
			private static char[] prepare(String chunk) {
				char[] chars = chunk.toCharArray();
				if (chars.length < 2) {
					chars[0] ^= 0x9f;
				}
				return chars;
			}
			
			private static String decode(char[] chars) {
				for (int i = 0; i < chars.length; i++) {
					int key;
					switch (i % 7) {
						case 0: key = 76; break;
						case 1: key = 137; break;
						case 2: key = 41; break;
						case 3: key = 219; break;
						case 4: key = 211; break;
						case 5: key = 43; break;
						default: key = 159; break;
					}
					chars[i] = (char) (chars[i] ^ key);
				}
				return new String(chars).intern();
			}
			
		}.execute();

		return new WizardGuiDriver.WizardAction(WizardGuiDriver.WizardActionType.GO_BUSY, null);
	}
	
	private WizardGuiDriver.WizardAction step2AcquireDbInfo() {
		if (!dbPanel.providedInfoIsValid()) return null;
		final boolean createNewDb = dbPanel.createNewDatabase();
		final boolean createNewSchema = createNewDb || dbPanel.createNewSchema();
		final boolean createNewUser =
				createNewDb || createNewSchema || dbPanel.createNewUser();

		final String database = dbPanel.getDatabase(), schema = dbPanel.getSchema(),
				user = dbPanel.getUser(), userPassword = dbPanel.getUserPassword(),
				adminUser = dbConfiguration.getProperty(strings[43]),
				adminPwd = dbConfiguration.getProperty(strings[18]);
		
		(new Thread(new Runnable() {
			@Override
			public void run() {
				String error = null;
				String resultUid = null;
				final DatabaseInfo dbInfo = new DatabaseInfo();
				
				try {
					if (!createNewSchema) {
						Connection adminConnection = openConnection(jdbcUrl, adminUser, adminPwd);
						try {
							String uid = resultUid = checkSchemaIsCompatible(database, schema, adminConnection);
							dbInfo.chkSchemaPopulated = uid != null;
						} finally { adminConnection.close(); }
					}
						
					if (!createNewUser && dbInfo.chkSchemaPopulated) {
						dbInfo.chkFunctionalCredentials = checkFunctionalUser(jdbcUrl, schema, user, userPassword);
					}
				}
				catch (Exception e) {
					e.printStackTrace(System.err);
					error = e.toString();
				}
				
				final String fError = error;
				final String fResultUid = resultUid;
				SwingUtilities.invokeLater(new Runnable() {
					private static final String[] messages;
					
					// Decodes the masked message table of this task.
					static {
						String[] decoded = new String[15];
						int count = 0;
						String encoded = "";
						int length = ""
								.length();
						int chunkLength = '\u0017';
						int index = -1;
						boolean lastPart = false;
						while (true) {
							String chunk = encoded.substring(++index, index + chunkLength);
							decoded[count++] = decode(prepare(chunk));
							if ((index += chunkLength) < length) {
								chunkLength = encoded.charAt(index);
								continue;
							}
							if (lastPart) break;
							lastPart = true;
							encoded = "";
							length = encoded.length();
							chunkLength = '\u0011';
							index = -1;
						}
						messages = decoded;
					}
					
					@Override
					public void run() {
						if (fError != null) {
							JOptionPane.showMessageDialog(dbPanel, messages[4] + fError, 
									messages[10], JOptionPane.ERROR_MESSAGE);
							wizardGui.doAction(WizardGuiDriver.WizardActionType.RESUME_BUSY, null);
							return;
						}
						
						if (!createNewSchema && !dbInfo.chkSchemaPopulated) {
							if (JOptionPane.showConfirmDialog(dbPanel, 
									messages[12] + Main.getProductName() + messages[2],
									messages[14], 
									JOptionPane.OK_CANCEL_OPTION, 
									JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION) {
								wizardGui.doAction(WizardGuiDriver.WizardActionType.RESUME_BUSY, null);
								return;
							}
						}
						
						if (!createNewUser && !dbInfo.chkFunctionalCredentials) {
							JOptionPane.showMessageDialog(dbPanel,
									messages[5] + user + messages[0],
									messages[10], JOptionPane.ERROR_MESSAGE);
							wizardGui.doAction(WizardGuiDriver.WizardActionType.RESUME_BUSY, null);
							return;
						}
					
						dbConfiguration.setProperty(messages[1], database);
						dbConfiguration.setProperty(messages[6], schema);
						dbConfiguration.setProperty(messages[3], user);
						dbConfiguration.setProperty(messages[9], userPassword);
						if (!createNewSchema) 
							dbConfiguration.setProperty(messages[8], fResultUid);
						
						createDatabase = createNewDb; 
						createSchema = createNewSchema; 
						createUser = createNewUser;
	
						DbConfiguration annotatedConfig = null;
						try {
							annotatedConfig = DbConfigurationMgmt.loadCurrentConfiguration();
						}
						catch( Exception e ) {
							e.printStackTrace(System.err);
							JOptionPane.showMessageDialog(dbPanel, messages[11] + e, 
									messages[10], JOptionPane.ERROR_MESSAGE);
							wizardGui.doAction(WizardGuiDriver.WizardActionType.RESUME_BUSY, null);
							return;
						}
						
						String nextStep = null;
						
						if( annotatedConfig != null ) {
							//Current configuration exists so go to save as step.
							
							nextStep = messages[13];
							showSaveAsPanel = true;
						}
						else {
							prepareSummaryPanel( );
							
							nextStep = messages[7];
							showSaveAsPanel = saveAsAlternate = false;
						}

						wizardGui.doAction(WizardGuiDriver.WizardActionType.GO_TO_STEP, 
								currentStep = nextStep);
					}
					
					private static char[] prepare(String chunk) {
						char[] chars = chunk.toCharArray();
						if (chars.length < 2) {
							chars[0] ^= 0xde;
						}
						return chars;
					}
					
					private static String decode(char[] chars) {
						for (int i = 0; i < chars.length; i++) {
							int key;
							switch (i % 7) {
								case 0: key = 108; break;
								case 1: key = 169; break;
								case 2: key = 154; break;
								case 3: key = 157; break;
								case 4: key = 158; break;
								case 5: key = 48; break;
								default: key = 222; break;
							}
							chars[i] = (char) (chars[i] ^ key);
						}
						return new String(chars).intern();
					}
					
				});
			}
		})).start();
		
		return new WizardGuiDriver.WizardAction(WizardGuiDriver.WizardActionType.GO_BUSY, null);
	}
	
	@Override
	protected void prepareSummaryPanel()
	{
		String user = dbConfiguration.getProperty(strings[3]);
		String database = dbConfiguration.getProperty(strings[46]);
		String schema = dbConfiguration.getProperty(strings[15]);
		StringBuilder summary = new StringBuilder(strings[28]).append(strings[63])
			.append(dbConfiguration.getProperty(strings[54]))
			.append(strings[29]);
		if (instanceName != null) summary.append(strings[25]).append(instanceName).append(strings[29]);
		if (tcpPort != 0) summary.append(strings[37]).append(tcpPort).append(strings[29]);
		summary.append(strings[30]).append(dbConfiguration.getProperty(strings[43])).append(strings[29])
			.append(strings[32]).append(user).append(strings[29])
			.append(strings[35]).append(database).append(strings[29])
			.append(strings[6]).append(schema).append(strings[29])
			.append(strings[31]);

		sumPanel.setSummary(summary.toString());
		if (!createDatabase && !createSchema && !createUser) {
			sumPanel.setMessage(strings[10]);
		}
		else {
			sumPanel.setMessage(strings[64]);
		}
	}
	private WizardGuiDriver.WizardAction step3PerformTasks() {
		List<String> tasks = new ArrayList<String>(4);
		if (createDatabase) tasks.add(TASK_CREATE_DB);
		if (createUser) tasks.add(TASK_CREATE_USER);
		if (createSchema) {
			tasks.add(TASK_CREATE_SCHEMA);
			tasks.add(TASK_INITIALIZE);
		}
		tasks.add(TASK_SAVE_CONFIGURATION);
		progressPanel.setTasks(tasks.toArray(new String[tasks.size()]));
		
		wizardGui.doAction(WizardGuiDriver.WizardActionType.GO_TO_STEP, 
				currentStep = STEP_PROGRESS);
		wizardGui.doAction(WizardGuiDriver.WizardActionType.SET_BUTTONS, 0);
		wizardGui.doAction(WizardGuiDriver.WizardActionType.GO_BUSY, null);

		(new Thread(new Runnable() {
			@Override
			public void run() {
				String logId = null;
				Exception exception = null;

				try {
					Map<String, String> props = new HashMap<String, String>();
					
					File schemaDefn;
					
					if (createDatabase || createUser) {
						schemaDefn = DbConfigurationMgmt.getSqlServerInitializationFile(createDatabase, instanceName != null);
						
						if (createDatabase) props.put(strings[1], dbConfiguration.getProperty(strings[1]));
						if (createUser) props.put(strings[3], dbConfiguration.getProperty(strings[3]));
						props.put(strings[43], dbConfiguration.getProperty(strings[43]));
						props.put(strings[18], dbConfiguration.getProperty(strings[18]));
						props.put(strings[9], dbConfiguration.getProperty(strings[9]));

						logId = progressPanel.startLog(TASK_CREATE_USER, 0);
						DbConfiguration.execAntWithProgress(schemaDefn, null, props, DbConfigurationMgmt.BASEDIR, progressPanel, logId);
						progressPanel.endLog(logId, true, "Completed");
					}
					
					if (createSchema) {

						props = new HashMap<String, String>();
						props.put(strings[27], strings[2]);
						props.put(strings[9], dbConfiguration.getProperty(strings[9]));
						props.put(strings[3], dbConfiguration.getProperty(strings[3]));
						props.put(strings[46], dbConfiguration.getProperty(strings[46]));
						props.put(strings[15], dbConfiguration.getProperty(strings[15]));
						
						String schemaFileName = DbConfigurationMgmt.SQLSERVER_SCHEMA_NAME;
						if (createUser) {
							props.put(strings[14], dbConfiguration.getProperty(strings[14]));
							schemaFileName += "_create";  
						}
						
						schemaDefn = new File(DbConfigurationMgmt.SQLSERVER_INITIALIZATION_FOLDER + 
								schemaFileName + DbConfigurationMgmt.INITIALIZATION_FILE_EXTENSION);
						logId = progressPanel.startLog(TASK_CREATE_SCHEMA, 0);
						DbConfiguration.execAntWithProgress(schemaDefn, null, props, DbConfigurationMgmt.BASEDIR, progressPanel, logId);
						
						//Initialize data elements in schema
						logId = progressPanel.startLog(TASK_INITIALIZE, 0);
						DbConfiguration.execAntWithProgress(
								DbConfigurationMgmt.SQLSERVER_DATA_INITIALIZATION_SCRIPT, 
								null, props, DbConfigurationMgmt.BASEDIR, progressPanel, logId);
						progressPanel.endLog(logId, true, "Completed");
					}
					
					logId = progressPanel.startLog(TASK_SAVE_CONFIGURATION, 0);
					DbConfigurationMgmt.storeUserConfiguration(dbConfiguration, DbConfigurationMgmt.getUserConfigurationFile());
					progressPanel.endLog(logId, true, "Completed");
					
					//restart if needed
					if (restartServices) {
						logId = progressPanel.startLog(DbConfigurationMgmt.TASK_RESTART_SERVERS, 0);
						DbConfigurationMgmt.restartServers();
						progressPanel.endLog(logId, true, "Completed");
					}
				}
				catch (Exception e) {
					exception = e;
					if (exception instanceof AntScriptRunner.AntException) {
						progressPanel.log(logId, "Ant Log", "\n" + 
								((AntScriptRunner.AntException) exception).getAntLog(), 
								true, true);
					}
					else {
						progressPanel.log(logId, "ERROR", e.toString(), true, true);
					}
				}
				
				final Exception fException = exception;

				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						final String heading, buttonText, detailsText;
						if (fException == null) {
							heading = DbConfigurationMgmt.HEADING_DONE;
							detailsText = strings[21]; 
							buttonText = DbConfigurationMgmt.BUTTON_RUN_ANOTHER;
						}
						else {
							heading = DbConfigurationMgmt.HEADING_FAILED;
							detailsText = fException.toString();
							buttonText = DbConfigurationMgmt.BUTTON_RETRY;
						}
						
						wizardGui.doAction(WizardGuiDriver.WizardActionType.RESUME_BUSY, null);
						progressPanel.finished(heading, detailsText, buttonText);
					}
				});
			}
		})).start();
		
		return null;
	}
	
	private Connection openConnection(String url, String username, String password) throws SQLException {
		if (username == null || username.equals("")) return DriverManager.getConnection(url);
		return DriverManager.getConnection(url, username, password);
	}
	
	protected List<String> getCatalogs(Connection adminConnection) throws SQLException {
		List<String> catalogs = new ArrayList<String>();
		ResultSet catalogRs = adminConnection.getMetaData().getCatalogs();
		try {
			while (catalogRs.next()) catalogs.add(catalogRs.getString(strings[52]));
		}
		finally {
			catalogRs.close();
		}
		
		for (ListIterator<String> it = catalogs.listIterator(); it.hasNext(); )
			if (SYSTEM_CATALOGS.contains(it.next())) it.remove();
		return catalogs;
	}
	
	private Map<String, List<String>> getSchemata(Connection adminConnection, List<String> catalogs) 
			throws SQLException {
		Map<String, List<String>> result = new HashMap<String, List<String>>(catalogs.size());
		List<String> badCatalogs = new ArrayList<String>();
		Statement query = adminConnection.createStatement();
		try {
			for (String catalog : catalogs) {
				try {
					ResultSet schemata = query.executeQuery(strings[39] + catalog + strings[55]);
					try {
						List<String> schemataList = new ArrayList<String>();
						while (schemata.next()) {
							schemataList.add(schemata.getString(1));
						}
						result.put(catalog, schemataList);
					}
					finally {
						schemata.close();
					}
				}
				catch (SQLException e) {
					System.err.println(strings[12] + catalog);
					e.printStackTrace(System.err);
					badCatalogs.add(catalog);
				}
			}
			catalogs.removeAll(badCatalogs);
			return result;
		}
		finally {
			query.close();
		}
	}
	
	private Map<String, List<String>> getDbUsers(Connection adminConnection, 
			Map<String, List<String>> schemata, boolean isAdmin) throws SQLException {
		Map<String, List<String>> result = new HashMap<String, List<String>>(schemata.size());
		Statement query = adminConnection.createStatement();
		try {
			for (Map.Entry<String, List<String>> dbSchemata : schemata.entrySet()) {
				String db = dbSchemata.getKey();
				for (String schema : dbSchemata.getValue()) {
					String userQuery;
					if (isAdmin) {
						userQuery = strings[4] + db + strings[7] + schema + "";
					}
					else {
						userQuery = strings[11] + schema + "";
					}
					try {
						List<String> users = new ArrayList<String>(); 
						ResultSet rs = query.executeQuery(userQuery);
						try {
							while (rs.next()) {
								users.add(rs.getString(1));
							}
							result.put(DbConfigurationMgmt.getDbSchemaKey(db, schema), users);
						}
						finally {
							rs.close();
						}
					}
					catch (SQLException e) {
						System.err.println( strings[20] + db + strings[41]
							 + schema);
						e.printStackTrace(System.err);
					}
				}
			}
			
			try {
				List<String> users = new ArrayList<String>(); 
				ResultSet rs = query.executeQuery(strings[53]);
				try {
					while (rs.next()) {
						users.add(rs.getString(1));
					}
					result.put("", users);
				}
				finally {
					rs.close();
				}
			}
			catch (SQLException e) {
				System.err.println(strings[40]);
				e.printStackTrace(System.err);
			}
			
			return result;
		}
		finally {
			query.close();
		}
	}
	
	private String checkSchemaIsCompatible(String db, String schema, Connection adminConnection)
			throws SQLException {
		ResultSet rs = adminConnection.getMetaData().getTables(db, schema, strings[26], null);
		try {
			if (!rs.next()) return null;
		}
		finally {
			rs.close();
		}

		Statement query = adminConnection.createStatement();
		try {
			rs = query.executeQuery(strings[42] + db + strings[34] + schema + strings[68]);
			try {
				if (!rs.next()) return null;
				try {
					if (!rs.getString(strings[67]).equals(strings[13])) return null;
				}
				catch (SQLException e) { return null; }
				try {
					return rs.getString(strings[24]);
				}
				catch (SQLException e) {}
			}
			finally {
				rs.close();
			}
		}
		finally {
			query.close();
		}
		
		return null;
	}
	
	
	private boolean checkFunctionalUser(String jdbcUrl, String database, String user, String password) 
			throws AntScriptRunner.AntException 
	{
		if( database == null || database.isEmpty( ) ) {
			return true;
		}
		
		return checkUserHasSchemaAccess( jdbcUrl, database, user, password );
	}

	private static void setUserPerms(ServerInfo serverInfo, String jdbcUrl, String adminUser, String adminPwd) 
		throws AntScriptRunner.AntException 
	{
		AdminToolAntScriptRunner runner = null;
		
		try {
			runner = execGetLoginPerms( jdbcUrl, "", "", adminUser, adminPwd );
		
			serverInfo.isSaLogin = strings[38].equals(runner.getProperty(strings[58]));
		}
		finally {
			if (runner != null) runner.finish();
		}
	}

	private boolean checkUserHasSchemaAccess(String jdbcUrl, String database, String user, String password) 
		throws AntScriptRunner.AntException 
	{
		AdminToolAntScriptRunner runner = null;
		
		try {
			runner = execGetLoginPerms( jdbcUrl, "", database, user, password );
		
			return strings[38].equals(runner.getProperty(strings[22]));
		}
		finally {
			if (runner != null) runner.finish();
		}
	}
	
	private static AdminToolAntScriptRunner execGetLoginPerms( String jdbcUrl, String catalog, 
		String database, String user, String password ) throws AntScriptRunner.AntException
	{
		DbConfiguration tmp = new DbConfiguration(new Properties());
		tmp.setProperty(strings[59], strings[51]);
		tmp.setProperty(strings[27], strings[2]);
		tmp.setProperty(strings[9], jdbcUrl);
		tmp.setProperty(strings[3], catalog);
		tmp.setProperty(strings[46], database);
		tmp.setProperty(strings[15], user);
		tmp.setProperty(strings[14], password);
		
		AdminToolAntScriptRunner runner = new AdminToolAntScriptRunner(
				DbConfigurationMgmt.DBCONFIG_SCRIPT, strings[48], Project.MSG_DEBUG);
		runner.setProperties(tmp.getProperties());
		runner.runTarget(strings[61]);
		
		return runner;
	}
	
	private static char[] prepare(String chunk) {
		char[] chars = chunk.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0xf6;
		}
		return chars;
	}
	
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0: key = 55; break;
				case 1: key = 54; break;
				case 2: key = 161; break;
				case 3: key = 16; break;
				case 4: key = 84; break;
				case 5: key = 63; break;
				default: key = 246; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	private static class ServerInfo {
		private boolean isSaLogin;
		private List<String> catalogs;
		private Map<String, List<String>> schemata;
		private Map<String, List<String>> users;
	}
	
	private static class DatabaseInfo {
		boolean chkSchemaPopulated;
		boolean chkFunctionalCredentials;
	}
	
}
