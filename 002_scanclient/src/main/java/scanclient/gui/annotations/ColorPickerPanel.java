package scanclient.gui.annotations;

import com.jidesoft.swing.JideMenu;
import com.jidesoft.swing.JideSplitButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/** 
 * a complete color picker panel ready to be added
 * directly to a toolbar or menu. It displays a small
 * button which once pressed displays a menu with different
 * color palettes.
 * Furthermore, it provides access for custom colours both by
 * a field where up to 11 values can be stored
 * and by a button which opens a color selection dialog.
 */
@SuppressWarnings("serial")
public class ColorPickerPanel extends JPanel {

	/**
	 * currently selected color
	 */
	private Color selectedColor;
	
	/**
	 * text used by the no color button
	 */
	private String noColorOption;
	
	/**
	 * caption to be shown on the button 
	 */
	private String buttonCaption;
	
	/**
	 * icon to be shown on the button
	 */
	private Icon buttonIcon;
	
	/**
	 * rectangle to use as a color indicator during the paint process of the button
	 */
	private Rectangle colorIndicatorRectangle;
	
	/**
	 * array that holds colors defined by the user
	 */
	private Color [] customColors;

	
	/********************************************
	 * UI components
	 ********************************************/
	/**
	 * standard color picker with a set of predefined palettes 
	 */
	private ColorPicker standardColorPicker;
	
	/**
	 * button which is showing the popup menu
	 */
	private JideSplitButton colorPickerButton;
		
	/**
	 * action opening the custom color dialog
	 */
	private Action moreColorsAction;
	
	/**
	 * button bound to the custom color action
	 */
	private JButton moreColors;
	
	/**
	 * color picker containing custom colors  
	 */
	private ColorPicker customColorPicker;
	
	/**
	 * list of color selection listeners 
	 */
	private ArrayList<ColorSelectionListener> listeners;
	
	/**
	 * text shown while choosing colors
	 */
	private static final String chooserTitle = decodeChooserTitle();	
	
	/**
	 * icon resource name (index 0) and text (index 1) of the more colors action
	 */
	private static final String[] actionTexts;
	
	
	/**
	 * create a color panel with an optional no color ('transparent') menu.
	 * Setting the noColorOption to null will avoid the no color menu.
	 */
	public ColorPickerPanel() {
		this(null);
	}

	/**
	 * create a color panel with an optional no color ('transparent') menu.
	 * Setting the noColorOption to null will avoid the no color menu.
	 * 
	 * @param noColorOption label of the color option
	 */
	public ColorPickerPanel(String noColorOption) {
		this.noColorOption = noColorOption;
		
		createGUI();
	}
	
	/**
	 * propagates the set call to all components being part of the color panel 
	 * 
	 * @param c
	 */
	public void setForeground(Color c) {
		super.setForeground(c);
		if (standardColorPicker != null)
			standardColorPicker.setForeground(c);
		getCustomColorPicker().setForeground(c);
	}
	
	/**
	 * set the caption of the button
	 * 
	 * @param caption
	 */
	public void setButtonCaption(String caption) {
		getColorPickerButton().setText(caption);		
	}
	
	/**
	 * set the icon and a color indicator rectangle overlaid over the icon.
	 * 
	 * @param icon icon displayed on the button
	 * @param colorIndicator position and size of the color indicator rectangle relative to the icon
	 */
	public void setButtonIndicator(Icon icon, Rectangle colorIndicator) {
		
		getColorPickerButton().setIcon(new ColorIndicatorIcon(icon, colorIndicator));
	}
	
	/**
	 * @return currently selected color or <code>null</code> if nothing is selected
	 */
	public Color getSelectedColor() {
		return selectedColor;
	}
	
	/**
	 * select a color from the list of custom colors directly
	 * 
	 * @param customColorNumber index of selected color from the custom color list
	 */
	public void setSelectedFromCustom(int customColorNumber) {
		
		getStandardColorPicker().clearSelection();
		getCustomColorPicker().setSelectedIndex(customColorNumber);
		selectedColor = getCustomColorPicker().getSelectedColor();
	}
	
