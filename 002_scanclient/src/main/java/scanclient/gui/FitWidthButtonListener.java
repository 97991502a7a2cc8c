/*
 * Forwards the fit-width button's action event unchanged to the image tools panel's
 * cmdFitWidthActionPerformed.
 */
package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FitWidthButtonListener implements ActionListener {

	final ImageToolsPanel imageToolsPanel;

	FitWidthButtonListener(ImageToolsPanel panel)
	{
		super();
		imageToolsPanel = panel;
	}

	public void actionPerformed(ActionEvent event)
	{
		imageToolsPanel.cmdFitWidthActionPerformed(event);
	}
}
