/*
 * Builds a dark theme. It writes its own values into Swing's look-and-feel defaults table and
 * supplies the colors, borders and painters that the rest of the UI asks the theme for. Most
 * colors are the base color with its luma set to a fixed level through ColorUtils.setLuma, so one
 * base color tints the whole theme. The UI default keys are rebuilt once in the static initializer
 * and then used by position. Both init methods call the superclass version first, so entries
 * written here replace any the superclass stored under the same keys.
 */
package scanclient.gui.theme;

import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.PartialLineBorder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.FontUIResource;

import scanclient.gui.utils.painters.AbstractPainter;
import scanclient.gui.utils.painters.CompoundPainter;
import scanclient.gui.utils.painters.GlossPainter;
import scanclient.gui.utils.painters.MattePainter;
import scanclient.util.ColorUtils;

import daltetec.gui.GuiConfig;

public class GuiThemeClassicDark extends GuiTheme {

	/**
	 * The label font derived at 12 points and wrapped as a FontUIResource. The same instance is
	 * stored under the same key by both init methods.
	 */
	protected Font defFont= new FontUIResource(new JLabel().getFont().deriveFont(12f));

	private static final String[] uiKeys;

	// UI default keys are stored encoded in two blocks; each block holds length-prefixed chunks
	static {
		// The code reads indexes 0 to 17. count grows by one for each decoded chunk, across both
		// blocks.
		String[] keys = new String[18];
		int count = 0;
		String[] blocks = { "", "" };
		// firstLengths gives the length of each block's first chunk, and blockKeys gives each
		// block's XOR key. The lengths of later chunks are read from the data itself.
		int[] firstLengths = { 20, 24 };
		int[] blockKeys = { 224, 30 };
		for (int block = 0; block < blocks.length; block++) {
			String data = blocks[block];
			int length = firstLengths[block];
			int pos = 0;
			while (true) {
				char[] chars = data.substring(pos, pos + length).toCharArray();
				for (int j = 0; j < chars.length; j++) {
					int mask;
					// The mask cycles on the character's position modulo 7 within the current
					// chunk, so it restarts at 0 for every chunk. For example, j = 8 gives 8 % 7 =
					// 1 and mask 232.
					switch (j % 7) {
						case 0:
							mask = 95;
							break;
						case 1:
							mask = 232;
							break;
						case 2:
							mask = 223;
							break;
						case 3:
							mask = 232;
							break;
						case 4:
							mask = 225;
							break;
						case 5:
							mask = 54;
							break;
						default:
							mask = 98;
							break;
					}
					// Each character is XORed with the block key combined with the position mask.
					chars[j] = (char) (chars[j] ^ (blockKeys[block] ^ mask));
				}
				// Keys are stored in decoding order, so a key's index is its position across both
				// blocks.
				keys[count++] = new String(chars).intern();
				pos += length;
				// No length character follows the last chunk, so the loop stops as soon as pos
				// reaches the end of the block.
				if (pos >= data.length()) {
					break;
				}
				// the next chunk's length precedes it
				length = data.charAt(pos);
				pos++;
			}
		}
		uiKeys = keys;
	}

	@Override
	public void initUIDefaults() throws IOException {
		super.initUIDefaults();

		// The array alternates key and value, and putDefaults stores each pair into the table.
		Object[] defaults = {
			uiKeys[ 0], getBaseColorUI(140), uiKeys[ 1], 2, 
			uiKeys[ 2], getBaseColorUI(180), uiKeys[ 3], new BorderUIResource(BorderFactory.createEmptyBorder(5,0,0,0)), 
			uiKeys[ 4], 230, uiKeys[ 5], true, uiKeys[ 6], getBaseColorUI(160),
			uiKeys[ 7], getBaseColorUI(210), uiKeys[ 8], getBaseColorUI(190), 
			uiKeys[ 9], new BorderUIResource(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(3,3,3,3), 
			BorderFactory.createLineBorder(getBaseColorUI(150), 1))), uiKeys[10], GuiConfig.getColorUI(Color.white),
			uiKeys[11], GuiConfig.getColorUI(Color.white), uiKeys[12], defFont, uiKeys[13], true,
			uiKeys[14], getBaseColorUI(80),
			// the later entry for the same key wins
			uiKeys[16], GuiConfig.getColorUI(getBaseGradStartClr()), uiKeys[16], getBaseColorUI(215),
			uiKeys[17], getBaseColorUI(30)};

