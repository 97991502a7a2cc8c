package scanclient.gui.utils;

import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.ThemableComponent;

import daltetec.gui.GuiConfig;

/**
 * Handles the top/up/down/bottom buttons for reordering a list.
 */
public class ListReorderToolbar extends JToolBar implements ThemableComponent {

	protected JButton cmdTop, cmdUp, cmdDown, cmdBottom;
	
	private static final String[] keys;

	// Keys are decoded from two encoded blocks of chunks, each chunk followed by the length of the next one
	static {
		String[] k = new String[9];
		int i = 0;
		String s = "";
		char sk = '\u0007';
		int key = 92;
		boolean secondBlock = false;
		int offset = -1;

		while (true) {
			offset++;
			char[] d = s.substring(offset, offset + sk).toCharArray();
			int dl = d.length;

			for (int n = 0; n < dl; n++) {
				switch(n % 7) {
					case 0: d[n] = (char)(d[n] ^ (key ^ 108)); break;
					case 1: d[n] = (char)(d[n] ^ (key ^ 157)); break;
					case 2: d[n] = (char)(d[n] ^ (key ^ 32)); break;
					case 3: d[n] = (char)(d[n] ^ (key ^ 226)); break;
					case 4: d[n] = (char)(d[n] ^ (key ^ 135)); break;
					case 5: d[n] = (char)(d[n] ^ (key ^ 18)); break;
					default: d[n] = (char)(d[n] ^ (key ^ 76)); break;
    			}
			}
			k[i++] = new String(d).intern();
			if ((offset += sk) < s.length()) {
				sk = s.charAt(offset);
				continue;
			}
			if (secondBlock) {
				break;
			}
			// continue with the second block, which uses another key
			s = "";
			sk = '+';
			offset = -1;
			key = 158;
			secondBlock = true;
		}
		keys = k;
	}

	public ListReorderToolbar() {
		super(JToolBar.VERTICAL);
		setOpaque(false);
		
		cmdTop 		= createAndAddButton(keys[7], 	keys[6]);
		cmdUp 		= createAndAddButton(keys[3], 	keys[5]);
		cmdDown 	= createAndAddButton(keys[4], 	keys[0]);
		cmdBottom 	= createAndAddButton(keys[8], 	keys[1]);
	}

	/*
	 * Creates a button and adds it accordingly.
	 * 
	 * @param action the icon resource
	 * @param name
	 * @return button
	 */
	private JButton createAndAddButton(final String action, final String name) {
		JButton b = new JButton();
		b.setIcon(new ImageIcon(getClass().getResource(action)));
		b.setIconTextGap(0);
		b.setMargin(new Insets(2,2,2,2));
		b.setName(name);
		b.setOpaque(false);
		super.add(b);
		return b;
	}

	// Listener
	public void addTopActionListener(ActionListener al) {cmdTop.addActionListener(al);}
	public void removeTopActionListener(ActionListener al) {cmdTop.removeActionListener(al);}

	public void addUpActionListener(ActionListener al) {cmdUp.addActionListener(al);}
	public void removeUpActionListener(ActionListener al) {cmdUp.removeActionListener(al);}

	public void addDownActionListener(ActionListener al) {cmdDown.addActionListener(al);}
	public void removeDownActionListener(ActionListener al) {cmdDown.removeActionListener(al);}
	
	public void addBottomActionListener(ActionListener al) {cmdBottom.addActionListener(al);}
	public void removeBottomActionListener(ActionListener al) {cmdBottom.removeActionListener(al);}

	/** {@inheritDoc} */
	@Override
	public void applyTheme(GuiTheme theme) {
		theme.setupToolbarButtons(this, true, 0.6f, false);
	}

	/**
	 * Translates the toolbar
	 */
	public void translate() {
		GuiConfig.translate(this, keys[2]);
	}
	
	/** Set the buttons enabled */	
	public void setEnabledButtons(boolean cmdTopOn, boolean cmdUpOn, boolean cmdDownOn, boolean cmdBottomOn) {
		cmdTop.setEnabled(cmdTopOn);
		cmdUp.setEnabled(cmdUpOn);
		cmdDown.setEnabled(cmdDownOn);
		cmdBottom.setEnabled(cmdBottomOn);
	}
	
	/** Update the buttons according to position of a list */
	public void updateButtonStates(int index, int size) {
		cmdTop.setEnabled(index > 0);
		cmdUp.setEnabled(index > 0);
		cmdDown.setEnabled((index >= 0) && (index < size - 1));
		cmdBottom.setEnabled((index >= 0) && (index < size - 1));
	}
}
