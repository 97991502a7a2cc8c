/*
 * Paints a short text in white on a filled rounded rectangle, as a Swing Icon. The text is
 * measured at construction and on each setFont, and the result is stored in m_textSize and FM. The
 * icon's reported size and the centered text position in paintIcon both come from that
 * measurement, unless setSize has fixed the size.
 */
package scanclient.mobile;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

import scanclient.util.ImageUtils;

/**
 * A simple icon that displays a string in a small rounded-rect.
 */
public class InfoIcon implements Icon {

	private static Font DEFAULT_FONT;

	static {
		// Unpacks the obfuscated default font name.
		char[] chars = "".toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int key;
			switch (pos % 7) {
			case 0: key = 235; break;
			case 1: key = 194; break;
			case 2: key = 152; break;
			case 3: key = 108; break;
			case 4: key = 70; break;
			case 5: key = 196; break;
			default: key = 58; break;
			}
			chars[pos] = (char) (chars[pos] ^ (182 ^ key));
		}
		DEFAULT_FONT = new Font(new String(chars).intern(), Font.BOLD, 8);
	}
	
	private String m_text;
	private Color m_color;
	private FontMetrics FM;
	private Font m_font;
	private Dimension m_textSize;
	private static int HORIZONTAL_PADDING = 3;
	private static int VERTICAL_PADDING = 1;
	private Dimension m_forcedSize;
	
	public InfoIcon(String text, Color color) {
		m_text = text;
		m_color = color;
		m_font = DEFAULT_FONT;
		updateTextSize();
	}
	
	public InfoIcon(String text, Color color, Font font) {
		m_text = text;
		m_color = color;
		m_font = font;
		updateTextSize();
	}
	
	public void setSize(int w, int h) {
		m_forcedSize = new Dimension(w,h);
	}
	
	public void setFont(Font f) {
		m_font = f;
		updateTextSize();
	}
	
	/**
	 * Measures against the graphics of a 10 by 10 scratch image, so sizes are known before any
	 * component paints. The metrics are kept because paintIcon needs the font ascent to place the
	 * baseline.
	 */
	private void updateTextSize() {
		Graphics2D gc = (Graphics2D)ImageUtils.createCompatibleImage(10, 10, true).getGraphics();
		gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		gc.setFont(m_font);
		FM = gc.getFontMetrics();
		int h = FM.getMaxAscent() + FM.getMaxDescent();
		int w = FM.stringWidth(m_text);
		m_textSize = new Dimension(w, h);		
	}

	/**
	 * Padding adds one pixel above and below the text height: text 10 pixels high gives an icon 12
	 * tall, or the forced height if setSize was called.
	 */
	@Override
	public int getIconHeight() {
		if (m_forcedSize != null) { return m_forcedSize.height; }
		return m_textSize.height + 2 * VERTICAL_PADDING;
	}

	@Override
	public int getIconWidth() {
		if (m_forcedSize != null) { return m_forcedSize.width; }
		return m_textSize.width + 2 * HORIZONTAL_PADDING; 
	}

	@Override
	public void paintIcon(Component c, Graphics gc_, int x, int y) {
		Graphics2D gc = (Graphics2D)gc_;
		gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		int w = getIconWidth();
		int h = getIconHeight();
		Color oldColor = gc.getColor();
		Font oldFont = gc.getFont();
		gc.setColor(m_color);
		gc.fillRoundRect(x, y, w, h, 12, 12);
		gc.setFont(m_font);
		gc.setColor(Color.WHITE);
		// Centers on the measured text size, not the icon size: text 40 wide in a 46-wide icon
		// starts 3 pixels in, and in a smaller forced size the offset goes negative.
		gc.drawString(m_text, x + (w - m_textSize.width) / 2, y + (h - m_textSize.height) / 2 + FM.getAscent());
		// Restores the caller's color and font, but the antialiasing hints set above stay on the
		// graphics.
		gc.setColor(oldColor);
		gc.setFont(oldFont);
	}
}
