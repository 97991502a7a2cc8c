/*
 * Creates one shared CefApp on first request and loads its native libraries. getInstance calls
 * loadCEF once, which registers this class as the native loader, sets a system property and builds
 * settings. loadLibrary then loads each native library that JCEF requests.
 */
package scanclient.gui.formdesigner;

import java.nio.file.Paths;

import org.apache.log4j.Logger;
import org.cef.CefApp;
import org.cef.CefSettings;
import org.cef.SystemBootstrap;

import scanclient.AppConfig;

public class JCEFNativeLoader implements SystemBootstrap.Loader {
	private static final Logger logger = Logger.getLogger(JCEFNativeLoader.class);

	/**
	 * Lazily created by loadCEF; stays null until the first getInstance call.
	 */
	private static CefApp cefApp=null;

	/**
	 * Must be set before the first getInstance call, because loadCEF and loadLibrary both build
	 * paths from it.
	 */
	public static String baseDir=null;

	// decodes the obfuscated string table, read from two encoded blocks
	private static final String[] strings;
	static {
		String[] s = new String[9];
		int i = 0;
		String k = "";
		int l = k.length();
		char q = 35;
		int w = 52;
		int z = -1;
		boolean second = false;
		while (true) {
			char[] chars = k.substring(++z, z + q).toCharArray();
			for (int u = 0; u < chars.length; u++)
				chars[u] ^= w ^ mask(u);
			s[i++] = (new String(chars)).intern();
			if ((z += q) < l) {
				q = k.charAt(z);
			} else if (!second) {
				second = true;
				k = "";
				l = k.length();
				q = 14;
				w = 61;
				z = -1;
			} else {
				break;
			}
		}
		strings = s;
	}

	private static int mask(int n) {
		switch (n % 7) {
			case 0: return 143;
			case 1: return 59;
			case 2: return 85;
			case 3: return 12;
			case 4: return 163;
			case 5: return 197;
			default: return 7;
		}
	}

	public static CefApp getInstance() {
		if(cefApp==null)
			loadCEF();
		return cefApp;
	}

	private static void loadCEF() {
		// Registered before CefApp.getInstance so that native loads go through loadLibrary below.
		SystemBootstrap.setLoader(new JCEFNativeLoader());

		logger.debug(String.format(strings[0], baseDir));

		// Sets a system property whose new value joins its old value (empty if unset), another
		// system property and baseDir.
		System.setProperty(strings[5],String.format(strings[1],
				System.getProperty(strings[5],""), System.getProperty(strings[7]),
				baseDir));
		logger.debug(String.format(strings[8], System.getProperty(strings[5])));
		CefSettings settings = new CefSettings();
		// The log file goes in the directory that holds the application config file.
		settings.log_file=Paths.get(AppConfig.getConfigFile()).getParent().resolve(strings[3]).toString();
		// Windowless rendering is turned off, so the browser draws into a native component.
		settings.windowless_rendering_enabled=false;

		cefApp=CefApp.getInstance(settings);
	}

	@Override
	public void loadLibrary(final String libname) {
		logger.debug(String.format(strings[2],libname));
		// one library is loaded by name from the system path, all others from baseDir
		if (libname.equals(strings[4])) {
			System.loadLibrary(libname);
		} else {
			// The name is appended straight to baseDir with no separator, so baseDir must already
			// end in one.
			System.load(baseDir + "" + libname+strings[6]);
		}
	}

}
