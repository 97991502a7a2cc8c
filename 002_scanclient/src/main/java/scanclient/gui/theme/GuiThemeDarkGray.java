/*
 * Builds a gray theme from fixed RGB colors that do not depend on the base color. It has a dark
 * status bar, a near-white toolbar, and a gradient from light gray at the start to a darker gray
 * at the end.
 */
package scanclient.gui.theme;

import java.awt.Color;

public class GuiThemeDarkGray extends GuiTheme {

	@Override
	public Color getStatusBarBackground() {
		return new Color(0x333333);
	}

	@Override
	public Color getToolbarBorderColor() {
		return new Color(0x8C8C8C);
	}

	@Override
	public Color getToolbarColor() {
		return new Color(0xF3F3F3);
	}

	@Override
	public Color getBaseGradEndClr() {
		return new Color(0xBFBFBF);
	}

	@Override
	public Color getBaseGradStartClr() {
		return new Color(0xE4E4E4);
	}

}
