/*
 * Launcher entry point that gathers launch parameters, settles the application directory, id and
 * base URL, and starts an ITGetdown with those parameters passed as -D arguments. With no
 * command-line arguments it reads the parameters back from launch.l4j.ini in the application
 * directory. With arguments it parses them and rewrites launch.l4j.ini and launch.bat, so
 * createLaunchHelpFiles and readLaunchHelpFile form a write/read pair. The id, directory and base
 * are then published as system properties under the miriria_ prefix, and every such property is
 * merged into the parameter map before logging and launch.
 */
package com.miriria.launch;

import com.samskivert.util.StringUtil;
import com.samskivert.util.ArrayUtil;
import standin.getdown.Log;
import com.threerings.getdown.data.SysProps;
import com.threerings.getdown.launcher.GetdownApp;
import standin.getdown.GetdownAppletConfig;
import standin.getdown.ConfigUtil;
import com.threerings.getdown.util.LaunchUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.UIManager;

public class ITApp extends GetdownApp {
	/**
	 * Prefix shared by all launcher keys; getCurrentITSystemProps copies every system property
	 * whose key starts with it into the launch parameters.
	 */
	public static final String SYSTEM_PROP_PREFIX = "miriria_";
	public static final String PROP_ITLAUNCH_APPBASE = "itlaunch_appbase";
	public static final String PROP_ITLAUNCH_APPID = "itlaunch_appid";
	public static final String PROP_ITLAUNCH_APPDIR = "itlaunch_appdir";
	
	/**
	 * A JVM system property overrides the map entry with the same key; returns null when neither
	 * is set.
	 */
	static String getParam(Map<String, String> params, String key) {
		return System.getProperty(key, params.get(key));
	}

