package scanclient.admintool.gui.licensing;

import java.io.File;

import javax.swing.JOptionPane;

import scanclient.admintool.LicensingMgmt;
import scanclient.admintool.gui.WizardGuiDriver;

/**
 * Used by AutoDownloadTask to update the GUI when it's done with the processing.
 * 
 * Either the errorMessage is non-null to indicate a failure, or licenseInfo is non-null
 *     to indicate an acquired license.
 */
class AutoDownloadResultUpdate implements Runnable {
	final AutoDownloadTask task;
	final String errorMessage;
	final LicensingMgmt.LicenseInfo licenseInfo;

	AutoDownloadResultUpdate(AutoDownloadTask task, String errorMessage, LicensingMgmt.LicenseInfo licenseInfo) {
		this.task = task;
		this.errorMessage = errorMessage;
		this.licenseInfo = licenseInfo;
	}

	private static final String[] STRINGS;

	// decodes the string table from its packed chunks
	static {
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0005';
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
						chunkLength = 'd';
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

		task.driver.wizardGui.doAction(new WizardGuiDriver.WizardAction(WizardGuiDriver.WizardActionType.RESUME_BUSY, null));
		
		if (errorMessage != null) {
			// show error dlg, basically
			JOptionPane.showMessageDialog(task.driver.autoDownloadPanel, STRINGS[1] + errorMessage,
					STRINGS[0], JOptionPane.ERROR_MESSAGE);
		} else if (licenseInfo.systemType != task.driver.licConfig.systemType) {
			// user may try again w/the right key
			JOptionPane.showMessageDialog(task.driver.manualDownloadPanel,
					STRINGS[2],
					STRINGS[0], JOptionPane.ERROR_MESSAGE);
		} else {
			// we're good
			task.driver.summaryPanel.setSummary(licenseInfo.summary);
			task.driver.autoWorked = true;
			task.driver.licenseKey = task.key;
			task.driver.licenseFile = new File(LicensingMgmt.getLicensingDir(), licenseInfo.file);
			task.driver.wizardGui.doAction(WizardGuiDriver.WizardActionType.GO_TO_STEP, task.driver.currentStep = STRINGS[3]);
			// button flags
			task.driver.wizardGui.doAction(WizardGuiDriver.WizardActionType.SET_BUTTONS, 7);
		}
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0xce;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 98;
					break;
				case 1:
					mask = 237;
					break;
				case 2:
					mask = 144;
					break;
				case 3:
					mask = 145;
					break;
				case 4:
					mask = 193;
					break;
				case 5:
					mask = 179;
					break;
				default:
					mask = 206;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
}
