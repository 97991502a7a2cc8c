/*
 * Runs, as a Runnable, the uninstall step for one service: it picks a runner argument and an Ant
 * target name from a lookup table keyed on the service, then runs that target from one script
 * file. The table is filled once by the static initializer, before any instance can run. Any
 * failure, including an unsupported service, leaves run() as a RuntimeException wrapping the
 * cause.
 */
package scanclient.admintool.gui;

import java.io.File;

import org.apache.tools.ant.Project;

import scanclient.admintool.AdminToolAntScriptRunner;
import scanclient.admintool.ServiceMgmt;

class ServiceUninstallTask implements Runnable {
	final ServiceMgmt.Service service;
	final ServicesPanel panel;

	ServiceUninstallTask(ServicesPanel panel, ServiceMgmt.Service service) {
		this.panel = panel;
		this.service = service;
	}

	@Override
	public void run() {
		try {
			// Every service uses this same script file; only the runner argument and the target
			// name differ.
			File scriptFile = new File(strings[1]);
			if (service == ServiceMgmt.Service.ImportDaemon) {
				new AdminToolAntScriptRunner(scriptFile, strings[7], Project.MSG_DEBUG).runTarget(strings[0]);
			} else if (service == ServiceMgmt.Service.IttcLicServer) {
				new AdminToolAntScriptRunner(scriptFile, strings[3], Project.MSG_DEBUG).runTarget(strings[8]);
			} else if (service == ServiceMgmt.Service.ReleaseDaemon) {
				new AdminToolAntScriptRunner(scriptFile, strings[6], Project.MSG_DEBUG).runTarget(strings[2]);
			} else if (service == ServiceMgmt.Service.WebServer || service == ServiceMgmt.Service.ITHServer) {
				new AdminToolAntScriptRunner(scriptFile, strings[5], Project.MSG_DEBUG).runTarget(strings[9]);
			} else {
				throw new RuntimeException(strings[4] + service.name());
			}
		} catch (Exception ex) {
			// Checked exceptions from the runner are wrapped so run() can rethrow them.
			throw new RuntimeException(ex);
		}
	}

	private final static char[] STR_XOR_KEY = new char[]{(char) 29, (char) 93, (char) 31, (char) 140, (char) 85, (char) 183, (char) 215};
	private static final String[] strings;
	static {
		// two encoded blocks, each a sequence of segments; every further segment is prefixed by its length
		String obfuscated = "";
		int length = obfuscated.length();

		String[] tmpStrings = new String[10];
		int cnt = 0;
		char segLength = '\u0011';
		boolean lastBlock = false;
		int i = -1;
		while (true) {
			i++;
			// The segment starts just past its length char, because i was incremented first.
			char[] chars = obfuscated.substring(i, i + segLength).toCharArray();
			// A one-char segment gets an extra XOR with a fixed value before the shared key.
			if (chars.length < 2) {
				chars[0] ^= 0xd7;
			}
			int charsLen = chars.length;
			// The key repeats every 7 chars: for example, char 9 uses key[2].
			for (int j = 0; j < charsLen; j++) {
				chars[j] ^= STR_XOR_KEY[j % STR_XOR_KEY.length];
			}
			tmpStrings[cnt++] = new String(chars).intern();

			// After a segment, i points at the next segment's length char. Past the end, the
			// second block starts with its own first length, and after that block the loop ends.
			if ((i += segLength) < length) {
				segLength = obfuscated.charAt(i);
			} else if (!lastBlock) {
				lastBlock = true;
				obfuscated = "";
				length = obfuscated.length();
				segLength = '\u0010';
				i = -1;
			} else {
				break;
			}
		}
		strings = tmpStrings;
	}
}