	/**
	 * select a color from the palette based color list directly
	 * 
	 * @param paletteColorNumber index of selected color from the palette related color list
	 */
	public void setSelectedFromPalette(int paletteColorNumber) {
		
		getStandardColorPicker().setSelectedIndex(paletteColorNumber);
		getCustomColorPicker().clearSelection();
		selectedColor = getStandardColorPicker().getSelectedColor();
	}

	/**
	 * get currently selected color index
	 * 
	 * @return index of selected color from either custom color list or palette based color list
	 */
	public int getSelection() {

		int i =  getStandardColorPicker().getSelectedIndex();
		if (i!=-1 && (i != Integer.MAX_VALUE))
			return i;
		else		
			return getStandardColorPicker().getBaseColorCount() * 
			(getStandardColorPicker().getConfiguredNumberOfVariants()+1) + 
			getCustomColorPicker().getSelectedIndex();		
	}
	
	/**
	 * select a given color by color index (applies to pallette and custom selection
	 * 
	 * @param i index of color to be selected
	 */
	public void setSelection(int i) {
		
		if (i >= getStandardColorPicker().getBaseColorCount() * 
				(getStandardColorPicker().getConfiguredNumberOfVariants()+1))
			setSelectedFromCustom(i - getStandardColorPicker().getBaseColorCount() * 
					(getStandardColorPicker().getConfiguredNumberOfVariants()+1)); 
		else
			setSelectedFromPalette(i);
	}
		
	/**
	 * let user define a color via a standard dialog and 
	 * notify color selection listeners accordingly.
	 * Will trigger {@link ColorSelectionListener#selectedColorChanged(Color)}
	 */
	private void defineCustomColors() {

		Color newColor = JColorChooser.showDialog(this, ColorPickerPanel.chooserTitle, getSelectedColor());
		if (newColor == null)
			return;

		for (int i=customColors.length-1; i>=1; i--) {
			customColors[i] = customColors[i-1];
		}
		customColors[0] = newColor;
		
		getCustomColorPicker().setBaseColors(customColors);
				
		setSelectedFromCustom(0);
		
		// trigger fire for actual selected color
		fireSelectionChanged(selectedColor);
	}
		
	/**
	 * get the user defined colors
	 * @return list of user defined colors, empty if there are none
	 */
	public ArrayList<Color> getCustomColors() {
		ArrayList<Color> color = new ArrayList<Color>();
		for (Color c : customColors)
			if (c != null)
				color.add(c);
		
		return color;
	}
		
	/**
	 * set custom colors to be shown in menu
	 * 
	 * @param colors list of colors which should be available under user defined colors
	 */
	public void setCustomColors(ArrayList<Color> colors) {
		
		this.customColors = new Color[11];
		colors.toArray(customColors);
		
		getCustomColorPicker().setBaseColors(customColors);
	}

	/**
	 * build the panel layout
	 */
	private void createGUI() {
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		getStandardColorPicker().setAlignmentX(Component.LEFT_ALIGNMENT);
		add(getStandardColorPicker());
		
		int buttonWidth = getStandardColorPicker().getPreferredSize().width;
		int buttonHeight = getMoreColors().getIcon().getIconHeight();
		Dimension moreColorsDim = new Dimension(buttonWidth, buttonHeight);

		getMoreColors().setPreferredSize(moreColorsDim);
		getMoreColors().setMaximumSize(moreColorsDim);
		getMoreColors().setMinimumSize(moreColorsDim);
		
		getMoreColors().setAlignmentX(Component.LEFT_ALIGNMENT);			
		add(getMoreColors());

		getCustomColorPicker().setAlignmentX(Component.LEFT_ALIGNMENT);
		add(getCustomColorPicker());	
	}	
	