	public static void main(String[] args) {
		try {
			// Set look and feel
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
		}

		Map<String, String> initParams = null;
		String appdir;
		if (args.length == 0) {			
			Log.log.info("Command line arguments are empty. Launcher is initiated from launch.exe. Will read values from launch.l4j.ini.");
						
			// In this mode the directory comes only from a -D system property; getAppDir throws if
			// it is absent.
			appdir = System.getProperty(SYSTEM_PROP_PREFIX + PROP_ITLAUNCH_APPDIR);			
			File appdFile = getAppDir(appdir);			
			try {
				// A missing or unreadable file ends the process with exit code -1 after logging.
				initParams = readLaunchHelpFile(appdFile, args);
			}
			catch (Exception e) {
				Log.log.warning("Could not read parameters from " + appdFile.getAbsolutePath() + ": " + e.getMessage());
				System.exit(-1);				
			}
			// The '.' and '*' keys are discarded in both branches before any parameter is used or
			// written out.
			initParams.remove(".");
			initParams.remove("*");
		}
		else {
			Log.log.info("Command line arguments are present. Launher is initiated from web start or applet. Will read values from command line.");			
			initParams = ConfigUtil.parseCmdLineArgs(args);
			initParams.remove(".");
			initParams.remove("*");
			
			appdir = initParams.get(SYSTEM_PROP_PREFIX + PROP_ITLAUNCH_APPDIR);			
			File appdFile = getAppDir(appdir);
			// Writing the helper files here, after those two keys are dropped, lets a later run
			// without arguments recover the same parameters.
			createLaunchHelpFiles(appdFile, null, null, initParams);
		}
		
		// Through getParam a -D system property overrides the value from the file or command line.
		String appid = getParam(initParams, SYSTEM_PROP_PREFIX + PROP_ITLAUNCH_APPID);
		if (appid == null)
			throw new RuntimeException("appid is not defined");

		String appbase = getParam(initParams, SYSTEM_PROP_PREFIX + PROP_ITLAUNCH_APPBASE);
		if (appbase == null)
			throw new RuntimeException("appbase is not defined");

		// getAppDir returns an absolute path unchecked and creates a relative path under the
		// user's home when it is not an existing directory, so the check below catches a missing
		// absolute directory or a failed creation.
		File appDir = getAppDir(appdir);
		System.setProperty("appbase", appbase);
		if (!appDir.exists() || !appDir.isDirectory()) {
			Log.log.warning("Invalid app_dir '" + appDir.getName() + "'.");
			System.exit(-1);
		}

		// sysprops is a subset of what getCurrentITSystemProps returns, so the second putAll also
		// adds any other miriria_ properties given to the JVM; shared keys carry the same values
		// because they were just set.
		Map<String, String> sysprops = setITLaunchSystemProperties(appDir, appid, appbase);
		initParams.putAll(sysprops);
		initParams.putAll(getCurrentITSystemProps());

		// The log file is truncated on each run and the stream autoflushes; if it cannot be opened
		// only a warning is logged and output stays where it was.
		if (!SysProps.noLogRedir()) {
			File logfile = new File(appDir, "launcher.log");
			try {
				PrintStream logOut;
				System.setOut(logOut = new PrintStream(new BufferedOutputStream(new FileOutputStream(logfile)), true));
				System.setErr(logOut);
			} catch (IOException ioe) {
				Log.log.warning("Unable to redirect output to '" + logfile + "': " + ioe);
			}
		}

		Log.log.info("------------------ VM Info ------------------");
		Log.log.info("-- OS Name: " + System.getProperty("os.name"));
		Log.log.info("-- OS Arch: " + System.getProperty("os.arch"));
		Log.log.info("-- OS Vers: " + System.getProperty("os.version"));
		Log.log.info("-- Java Vers: " + System.getProperty("java.version"));
		Log.log.info("-- Java Home: " + System.getProperty("java.home"));
		Log.log.info("-- User Name: " + System.getProperty("user.name"));
		Log.log.info("-- User Home: " + System.getProperty("user.home"));
		Log.log.info("-- Cur dir: " + System.getProperty("user.dir"));
		for (Map.Entry<String, String> entry : initParams.entrySet()) {
			Log.log.info("-- " + entry.getKey() + ": " + entry.getValue());
		}

		Log.log.info("---------------------------------------------");

		try {
			// Each entry becomes -Dkey="value" (see toArgs); the replacements and JVM-argument
			// slots are passed as null.
			List<String> args2 = toArgs(initParams, true);
			ITGetdown app = new ITGetdown(appDir, appid, null, args2.toArray(new String[0]), null);
			app.start();
		} catch (Exception e) {
			Log.log.warning("main() failed.", e);
		}
	}

	/**
	 * Sets the three keys both as system properties and in the returned map; the directory is
	 * stored as an absolute path, so a relative input resolves against the working directory.
	 */
	public static Map<String, String> setITLaunchSystemProperties(File appDir, final String appid, String appbase) {
		System.setProperty(SYSTEM_PROP_PREFIX + PROP_ITLAUNCH_APPID, appid);
		System.setProperty(SYSTEM_PROP_PREFIX + PROP_ITLAUNCH_APPDIR, appDir.getAbsolutePath());
		System.setProperty(SYSTEM_PROP_PREFIX + PROP_ITLAUNCH_APPBASE, appbase);

		Map<String, String> props = new HashMap<String, String>();
		props.put(SYSTEM_PROP_PREFIX + PROP_ITLAUNCH_APPID, appid);
		props.put(SYSTEM_PROP_PREFIX + PROP_ITLAUNCH_APPDIR, appDir.getAbsolutePath());
		props.put(SYSTEM_PROP_PREFIX + PROP_ITLAUNCH_APPBASE, appbase);

		return props;
	}
	
	static Map<String, String> getCurrentITSystemProps() {
		Map<String, String> out = new HashMap<String, String>();

		// stringPropertyNames skips properties whose key or value is not a String.
		Set<String> systemProps = System.getProperties().stringPropertyNames();
		for (String k : systemProps) {
			if (k.startsWith(SYSTEM_PROP_PREFIX))
				out.put(k, System.getProperty(k));
		}

		return out;
	}

