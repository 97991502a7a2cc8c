package scanclient.admintool.gui;

import java.io.File;

import org.apache.tools.ant.Project;

import scanclient.admintool.AdminToolAntScriptRunner;
import scanclient.admintool.ServiceMgmt;

class ServiceInstallTask implements Runnable {
	final ServiceMgmt.Service service;
	final ServicesPanel panel;

	ServiceInstallTask(ServicesPanel panel, ServiceMgmt.Service service) {
		this.panel = panel;
		this.service = service;
	}

	@Override
	public void run() {
		try {
			File scriptFile = new File(strings[5]);
			if (service == ServiceMgmt.Service.ImportDaemon) {
				new AdminToolAntScriptRunner(scriptFile, strings[3], Project.MSG_DEBUG).runTarget(strings[6]);
			} else if (service == ServiceMgmt.Service.IttcLicServer) {
				new AdminToolAntScriptRunner(scriptFile, strings[8], Project.MSG_DEBUG).runTarget(strings[1]);
			} else if (service == ServiceMgmt.Service.ReleaseDaemon){
				new AdminToolAntScriptRunner(scriptFile, strings[4], Project.MSG_DEBUG).runTarget(strings[9]);
			} else if (service == ServiceMgmt.Service.WebServer || service == ServiceMgmt.Service.ITHServer) {
				new AdminToolAntScriptRunner(scriptFile, strings[7], Project.MSG_DEBUG).runTarget(strings[0]);
			} else {
				throw new RuntimeException(strings[2] + service.name());
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	private final static char[] STR_XOR_KEY = new char[]{(char) 222, (char) 48, (char) 100, (char) 168, (char) 50, (char) 69, (char) 104};
	private static final String[] strings;
	static {
		// two encoded blocks, each a sequence of segments; every further segment is prefixed by its length
		String obfuscated = "";
		int length = obfuscated.length();

		String[] tmpStrings = new String[10];
		int cnt = 0;
		char segLength = '\u000E';
		boolean lastBlock = false;
		int i = -1;
		while (true) {
			i++;
			char[] chars = obfuscated.substring(i, i + segLength).toCharArray();
			if (chars.length < 2) {
				chars[0] ^= 0x68;
			}
			int charsLen = chars.length;
			for (int j = 0; j < charsLen; j++) {
				chars[j] ^= STR_XOR_KEY[j % STR_XOR_KEY.length];
			}
			tmpStrings[cnt++] = new String(chars).intern();

			if ((i += segLength) < length) {
				segLength = obfuscated.charAt(i);
			} else if (!lastBlock) {
				lastBlock = true;
				obfuscated = "";
				length = obfuscated.length();
				segLength = '\u001A';
				i = -1;
			} else {
				break;
			}
		}
		strings = tmpStrings;
	}
}