	/**
	 * returns created components once or creates them if null.
	 * 
	 * @return reference to the color panel
	 */
	private ColorPicker getStandardColorPicker() {
		if (standardColorPicker != null)
			return standardColorPicker;
		
		standardColorPicker = new ColorPicker(noColorOption);
		standardColorPicker.addColorSelectionListener( new ColorSelectionListener() {

			@Override
			public void colorSelectionCancelled() {
				fireColorSelectionCancelled();
			}

			@Override
			public void hoverColorChanged(Color c) {
				fireHoverChanged(c);
			}

			@Override
			public void selectedColorChanged(Color c) {
				selectedColor = c;
				customColorPicker.clearSelection();
				fireSelectionChanged(selectedColor);
			}
		});
		
		return standardColorPicker;
	}
		
	/**
	 * returns created components once or creates them if null.
	 * The button allows to display the color panel as a drop down
	 * menu.
	 * 
	 * @return reference to the button on which the drop down menu is attached
	 */
	private JideSplitButton getColorPickerButton() {
		if (colorPickerButton != null)
			return colorPickerButton;
		
		colorPickerButton = new JideSplitButton();		
		colorPickerButton.setPopupMenuCustomizer(new JideMenu.PopupMenuCustomizer() {
			public void customize(JPopupMenu popup) {
				popup.setPopupSize(getStandardColorPicker().getPreferredSize().width, 
									getStandardColorPicker().getPreferredSize().height +
									getCustomColorPicker().getPreferredSize().height);
				popup.removeAll();
				popup.add(getStandardColorPicker());
				popup.add(new JMenuItem(new MoreColorsAction()));
				popup.add(getCustomColorPicker());				
			}
	    });

		return colorPickerButton;
	}	
	
	/**
	 * returns created components once or creates them if null.
	 * The action allows to display a colour selection dialog  
	 * 
	 * @return reference to the action
	 */
	public Action getMoreColorsAction() {
		if (moreColorsAction == null)
			moreColorsAction = new MoreColorsAction();
		
		return moreColorsAction;
	}

	/**
	 * returns created components once or creates them if null.
	 * The button allows to display a colour selection dialog
	 * by attaching the custom color action to it. 
	 * 
	 * @return reference to the button
	 */
	private JButton getMoreColors() {
		if (moreColors != null)
			return moreColors;
		
		moreColors = new JButton(getMoreColorsAction());
		moreColors.setHorizontalAlignment(SwingConstants.LEADING);
		moreColors.setOpaque(false);
		
		return moreColors;
	}

	/**
	 * returns created components once or creates them if null.
	 * The color panel allows to display user defined colors
	 * 
	 * @return reference to the custom color panel
	 */
	private ColorPicker getCustomColorPicker() {
		if (customColorPicker != null)
			return customColorPicker;

		if (customColors == null)
			customColors = new Color[11];		
			
		customColorPicker = new ColorPicker(0, customColors, null);
		customColorPicker.addColorSelectionListener( new ColorSelectionListener() {
			
			@Override
			public void colorSelectionCancelled() {
				fireColorSelectionCancelled();			
			}

			@Override
			public void hoverColorChanged(Color c) {
				fireHoverChanged(c);
			}

			@Override
			public void selectedColorChanged(Color c) {
				selectedColor = c;
				standardColorPicker.clearSelection();
				fireSelectionChanged(selectedColor);
			}
		});

		return customColorPicker;	
	}
	
	/**
	 * add a listener to be notified upon color selection
	 * @param listener
	 */
	public void addColorSelectionListener(ColorSelectionListener listener) {
		if (listeners == null)
			listeners = new ArrayList<ColorSelectionListener>();
		listeners.add(listener);
	}
	
	/**
	 * removes a color selection listener
	 * @param listener the listener to remove
	 * @return true if listener existed, false if listener did not exist
	 */
	public boolean removeColorSelectionListener(ColorSelectionListener listener) {
		if (listeners == null)
			return false;
	
		return listeners.remove(listener);
	}
	
