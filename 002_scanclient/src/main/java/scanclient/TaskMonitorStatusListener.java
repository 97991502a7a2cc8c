package scanclient;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Listener for a variety of application-specific {@link PropertyChangeEvent}s.<br>
 * Updates the busy icon and the status bar.
 */
class TaskMonitorStatusListener implements PropertyChangeListener {
	final ScanClientView view;
	
	TaskMonitorStatusListener(ScanClientView view)
	{
		
		this.view = view;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		String propertyName = event.getPropertyName();
		if (messageTexts[2].equals(propertyName)) {
			if (view.busyIconTimer.isRunning())
				return;
			view.statusAnimationLabel.setIcon(view.busyIcons[0]);
			view.busyIconIndex = 0;
			view.busyIconTimer.start();
		} else if (messageTexts[0].equals(propertyName)) {
			view.busyIconTimer.stop();
			view.statusAnimationLabel.setIcon(view.idleIcon);
			view.setLastNonTemporaryStatusBarText();
		} else if (messageTexts[3].equals(propertyName)) {
			String newValue = (String)event.getNewValue();
			view.setStatusBarText(newValue == null
			? " "
					: newValue,
					true);
			view.messageTimer.restart();
		} else {
			if (messageTexts[1].equals(propertyName)) {
				((Integer)event.getNewValue()).intValue();
			}
			return;
		}
	}
	
	private static final String[] messageTexts;
	
	// Decodes the property names: two encoded strings, each a sequence of length-prefixed chunks
	static {
		String[] texts = new String[4];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0004';
		int pos = -1;
		int key = 86;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 34;
						break;
					case 1:
						mask = 217;
						break;
					case 2:
						mask = 81;
						break;
					case 3:
						mask = 206;
						break;
					case 4:
						mask = 21;
						break;
					case 5:
						mask = 249;
						break;
					default:
						mask = 69;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			texts[count++] = new String(chars).intern();
			if ((pos += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u0007';
			pos = -1;
			key = 130;
			secondPart = true;
		}
		messageTexts = texts;
	}
}
