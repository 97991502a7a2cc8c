/*
 * Reacts to session state changes by updating the ScanClientView and showing modal dialogs on the
 * main frame. Dialog texts are built from entries of messageTexts, which the static initializer
 * fills once when the class loads. Entering offline mode marks the connection as down, shows when
 * the offline session expires, then resets session-dependent elements. Entering restricted mode
 * resets first, then assembles one warning from several fragments chosen by offline availability,
 * stored offline batches and whether a batch is open.
 */
package scanclient;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

import scanclient.model.remote.OfflineSessionManager;
import scanclient.util.GUtil;

/**
 * Listener for session state changes. Resets session-dependent GUI elements as needed, and shows messages.
 */
class ViewSessionStateListener extends AppConfig.SessionStateChangeListener {
	final ScanClientView view;
	
	ViewSessionStateListener(ScanClientView view)
	{
		
		super();
		this.view = view;
	}
	
	@Override
	public void enteredOfflineMode() {
		view.connectionStateChanged(false);
		// The expiry value is taken as epoch milliseconds and formatted with LONG date and time
		// styles in the default format locale.
		String expiryText = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, GUtil.getDefaultFormatLocale()).format(new Date(
				OfflineSessionManager.getExpiresAt()));
		JOptionPane.showMessageDialog(AppConfig.getMainFrame(), ScanClientView.getTransMsg(messageTexts[0], expiryText
		), ScanClientView.getTransMsg(messageTexts[3]), JOptionPane.INFORMATION_MESSAGE);
		view.resetSessionDependentGuiElements();
	}
	
	@Override
	public void enteredRestrictedMode() {
		view.resetSessionDependentGuiElements();
		// Entry 13 starts the message as is; only the fragments appended after it go through
		// getTransMsg.
		String message = messageTexts[13];
		String title;
		if (AppConfig.isOfflineModeAvailable()) {
			message = message + ScanClientView.getTransMsg(messageTexts[8]);
			title = ScanClientView.getTransMsg(messageTexts[4]);
			// With offline mode available but no stored offline batches, the dialog is shown here
			// and the method returns, so fragment 7 and the final dialog are skipped.
			if (OfflineSessionManager.getBatches().isEmpty()) {
				if (view.currentBatch == null)
					message = message + ScanClientView.getTransMsg(messageTexts[2]);
				else
					message = message + ScanClientView.getTransMsg(messageTexts[15]);
				JOptionPane.showMessageDialog(AppConfig.getMainFrame(), message, title, JOptionPane.WARNING_MESSAGE);
				return;
			}
			message = message + ScanClientView.getTransMsg(messageTexts[7]);
		} else {
			message = message + ScanClientView.getTransMsg(messageTexts[5]);
			title = ScanClientView.getTransMsg(messageTexts[9]);
			if (view.currentBatch != null)
				message = message + ScanClientView.getTransMsg(messageTexts[10]);
		}
		JOptionPane.showMessageDialog(AppConfig.getMainFrame(), message, title, JOptionPane.WARNING_MESSAGE);
	}
	
	@Override
	public void offlineSessionInvalidated(OfflineSessionManager.InvalidationCause cause) {
		String causeKey = null;
		// The switch map turns the cause's ordinal into a case number; any cause outside cases 1
		// to 3 leaves causeKey null, so an empty string is substituted below.
		switch(ScanClientViewSwitchMaps.CASE_BY_INVALIDATION_CAUSE[cause.ordinal()]) {
			case 1:
				causeKey = messageTexts[14];
				break;
			case 2:
				causeKey = messageTexts[12];
				break;
			case 3:
				causeKey = messageTexts[6];
				break;
			default:
				break;
		}
		
		JOptionPane.showMessageDialog(AppConfig.getMainFrame(), ScanClientView.getTransMsg(messageTexts[11], causeKey != null
		? ScanClientView.getTransMsg(causeKey)
				: ""), ScanClientView.getTransMsg(messageTexts[1]), JOptionPane.WARNING_MESSAGE);
	}
	
	private static final String[] messageTexts;
	
	// Decodes the message keys: two encoded strings, each a sequence of length-prefixed chunks
	static {
		// Both encoded parts write into this one array in order, filling indices 0 to 15.
		String[] texts = new String[16];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u001c';
		int pos = -1;
		int key = 189;
		boolean secondPart = false;
		while (true) {
			pos++;
			// Each chunk starts one character past pos; after XOR decoding, the character
			// following the chunk gives the next chunk's length.
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 193;
						break;
					case 1:
						mask = 85;
						break;
					case 2:
						mask = 102;
						break;
					case 3:
						mask = 246;
						break;
					case 4:
						mask = 220;
						break;
					case 5:
						mask = 81;
						break;
					default:
						mask = 108;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			texts[count++] = new String(chars).intern();
			if ((pos += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			// After the first part ends, the state is reset with a new key and chunk length, and
			// the loop continues; the second part's end stops it.
			if (secondPart)
				break;
			encoded = "";
			encodedLength = "".length();
			chunkLength = ' ';
			pos = -1;
			key = 152;
			secondPart = true;
		}
		messageTexts = texts;
	}
}
