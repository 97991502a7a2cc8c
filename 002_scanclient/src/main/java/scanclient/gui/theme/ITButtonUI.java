/*
 * A Swing button UI delegate, built on JIDE's basic button UI, that paints a flat background
 * chosen by the button model's state. Colors and flags come from UIManager under the keys held in
 * the static uiKeys table. The constructor calls updateUI, which caches them and applies a shared
 * alpha when one is set. update picks the pressed, rollover or selected color, fills the button
 * and optionally outlines it; in every other case it defers to the superclass. The static
 * fillButtonBackground reads the same keys directly, so callers can paint a state background into
 * a rectangle without an instance.
 */
package scanclient.gui.theme;

import com.jidesoft.plaf.basic.BasicJideButtonUI;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;

/**
 * ButtonUI delegate for button
 */
public class ITButtonUI extends BasicJideButtonUI {

    /**
     * State colors cached by updateUI; the three backgrounds get backgroundAlpha applied when it
     * is positive.
     */
    Color hoverBackground;
    Color selectedBackground;
    Color pressedBackground;
    Color borderColor;
    boolean paintBorder;
    int backgroundAlpha = 0;

    /**
     * When false, update never paints a state background and always falls back to the superclass.
     */
    private boolean paintBackground = true;


	public void setPaintBackground(boolean pb) {
		paintBackground = pb;
	}

	@Override
	protected void installDefaults(AbstractButton b) {
		// Any exception from the superclass defaults is swallowed, so the border can still be
		// switched off below.
		try {
			super.installDefaults(b);
		}
		catch (Exception e) {
		}
		b.setBorderPainted(false);
	}

	public static ComponentUI createUI(JComponent c) {
        return new ITButtonUI();
    }

    /**
     * updateUI runs here so the cached colors exist before the first paint.
     */
    public ITButtonUI() {
        updateUI();
    }

    /**
     * The fields do not follow later UIManager changes, so call this again after the theme values
     * change.
     */
    public void updateUI() {
    	hoverBackground = new ColorUIResource((Color)UIManager.get(uiKeys[1]));
    	selectedBackground = new ColorUIResource((Color)UIManager.get(uiKeys[3]));
    	pressedBackground = new ColorUIResource((Color)UIManager.get(uiKeys[5]));
    	paintBorder = UIManager.getBoolean(uiKeys[4]);
    	backgroundAlpha = UIManager.getInt(uiKeys[6]);
    	borderColor = UIManager.getColor(uiKeys[0]);
    	
    	// Example: with alpha 128, a hover color of (200,220,255) becomes (200,220,255,128), so
    	// the parent shows through. With alpha 0 the colors keep their own alpha.
    	if(backgroundAlpha>0) {
    		hoverBackground = new Color(hoverBackground.getRed(),
    				hoverBackground.getGreen(),
    				hoverBackground.getBlue(),
    				backgroundAlpha);
    		
    		selectedBackground = new Color(selectedBackground.getRed(),
    				selectedBackground.getGreen(),
    				selectedBackground.getBlue(),
    				backgroundAlpha);
    		
    		pressedBackground = new Color(pressedBackground.getRed(),
    				pressedBackground.getGreen(),
    				pressedBackground.getBlue(),
    				backgroundAlpha);
    	}
    }

    /**
     * Read from UIManager on every call rather than cached.
     */
    protected Color getBackground() {
        return UIManager.getColor(uiKeys[2]);
    }

    public void update(Graphics g, JComponent c) {
        ButtonModel model = ((AbstractButton) c).getModel();
        Color background = getBackground();
        Rectangle rectangle = c.getBounds();
        Insets insets = c.getInsets();

        rectangle.x = insets.left;
        rectangle.y = insets.top;
        rectangle.width = c.getWidth() - (insets.right + rectangle.x);
        rectangle.height = c.getHeight() - (insets.bottom + rectangle.y);
        
        boolean paint = false;

        // Buttons with an application-set background (one that is not a UIResource) and disabled
        // buttons are painted entirely by the superclass, so an explicit color wins.
        if(((!(c.getBackground() instanceof UIResource)) ||
				!c.isEnabled()) ) {
			super.update(g, c);
			return;
        }
        
		// Pressed while armed beats rollover, which beats selected. For example, a selected button
		// under the mouse shows the hover color.
		if(model.isArmed() && model.isPressed()) {
			background = pressedBackground;
			paint = true;
		}
		else if(model.isRollover()) {
			background = hoverBackground;
			paint = true;
		}
		else if(model.isSelected()) {
			background = selectedBackground;
			paint = true;
		}
		
		if(paint && paintBackground) {
			
			g.setColor(background);
			
			g.fillRect(0, 0,
					c.getWidth() - 1, c.getHeight() - 1);
			
			if(paintBorder) {
				g.setColor(borderColor);
				g.drawRect(0, 0,
						c.getWidth() - 1, c.getHeight() - 1);
			}

			// paint draws the text and icon over the custom background; super.update is skipped on
			// this path so the background is not redrawn.
			paint(g, c);
		}
		else
			super.update(g, c);
    }
    
    /**
     * i picks the state: 1 is pressed, 2 is hover and 3 is selected. Any other value, or a missing
     * color, paints nothing. The colors are used raw, without updateUI's alpha, and the fill
     * starts at the rectangle's origin rather than at 0,0.
     */
    public static void fillButtonBackground(JComponent c, Graphics g, Rectangle rectangle, int i) {
    	boolean paintBorder = UIManager.getBoolean(uiKeys[4]);
    	Color background = null;
    	
    	if (i == 1) {
			background = UIManager.getColor(uiKeys[5]);
		} else if (i == 2) {
			background = UIManager.getColor(uiKeys[1]);
		}
	    else if (i == 3) {
				background = UIManager.getColor(uiKeys[3]);
	    }
		if (background == null)
			return;
		g.setColor(background);

		g.fillRect(rectangle.x, rectangle.y,
				rectangle.width - 1, rectangle.height - 1);
		
		if(!paintBorder)
			return;
		
		g.setColor(UIManager.getColor(uiKeys[0]));
		g.drawRect(rectangle.x, rectangle.y,
				rectangle.width - 1, rectangle.height - 1);
    }
    
    public static void main(String args[]) {
    }

	/**
	 * Key indexes used by this class: 0 border color, 1 hover, 2 default background, 3 selected, 4
	 * paint-border flag, 5 pressed, 6 alpha. The array is filled once, by the static block below,
	 * at class load.
	 */
	private final static String[] uiKeys;

	// Decodes the UIManager key table at class load
	static {
		// Each chunk is XOR-unmasked with the seed combined with a mask that cycles over seven
		// positions. The char after a chunk gives the next chunk's length, and a second section
		// with its own seed is read after the first.
		String[] keys = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u0014';
		int offset = -1;
		int seed = 37;
		boolean lastPart = false;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 24;
						break;
					case 1:
						mask = 153;
						break;
					case 2:
						mask = 195;
						break;
					case 3:
						mask = 101;
						break;
					case 4:
						mask = 97;
						break;
					case 5:
						mask = 56;
						break;
					default:
						mask = 103;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (seed ^ mask));
			}
			keys[count++] = new String(chars).intern();
			if ((offset += chunkLength) < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = ""
					.length();
			chunkLength = '\u001a';
			offset = -1;
			seed = 29;
			lastPart = true;
		}
		uiKeys = keys;
	}

}
