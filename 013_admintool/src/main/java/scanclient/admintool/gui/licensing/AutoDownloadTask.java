/*
 * Does the automatic license download on a background thread, which the wizard driver starts
 * before going busy. The run method gives the licensing Ant script the key and any proxy settings,
 * runs two targets in turn, and reads the license info back from the runner. It then posts either
 * an error message or the first license info to an AutoDownloadResultUpdate through
 * SwingUtilities.invokeLater, so the GUI work happens on the Swing event thread. All settings are
 * copied into final fields up front, so the task never reads the wizard panels from its own
 * thread.
 */
package scanclient.admintool.gui.licensing;

import java.io.File;

import javax.swing.SwingUtilities;

import scanclient.admintool.AdminToolAntScriptRunner;
import scanclient.admintool.LicensingMgmt;

import daltetec.util.AntScriptRunner;

/**
 * Runnable task that does the actual auto-downloading in its own thread.
 */
class AutoDownloadTask implements Runnable {
	final String key;
	final boolean useNoProxy;
	final boolean useSomeProxy;
	final String proxyHost;
	/**
	 * Holds -1 when the driver chose no specific proxy, and in that case run sets no port
	 * property.
	 */
	final int proxyPort;
	final String proxyUser;
	final String proxyPassword;
	/**
	 * The result update reads this driver's panels and writes its licenseKey, licenseFile,
	 * autoWorked and currentStep fields.
	 */
	final AcquireLicenseWizardDriver driver;
	
	/**
	 * Constructor, supplies all the config info so we can actually
	 * 	perform the license acquisition.
	 */
	AutoDownloadTask(AcquireLicenseWizardDriver driver, String key, boolean useNoProxy,
			boolean useSomeProxy, String proxyHost, int proxyPort, String proxyUser,
			String proxyPassword) {
		
		this.driver = driver;
		this.key = key;
		this.useNoProxy = useNoProxy;
		this.useSomeProxy = useSomeProxy;
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.proxyUser = proxyUser;
		this.proxyPassword = proxyPassword;
	}

	private static final String[] STRINGS;

	// decodes the string table from its packed chunks
	static {
		// Fills STRINGS from length-prefixed chunks: each chunk's first char gives the length of
		// the next slice, which toChars and decode turn into one entry. The default branch moves
		// on to a second packed source, and under state 0 running out of input ends the loop.
		String[] decoded = new String[11];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0012';
		int pos = -1;
		decodeLoop: while (true) {
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int state = -1;
			while (true) {
				String value = decode(toChars(chunk));
				switch (state) {
					case 0:
						decoded[count++] = value;
						if ((pos += chunkLength) < packedLength) {
							chunkLength = packed.charAt(pos);
							break;
						}
						break decodeLoop;
					default:
						decoded[count++] = value;
						if ((pos += chunkLength) < packedLength) {
							chunkLength = packed.charAt(pos);
							continue decodeLoop;
						}
						packed = "";
						packedLength = "".length();
						chunkLength = '\u0017';
						pos = -1;
						break;
				}
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				state = 0;
			}
		}
		STRINGS = decoded;
	}

	public void run() {
		String errorMessage = null;
		LicensingMgmt.LicenseInfo licenseInfo = null;
		
		// try to do it!
		try {
			File downloadScript = LicensingMgmt.getLicensingScript();
			
			AdminToolAntScriptRunner runner = new AdminToolAntScriptRunner(downloadScript, STRINGS[4], 4);
			runner.setProperty(STRINGS[2], key);
			// A no-proxy choice takes precedence; if neither flag is set, no proxy host or port is
			// passed.
			if (useNoProxy) runner.setProperty(STRINGS[9], STRINGS[3]);
			else if (useSomeProxy) {
				runner.setProperty(STRINGS[5], proxyHost);
				if (proxyPort != -1) runner.setProperty(STRINGS[6], String.valueOf(proxyPort)); 			
			}
			// User credentials are passed whatever the proxy mode, and a password is only passed
			// along with a user.
			if (proxyUser != null) {
				runner.setProperty(STRINGS[0], proxyUser);
				// only set an auth if we have a user
				if (proxyPassword != null) {
					runner.setProperty(STRINGS[8], proxyPassword);
				}
			}
			
			// we'll do the download, and then try to get the license INFO
			runner.runTarget(STRINGS[1]);
			// Runs after the download target, so getLicenseInfo below reads what this second
			// target produced.
			runner.runTarget(STRINGS[10]);
			
			LicensingMgmt.LicenseInfo[] licenseInfos = LicensingMgmt.getLicenseInfo(runner);
			// Only the first license is used, and its system type is checked later by the GUI
			// update, not here.
			if (licenseInfos.length == 0) {
				errorMessage = STRINGS[7]; 
			} else {
				// if the system type doesn't match up, the GUI update catches it
				licenseInfo = licenseInfos[0];
			}
		} catch (AntScriptRunner.AntException e) {
			e.printStackTrace(System.err);
			// The cause's message is preferred because it usually names the underlying failure
			// rather than the Ant wrapper.
			if (e.getCause() != null) errorMessage = e.getCause().getMessage();
			else errorMessage = e.getMessage();
		}

		// it's done!
		SwingUtilities.invokeLater(new AutoDownloadResultUpdate(this, errorMessage, licenseInfo));
	}

	/**
	 * A single-char input gets an extra XOR with 0xd2 before decode.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0xd2;
		}
		return chars;
	}

	/**
	 * XORs each char with a mask picked by position mod 7; for example, index 8 gives 8 % 7 = 1,
	 * so mask 195. The result is interned.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 218;
					break;
				case 1:
					mask = 195;
					break;
				case 2:
					mask = 140;
					break;
				case 3:
					mask = 126;
					break;
				case 4:
					mask = 77;
					break;
				case 5:
					mask = 133;
					break;
				default:
					mask = 210;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

}
