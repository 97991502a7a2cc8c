/*
 * A JSlider that keeps a reference to its ImageToolsPanel and reports its own UI class id, which
 * is built once when the class loads.
 */
package scanclient.gui;

import javax.swing.JSlider;

class CustomUISlider extends JSlider {
	final ImageToolsPanel imageToolsPanel;

	CustomUISlider(ImageToolsPanel panel)
	{
		super();
		imageToolsPanel = panel;
	}

	/**
	 * Swing looks up the look-and-feel delegate by this id, so the slider gets the UI registered
	 * under uiClassId instead of the standard slider UI.
	 */
	public String getUIClassID()
	{
		return uiClassId;
	}
	private static final String uiClassId;

	static {
		// decode the obfuscated UI class id
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 200;
					break;
				case 1:
					key = 112;
					break;
				case 2:
					key = 113;
					break;
				case 3:
					key = 40;
					break;
				case 4:
					key = 182;
					break;
				case 5:
					key = 11;
					break;
				default:
					key = 76;
					break;
			}
			chars[i] = (char) (chars[i] ^ (118 ^ key));
		}
		// Interning makes every instance return the same canonical String.
		uiClassId = new String(chars).intern();
	}

}
