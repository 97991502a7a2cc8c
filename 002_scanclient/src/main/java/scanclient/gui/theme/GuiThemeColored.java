/*
 * Builds a light theme tinted by the base color. The toolbar, toolbar border and gradient colors
 * are the base color with luma fixed between 220 and 240, and the gradient ends darker than it
 * starts.
 */
package scanclient.gui.theme;

import java.awt.Color;

import scanclient.util.ColorUtils;

public class GuiThemeColored extends GuiTheme {

	@Override
	public Color getToolbarColor() {
		return ColorUtils.setLuma(getBaseColor(), 235);
	}

	@Override
	public Color getToolbarBorderColor() {
		return ColorUtils.setLuma(getBaseColor(), 220);
	}

	@Override
	public Color getBaseGradEndClr() {
		return ColorUtils.setLuma(getBaseColor(), 225);
	}

	@Override
	public Color getBaseGradStartClr() {
		return ColorUtils.setLuma(getBaseColor(), 240);
	}
}