	/**
	 * Creates list of command line arguments from dictionary.<br/>
	 * Dictionary with {"A":"B", "C":"D"}; <br/>
	 * will be presented in list as {A="B", C="D"} or as {-DA="B", -DC="D"}.<br/>
	 * Keys starting with '-' that have no value are added as they are.
	 * 
	 * @param d - dictionary of values
	 * @param dprefix mark if list should contain '-D' prefixes.
	 * @return list of command line arguments
	 */
	static List<String> toArgs(Map<String, String> d, boolean dprefix) {
		// Order follows the map's key iteration, so for a HashMap the argument order is not fixed.
		// Example: {"x":"1", "-v":null} with dprefix yields -Dx="1" and -v; a null value under a
		// key not starting with '-' is written as the text null.
		List<String> elems = new ArrayList<String>(d.size());
		for (String key : d.keySet()) {
			String val = d.get(key);
			if (val == null && key.startsWith("-")) {
				elems.add(key);
			} else {
				String prefix = dprefix ? "-D" : "";
				String s = prefix + key + "=\"" + val + "\"";
				elems.add(s);
			}
		}

		return elems;
	}

	/**
	 * Read 'launch.l4j.ini' file from application directory.<br/>
	 * Values from file will be used as intial parameters for launcher in execution using 'launch.exe'.
	 * 
	 * @param appDir -
	 *            application directory
	 * @param args
	 * @return map of values that should be used in launcher
	 * @throws Exception -
	 *             if file cannot be opened
	 */
	public static Map<String, String> readLaunchHelpFile(File appDir, String[] args) throws Exception {
		Map<String, String> initParams = new HashMap<String, String>();

		File tfile = new File(appDir, "launch.l4j.ini");
		Properties props = new Properties();
		
		FileInputStream fos = new FileInputStream(tfile);
		InputStreamReader isr = new InputStreamReader(fos, "UTF8");
		StringWriter sw = new StringWriter();
		isr.transferTo(sw);
		// Backslashes are doubled before Properties parses the text, because Properties treats a
		// backslash as an escape; a path like C:\dir keeps its single backslash after loading.
		props.load(new StringReader(sw.toString().replace("\\", "\\\\")));
		isr.close();
		fos.close();
		
		List<String> lArgs = new ArrayList<String>(props.size());
		// A line written by createLaunchHelpFiles such as -Dx="1" loads as key -Dx with value "1";
		// the quotes are stripped and the -D removed, giving x=1. Keys without -D are kept alone
		// and their values dropped.
		for (Enumeration<?> iter = props.propertyNames(); iter.hasMoreElements();) {
			String key = (String) iter.nextElement();
			String val = props.getProperty(key);
			val = val.replace("\"", "");
			if (key.startsWith("-D")) {
				key = key.substring(2);
				lArgs.add(key + "=" + val);
			} else {
				lArgs.add(key);
			}
		}

		String[] nArgs = lArgs.toArray(ArrayUtil.EMPTY_STRING);
		// The rebuilt argument array goes through the same parser as real command-line arguments,
		// so both launch modes are parsed the same way.
		initParams = ConfigUtil.parseCmdLineArgs(nArgs);

		return initParams;
	}

