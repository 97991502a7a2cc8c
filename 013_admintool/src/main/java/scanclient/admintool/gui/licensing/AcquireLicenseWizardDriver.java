package scanclient.admintool.gui.licensing;

import java.awt.Component;
import java.io.File;

import javax.swing.JOptionPane;

import scanclient.admintool.AdminToolAntScriptRunner;
import scanclient.admintool.LicensingMgmt;
import scanclient.admintool.Main;
import scanclient.admintool.gui.GenericInfoPanel;
import scanclient.admintool.gui.WizardGuiDriver;
import scanclient.admintool.gui.database.NewDbSummaryPanel;

import daltetec.util.AntScriptRunner;

/**
 * Driver for the wizard to acquire a new license.
 */
public class AcquireLicenseWizardDriver extends WizardGuiDriver {
	/** The panel for intro */
	private final GenericInfoPanel introPanel = new GenericInfoPanel();

	/** The panel for auto downloading of licenses */
	
	final AutoAcquireLicensePanel autoDownloadPanel = new AutoAcquireLicensePanel();
	/** The panel for manual downloading of licenses */
	
	final ManualAcquireLicensePanel manualDownloadPanel = new ManualAcquireLicensePanel();
	
	/** The summary panel */ 
	final NewDbSummaryPanel summaryPanel = new NewDbSummaryPanel();
	
	/** Whether auto download worked */
	boolean autoWorked = false;
	
	/**
	 * License key which has been checked, either in the auto download step or the
	 * 	manual download step.
	 */
	String licenseKey;
	
	/**
	 * File where the license has been placed; either the auto-downloaded one or
	 * 	the manually downloaded one.
	 */
	File licenseFile;
	
	/** 
	 * Licensing configuration which this wizard is valid for, used for license checking.
	 */
	final LicensingMgmt.LicensingConfiguration licConfig;

	/** Step names */
	private static final String STEP_INTRO;
	private static final String STEP_AUTO;
	private static final String STEP_MANUAL;
	private static final String STEP_SUMMARY;

	private static final String[] STRINGS;

