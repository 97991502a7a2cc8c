package scanclient.admintool.gui.database;

import javax.swing.JOptionPane;

import scanclient.admintool.ServiceMgmt;
import scanclient.admintool.gui.MainWindow;
import scanclient.admintool.gui.WizardGuiDriver;

class NewDbSqlServerCreateResultUpdate
implements Runnable {

	final Throwable error;
	final String failedTask;
	final NewDbSqlServerCreateTask outer;
	private static final String[] STRINGS;

	// Unpacks the encoded string table: two packed segments of length-prefixed chunks
	static {
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '.';
		int pos = -1;
		segments: while (true) {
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
						break segments;
					default:
						decoded[count++] = value;
						if ((pos += chunkLength) < packedLength) {
							chunkLength = packed.charAt(pos);
							continue segments;
						}
						packed = "";
						packedLength = ""
								.length();
						chunkLength = '\u0005';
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
	
	NewDbSqlServerCreateResultUpdate(final NewDbSqlServerCreateTask outer, final Throwable error, final String failedTask) {
		this.outer = outer;
		this.error = error;
		this.failedTask = failedTask;
	}

	@Override
	public void run() {
		if (this.error != null) {
			JOptionPane.showMessageDialog(this.outer.driver.progressPanel, STRINGS[0] + this.failedTask + STRINGS[2] + this.error.getMessage(), STRINGS[3], JOptionPane.ERROR_MESSAGE);
			this.outer.driver.wizardGui.doAction(WizardGuiDriver.WizardActionType.SET_BUTTONS, Integer.valueOf(10));
		}
		else {
			if (this.outer.driver.restartServices) {
				if (ServiceMgmt.getInstance() == null) MainWindow.showRestartMessage(this.outer.driver.progressPanel);
				else {
					boolean restartWeb = ServiceMgmt.getInstance().serviceExists(ServiceMgmt.Service.WebServer) && ServiceMgmt.getInstance().serviceRunning(ServiceMgmt.Service.WebServer);
					boolean restartRelease = ServiceMgmt.getInstance().serviceExists(ServiceMgmt.Service.ReleaseDaemon);
					restartRelease = restartRelease && ServiceMgmt.getInstance().serviceRunning(ServiceMgmt.Service.ReleaseDaemon);
					if (restartWeb || restartRelease) if (MainWindow.confirmServiceRestart(this.outer.driver.progressPanel)) {
						if (restartWeb) MainWindow.restartServices(ServiceMgmt.Service.WebServer);
						if (restartRelease) MainWindow.restartServices(ServiceMgmt.Service.ReleaseDaemon);
					}
				}
			}
			else JOptionPane.showMessageDialog(this.outer.driver.progressPanel, STRINGS[4], STRINGS[1], JOptionPane.INFORMATION_MESSAGE);
			this.outer.driver.wizardCompleted = true;
			this.outer.driver.wizardGui.doAction(WizardGuiDriver.WizardActionType.CLOSE, null);
		}
	}
	
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x8d;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 187;
					break;
				case 1:
					key = 105;
					break;
				case 2:
					key = 189;
					break;
				case 3:
					key = 211;
					break;
				case 4:
					key = 86;
					break;
				case 5:
					key = 27;
					break;
				default:
					key = 141;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
