/*
 * Builds a white theme from fixed colors: a white toolbar, a gradient from almost white to light
 * gray, and no vertical splitter painting. Its workspace border leaves 10 pixels above and 4 on
 * each side, then draws two partial line borders in the toolbar border color.
 */
package scanclient.gui.theme;

import com.jidesoft.swing.PartialLineBorder;

import java.awt.Color;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class GuiThemeWhite extends GuiTheme {

	@Override
	public boolean isPaintVerticalSplitter() {
		return false;
	}

	@Override
	public Color getToolbarColor() {
		return new Color(0xffffff);
	}
	

	@Override
	public Color getBaseGradEndClr() {
		return new Color(0xF0F0F0);
	}

	@Override
	public Color getBaseGradStartClr() {
		return new Color(0xFEFEFE);
	}

	@Override
	public void initUIDefaults() throws IOException {
		super.initUIDefaults();
		Object[] defaults = {};
		UIDefaults def = UIManager.getLookAndFeelDefaults();
		def.putDefaults(defaults);
	}

	/**
	 * Border for workspace content panels.
	 */
	public Border getWorkspaceComponentBorder() {
		return BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10,4,0,4), 
				BorderFactory.createCompoundBorder(new PartialLineBorder(getToolbarBorderColor(), 1, 12),
						new PartialLineBorder(getToolbarBorderColor(), 0, 1)));
	}
}
