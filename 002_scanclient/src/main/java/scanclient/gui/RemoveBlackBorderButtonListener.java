/*
 * On click, shows the tools panel's remove-black-border popup menu for that button through
 * SwingUtils.
 */
package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;

import daltetec.gui.utils.SwingUtils;

class RemoveBlackBorderButtonListener implements ActionListener {

	final ImageToolsPanel imageToolsPanel;

	RemoveBlackBorderButtonListener(ImageToolsPanel panel)
	{

		super();
		imageToolsPanel = panel;
	}

	public void actionPerformed(ActionEvent event)
	{
		JPopupMenu menu = imageToolsPanel.getRemoveBlackBorderPopup();
		// The orientation is copied on every click, so the menu follows any change to the panel's
		// orientation since it was built.
		menu.applyComponentOrientation(imageToolsPanel.getComponentOrientation());
		SwingUtils.showPopupForButton(menu, imageToolsPanel.cmdRemoveBlackBorder);
	}
}