	// decodes the string table from its packed chunks
	static {
		String[] decoded = new String[23];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '%';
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
						chunkLength = '\u017b';
						pos = -1;
						break;
				}
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				state = 0;
			}
		}
		STRINGS = decoded;
		STEP_AUTO = STRINGS[16];
		STEP_MANUAL = STRINGS[8];
		STEP_INTRO = STRINGS[6];
		STEP_SUMMARY = STRINGS[9];
	}

	
	
	/**
	 * @param	licConfig		licensing configuration object
	 */
	public AcquireLicenseWizardDriver(LicensingMgmt.LicensingConfiguration licConfig) {
		this(licConfig, null);
	}

	public AcquireLicenseWizardDriver(LicensingMgmt.LicensingConfiguration licConfig, String key) {
		this.licConfig = licConfig;
		if (key == null) {
			currentStep = STEP_INTRO;
		} else {
			currentStep = STEP_AUTO;
			autoDownloadPanel.setKey(key);
		}

		introPanel.setHeading(STRINGS[2]);
		introPanel.setText(STRINGS[13] + Main.getProductName() + STRINGS[21]);
		
		summaryPanel.setSubtitle(STRINGS[1]);
		summaryPanel.setMessage(STRINGS[0]);
		
		// wire the manual download link of the auto download panel
		autoDownloadPanel.runOnManualDownloadClick(new Runnable() {
			private final String targetStep = decode(toChars(""));

			public void run() {
				wizardGui.doAction(WizardActionType.GO_TO_STEP, currentStep = targetStep);
			}

			private char[] toChars(String s) {
				char[] chars = s.toCharArray();
				if (chars.length < 2) {
					chars[0] ^= 0xe0;
				}
				return chars;
			}

			private String decode(char[] chars) {
				for (int i = 0; i < chars.length; i++) {
					int mask;
					switch (i % 7) {
						case 0:
							mask = 113;
							break;
						case 1:
							mask = 75;
							break;
						case 2:
							mask = 180;
							break;
						case 3:
							mask = 183;
							break;
						case 4:
							mask = 166;
							break;
						case 5:
							mask = 170;
							break;
						default:
							mask = 224;
							break;
					}
					chars[i] = (char) (chars[i] ^ mask);
				}
				return new String(chars).intern();
			}
		});
	}
	
	/**
	 * Gets the initial step to start on.
	 */
	public String getInitialStep() {
		return currentStep;
	}
	
	/**
	 * Gets the title of the dialog.
	 */
	public String getDialogTitle() {
		return STRINGS[12];
	}

	/**
	 * Gets the steps in the wizard.
	 */
	public WizardStep[] getSteps() {
		return new WizardStep[] {
				new WizardStep(introPanel, STEP_INTRO),
				new WizardStep(autoDownloadPanel, STEP_AUTO),
				new WizardStep(manualDownloadPanel, STEP_MANUAL),
				new WizardStep(summaryPanel, STEP_SUMMARY)
		};
	}

	/**
	 * Called when the Next button is clicked.
	 * Returns a WizardAction, or null to indicate the
	 *     action is rejected/cancelled.
	 */
	public WizardAction nextClicked() {
		if (currentStep.equals(STEP_INTRO)) {
			// go to "auto"
			return new WizardAction(WizardActionType.GO_TO_STEP, currentStep = STEP_AUTO);
		} else if (currentStep.equals(STEP_AUTO)) {
			return attemptAutoDownload();
		} else if (currentStep.equals(STEP_MANUAL)) {
			return checkManuallyDownloadedLicense();
		} else if (currentStep.equals(STEP_SUMMARY)) {
			return activateLicense();
		}
		
		return null;
	}
	
	/**
	 * Called when the Back button is clicked.
	 * Returns a WizardAction, or null to indicate the
	 *     action is rejected/cancelled.
	 */
	public WizardAction backClicked() {
		if (currentStep.equals(STEP_AUTO)) {
			// go back to "intro"
			return new WizardAction(WizardActionType.GO_TO_STEP, currentStep = STEP_INTRO);
		} else if (currentStep.equals(STEP_MANUAL)) {
			// go back to "auto"
			return new WizardAction(WizardActionType.GO_TO_STEP, currentStep = STEP_AUTO);
		} else if (currentStep.equals(STEP_SUMMARY)) {
			// go back to "auto" or "manual"
			String newStep = (autoWorked ? STEP_AUTO : STEP_MANUAL);
			return new WizardAction(WizardActionType.GO_TO_STEP, currentStep = newStep);
		}
		
		return null;
	}
	
	/**
	 * Called when the Cancel button is clicked.
	 * Returns a WizardAction, or null to indicate the
	 *     action is rejected/cancelled.
	 */
	public WizardAction cancelClicked() {
		// if we AREN'T done, we're discarding the auto-downloaded license
		if (!wizardCompleted && licenseFile != null && autoWorked) {
			licenseFile.delete();
		}

		return super.cancelClicked();
	}
	
	private WizardAction attemptAutoDownload() {
		if (!autoDownloadPanel.providedInfoIsValid()) return null; 


		final String key = autoDownloadPanel.getKey();
		final boolean useNoProxy = autoDownloadPanel.useNoProxy();
		final boolean useSomeProxy = autoDownloadPanel.useSomeProxy();
		final String proxyHost = useSomeProxy ? autoDownloadPanel.getProxyHost() : null;
		final int proxyPort = useSomeProxy ? autoDownloadPanel.getProxyPort() : -1;
		final String proxyUser = autoDownloadPanel.getProxyUser();
		final String proxyPassword = autoDownloadPanel.getProxyPassword();

		// do it in a thread so that we can show the busy dlg
		new Thread(new AutoDownloadTask(this, key, useNoProxy, useSomeProxy, proxyHost, proxyPort,
							proxyUser, proxyPassword), STRINGS[5]).start();
		
		return new WizardAction(WizardActionType.GO_BUSY, null);
	}
	
	private WizardAction checkManuallyDownloadedLicense() {
		File licenseFile;
		LicensingMgmt.LicenseInfo licenseInfo;

		if (!manualDownloadPanel.providedInfoIsValid()) return null; 
		
		try {
			licenseFile = manualDownloadPanel.getLicenseFile();
			licenseInfo = LicensingMgmt.getLicenseInfo(licenseFile);
		} catch (Exception e) {
			e.printStackTrace(System.err);
			JOptionPane.showMessageDialog(manualDownloadPanel, STRINGS[15] + e,
					STRINGS[14], JOptionPane.ERROR_MESSAGE);
			return null;
		} 
		
		if (licenseInfo == null) {
			JOptionPane.showMessageDialog(manualDownloadPanel,
					STRINGS[11], STRINGS[14],
					JOptionPane.ERROR_MESSAGE);
			return null;
		} else if (licenseInfo.systemType != licConfig.systemType) {
			JOptionPane.showMessageDialog(manualDownloadPanel,
					STRINGS[17], STRINGS[14],
					JOptionPane.ERROR_MESSAGE);
			return null;
		} else {
			summaryPanel.setSummary(licenseInfo.summary);
			
			// now, we remember the license and advance to the summary
			autoWorked = false;
			licenseKey = licenseInfo.key;
			this.licenseFile = licenseFile;
			wizardGui.doAction(WizardActionType.GO_TO_STEP, currentStep = STEP_SUMMARY);
			// button flags
			return new WizardAction(WizardActionType.SET_BUTTONS, 7);
		}
	}
	
	private WizardAction activateLicense() {
		boolean wasTempLicense = false;
		
		if (!autoWorked) {
			// we try to copy the license
			Boolean b = LicensingMgmt.copyLicenseToLicensingDir(licenseFile, summaryPanel);
			if (b == null) return null;
			wasTempLicense = b.booleanValue();
		}

		try {
			File scriptFile = LicensingMgmt.getLicensingScript();
			AdminToolAntScriptRunner runner = new AdminToolAntScriptRunner(scriptFile, STRINGS[18], 4);
			runner.setProperty(STRINGS[19], licenseKey);
			runner.setProperty(STRINGS[3], licenseFile.getAbsolutePath());
			runner.runTarget(STRINGS[4]);
		} catch (AntScriptRunner.AntException e) {
			e.printStackTrace(System.err);
			JOptionPane.showMessageDialog((Component)wizardGui, STRINGS[7] + e.getMessage(),
					STRINGS[20], JOptionPane.ERROR_MESSAGE);
			return null;			
		}

		JOptionPane.showMessageDialog((Component)wizardGui, STRINGS[22], STRINGS[10], JOptionPane.INFORMATION_MESSAGE);

		wizardCompleted = true;
		wizardGui.doAction(WizardActionType.CLOSE, null);

		if (wasTempLicense) {
			licenseFile.delete();
		}
		
		return null;
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x3c;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 195;
					break;
				case 1:
					mask = 150;
					break;
				case 2:
					mask = 77;
					break;
				case 3:
					mask = 84;
					break;
				case 4:
					mask = 156;
					break;
				case 5:
					mask = 230;
					break;
				default:
					mask = 60;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
}