	/**
	 * fire hover change event to all listeners
	 * 
	 * @param c hovered color
	 */
	private void fireHoverChanged(Color c) {
		
		if (listeners != null) {
			for (ColorSelectionListener l : listeners)
				l.hoverColorChanged(c);
		}		
	}
	
	/**
	 * fire selection changed action
	 * 
	 * @param c the newly selected color
	 * */
	private void fireSelectionChanged(Color c) {
		
		if (listeners != null) {
			for (ColorSelectionListener l : listeners)
				l.selectedColorChanged(c);
		}
	}
	
	/** 
	 * fire color selection cancelled action
	 */
	private void fireColorSelectionCancelled() {
		
		if (listeners != null) {
			for (ColorSelectionListener l : listeners)
				l.colorSelectionCancelled();
		}		
	}
	
	public class ColorIndicatorIcon implements Icon {

		private Icon encapsulated;
		private Rectangle indicator;
		
		public ColorIndicatorIcon(Icon encapsulated, Rectangle indicator) {
			
			this.encapsulated = encapsulated;
			this.indicator = indicator;			
		}
		
		@Override
		public int getIconHeight() {
			if (encapsulated != null)
				return encapsulated.getIconHeight();
			
			return indicator.height;
		}

		@Override
		public int getIconWidth() {
			if (encapsulated != null)
				return encapsulated.getIconWidth();
			
			return indicator.width;
		}

		@Override
		public void paintIcon(Component component, Graphics g, int x, int y) {
			
			if (encapsulated != null)
				encapsulated.paintIcon(component, g, x, y);

			if (indicator == null)
				return;

			if (selectedColor != null) {
				g.setColor(selectedColor);
				g.fillRect(x + indicator.x, y + indicator.y, indicator.width, indicator.height);
			} else {
				g.setColor(Color.BLACK);
				g.drawRect(x + indicator.x, y + indicator.y, indicator.width, indicator.height);
			}
		}		
	}
	
	private class MoreColorsAction extends AbstractAction {
		
		public MoreColorsAction() {
			super(ColorPickerPanel.actionTexts[1], 
					new ImageIcon(ColorPickerPanel.class.getResource(ColorPickerPanel.actionTexts[0])));			
		}

		@Override
		public void actionPerformed(ActionEvent arg0) {
			defineCustomColors();			
		}
	}
	
	/**
	 * decode the title of the color chooser dialog
	 */
	private static String decodeChooserTitle() {
		char[] chars = "".toCharArray();
		for (int y = 0; y < chars.length; y++) {
			int key = y%7 == 0 ? 218 : y%7 == 1 ? 179 : y%7 == 2 ? 192 : y%7 == 3 ? 169 : y%7 == 4 ? 123 : y%7 == 5 ? 241 : 13;
			chars[y] ^= (211 ^ key);
		}
		return new String(chars).intern();
	}
	
	/**
	 * decode the action icon name and the text to be displayed
	 */
	private static String[] decodeActionText() {
		String[] text = new String[2];
		int i = 0;
		String encoded = "";
		int length = encoded.length();
		char off = '\u0018';
		int j = -1;
		while (true) {
			j++;
			char[] chars = encoded.substring(j, j + off).toCharArray();
			for (int y = 0; y < chars.length; y++) {
				int key = y%7 == 0 ? 245 : y%7 == 1 ? 195 : y%7 == 2 ? 108 : y%7 == 3 ? 175 : y%7 == 4 ? 200 : y%7 == 5 ? 214 : 173;
				chars[y] ^= (219 ^ key);
			}
			text[i++] = new String(chars).intern();
			// each further part is prefixed by its length
			if ((j += off) < length) {
				off = encoded.charAt(j);
			} else {
				return text;
			}
		}
	}
	
	/**
	 * string constants decoded at initialization
 	 */
	static {
		actionTexts = decodeActionText();
	}	
}