		// apply
		UIDefaults def = UIManager.getLookAndFeelDefaults();
		def.putDefaults(defaults);
		// Key 15 is stored on its own with a painter object rather than through the pair array.
		// put replaces any earlier value.
		def.put(uiKeys[15], new CustomXertoPainter(){
				// Both colors are computed once, when the painter is built, from the base color at
				// that moment.
				Color actClr = ColorUtils.setLuma(GuiThemeClassicDark.this.getBaseColor(), 180);
				Color inaClr = ColorUtils.setLuma(GuiThemeClassicDark.this.getBaseColor(), 210);

				@Override
				public void paintDockableFrameTitlePane(JComponent c, Graphics g, Rectangle r, int orientation, int state) {
					Graphics2D g2d = (Graphics2D)g;
					// state 3 is the active frame; orientation 0 paints the gradient horizontally
					switch(state){
						case 3:
							// The active state gets a gradient from luma 180 to luma 140. The
							// gradient is horizontal only when orientation is 0.
							JideSwingUtilities.fillGradient(g2d, new Rectangle(r.x, r.y, r.width, r.height), actClr, ColorUtils.setLuma(actClr, 140), orientation == 0);
							break;
    					default:
    						// Every other state uses the lighter inactive gradient, from luma 210
    						// to luma 170.
    						JideSwingUtilities.fillGradient(g2d, new Rectangle(r.x, r.y, r.width, r.height), inaClr, ColorUtils.setLuma(inaClr, 170), orientation == 0);
    						break;	
					}
					
				};

				@Override
				public void paintSidePaneItemBackground(JComponent component, Graphics g, Rectangle visibleRect, Color[] colors, int orientation, int state) {
					// This paints a flat fill at luma 200 and ignores colors, orientation and
					// state.
					g.setColor(ColorUtils.setLuma(GuiThemeClassicDark.this.getBaseColor(), 200));
					g.fillRect(visibleRect.x, visibleRect.y, visibleRect.width, visibleRect.height);
				}
			});
	}

	@Override
	public void initUIDefaults_LangSpecific() {
		super.initUIDefaults_LangSpecific();
		// The font is written again after the superclass's language-specific defaults, so this
		// font stays under that key.
		Object[] defaults = { uiKeys[12], defFont };
		UIDefaults def = UIManager.getLookAndFeelDefaults();
		def.putDefaults(defaults);
	}

	@Override
	public boolean isDark() {
		return true;
	}

	@Override
	public Border getWorkspaceComponentBorder(boolean drawTitle) {
		// With a title, a 3-pixel top gap wraps two partial line borders in the toolbar border
		// color. Without a title, only empty space is added: 4 pixels on top, 1 on each side and
		// none at the bottom.
		return drawTitle ? BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(3,0,0,0), 
				BorderFactory.createCompoundBorder(new PartialLineBorder(getToolbarBorderColor(), 1, 12),
						new PartialLineBorder(getToolbarBorderColor(), 1, 1))) 
				: BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(3,0,0,0), BorderFactory.createEmptyBorder(1,1,0,1));
		
	}

	@Override
	public Color getToolbarBorderColor() {
		return getBaseColorUI(180);
	}

	@Override
	public boolean isBEPOpaque() {
		return true;
	}

	@Override
	public AbstractPainter getTopPanelPainter() {
		// Combines a vertical gradient from luma 150 to 180 with a gloss painter.
		return new CompoundPainter<>(
				getVerticalGradientPainter(ColorUtils.setLuma(baseColor, 150), ColorUtils.setLuma(baseColor, 180)),
				new GlossPainter());
	}
	@Override
	public AbstractBorder getTopPanelBorder() {
		return null;
	}

	@Override
	public Color getBaseGradStartClr() {
		return ColorUtils.setLuma(baseColor, 160);
	}

	@Override
	public Color getBaseGradEndClr() {
		return ColorUtils.setLuma(baseColor, 210);
	}

	@Override
	public AbstractPainter getContentPanelPainter() {
		return new MattePainter(getContentPanelBackground());
	}

	@Override
	public Color getContentPanelBackground() {
		return ColorUtils.setLuma(getBaseColor(), 215);
	}

	@Override
	public AbstractPainter getMDVPainter() {
		// A dark gradient from luma 50 to 70. The bottom panel painter continues from 70.
		return getVerticalGradientPainter(ColorUtils.setLuma(baseColor, 50), ColorUtils.setLuma(baseColor, 70));
	}

	@Override
	public AbstractPainter getMDVBottomPanelPainter() {
		return getVerticalGradientPainter(ColorUtils.setLuma(baseColor, 70), ColorUtils.setLuma(baseColor, 110));
	}
	
	@Override
	public AbstractBorder getMDVBottomPanelBorder() {
		return null;
	}

	@Override
	public Color getMDVBottomPanelForeground() {
		return Color.white;
	}

	@Override
	public AbstractPainter getBEPToolbarPainter() {
		return getVerticalGradientPainter(ColorUtils.setLuma(baseColor, 230), ColorUtils.setLuma(baseColor, 200));
	}
	
	@Override
	public AbstractPainter getImageViewerBackgroundPainter() {
		// Uses the same luma range, 70 to 110, as the bottom panel painter.
		return getVerticalGradientPainter(ColorUtils.setLuma(baseColor, 70), ColorUtils.setLuma(baseColor, 110));
	}
	@Override
	public AbstractPainter getImageToolsPainter() {
		return getVerticalGradientPainter(ColorUtils.setLuma(baseColor, 140), ColorUtils.setLuma(baseColor, 190));
	}
	@Override
	public Color getImageViewerRulerBackground() {
		return ColorUtils.setLuma(baseColor, 190);
	}

	@Override
	public Color getImageViewerRulerForeground() {
		// A dark foreground at luma 96, drawn against the ruler background at luma 190.
		return ColorUtils.setLuma(baseColor, 96);
	}
	@Override
	public boolean isPaintCurves() {
		return true;
	}

	@Override
	public Color getAnnotationsPanesBackground() {
		return ColorUtils.setLuma(baseColor, 200);
	}

}
