package scanclient.gui.annotations;

import java.awt.Color;

public interface ColorSelectionListener {
	
	/**
	 * called if the hover over a color has changed.
	 * @param c
	 */
	public void hoverColorChanged(Color c);
	
	/**
	 * called if a new color was selected.
	 * @param c
	 */
	public void selectedColorChanged(Color c);
	
	/**
	 * called when color selection was cancelled e.g. by closing a color selection window
	 */
	public void colorSelectionCancelled();
	
		
}
