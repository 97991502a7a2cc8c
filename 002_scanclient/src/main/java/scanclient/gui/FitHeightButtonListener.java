/*
 * Forwards the fit-height button's action event unchanged to the image tools panel's
 * cmdFitHeightActionPerformed.
 */
package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FitHeightButtonListener implements ActionListener {

	final ImageToolsPanel imageToolsPanel;

	FitHeightButtonListener(ImageToolsPanel panel)
	{
		super();
		imageToolsPanel = panel;
	}

	public void actionPerformed(ActionEvent event)
	{
		imageToolsPanel.cmdFitHeightActionPerformed(event);
	}
}