	/**
	 * Creates two files with launch options. One for execution in windows cmd shell 'launch.bat', sonsequently should be called with -DXXX=YYY, other is a file to be used as initial parameters of UI.
	 * 
	 * @param appDir application directory
	 * @param appid unused
	 * @param universe unused
	 * @param params launch parameters.
	 */
	public static void createLaunchHelpFiles(File appDir, String appid, String universe, Map<String, String> params) {
		// Both files are overwritten on every call and write failures are only logged, so the
		// launch continues without them.
		List<String> args = toArgs(params, true);

		File tfile = new File(appDir, "launch.bat");
		try {
			PrintStream ps = new PrintStream(new FileOutputStream(tfile));
			List<String> batchArgs = toBatchArgs(params);
			// A single command line: the quoted JVM path, each parameter as a quoted -D option, a
			// classpath of the two launcher jars joined by the platform separator, and this class
			// as main class. With no trailing arguments, running the batch file takes the
			// empty-arguments branch of main.
			String javaCall = String.format("\"%s\" %s -classpath \"itlaunchm.jar%sitlaunch-native.jar\" %s ", LaunchUtil.getJVMPath(appDir), StringUtil.join(batchArgs.toArray(ArrayUtil.EMPTY_STRING), " "), File.pathSeparator, ITApp.class.getName());
			ps.print(javaCall);
			ps.close();
		} catch (IOException e) {
			Log.log.warning("Error creating launch.bat file: " + e);
		}
		
		tfile = new File(appDir, "launch.l4j.ini");
		try {
			PrintStream ps = new PrintStream(new FileOutputStream(tfile));
			// One argument per line, in the -Dkey="value" form that readLaunchHelpFile parses
			// back.
			for (String arg : args) {
				ps.println(arg);
			}			
			ps.close();
		} catch (IOException e) {
			Log.log.warning("Error creating launch.l4j.ini file: " + e);
		}		
	}

	private static List<String> toBatchArgs(Map<String, String> d) {
		List<String> elems = new ArrayList<String>(d.size());
		for (String key : d.keySet()) {
			String val = d.get(key);
			// Quotes, carriage returns and line feeds are removed and % is doubled so cmd does not
			// expand it, then the whole option is quoted; key p with value 50% gives "-Dp=50%%".
			String s = (val == null && key.startsWith("-")) ? key : "-D" + key + "=" + val;
			s = s.replace("\"", "").replace("\r", "").replace("\n", "").replace("%", "%%");
			elems.add("\"" + s + "\"");
		}
		return elems;
	}

	/**
	 * Get application directory as file. 
	 * In case when initial passed parameter is a relative path to no existing directory, creates a directory in the application root folder under the user's home directory.
	 * 
	 * @param appdir will be used as application directory
	 * @return application directory
	 */
	public static File getAppDir(String appdir) {
		// A relative path is first tried against the working directory; only if that is not an
		// existing directory is it placed under user.home and the configured app root, with
		// missing parents created.
		if (appdir == null)
			throw new RuntimeException("appdir is not defined");
		File appDir0 = new File(appdir);
		if (appDir0.isAbsolute())
			return appDir0;
		else if (appDir0.exists() && appDir0.isDirectory())
			return appDir0;
		
		String appRootDir = GetdownAppletConfig.getAppRootDir();
		appDir0 = new File(System.getProperty("user.home") + File.separator + appRootDir + File.separator + appdir);
		appDir0.mkdirs();
		return appDir0;
	}
	
	/**
	 * Copies a classpath resource into appdFile under the same relative name; a missing resource
	 * is reported on stderr and nothing is written.
	 */
	public static void extractDll(String jarfile, File appdFile) {
		InputStream in = null;
		OutputStream bout = null;
		
		try {
			ClassLoader cl = ITApp.class.getClassLoader();
			in = cl.getResourceAsStream(jarfile);
			if (in == null) {
				System.err.println(jarfile + " could not be found in classpath");
				return;
			}

			bout = new FileOutputStream(new File(appdFile, jarfile));
			ITApp.copyStream(in, bout);
			bout.flush();
		} catch (IOException e) {

		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
			try {
				bout.close();
			} catch (Exception e) {
			}
		}
	}

	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		// Copies in 1 MiB chunks until end of stream; neither stream is flushed or closed here,
		// which extractDll does itself.
		int bufferSize = 1024 * 1024;
		final byte[] buffer = new byte[bufferSize];

		int len;

		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
