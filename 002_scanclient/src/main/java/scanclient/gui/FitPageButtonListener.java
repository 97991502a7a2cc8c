/*
 * Forwards the fit-page button's action event unchanged to the image tools panel's
 * cmdFitPageActionPerformed.
 */
package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FitPageButtonListener implements ActionListener {

	final ImageToolsPanel imageToolsPanel;

	FitPageButtonListener(ImageToolsPanel panel)
	{
		super();
		imageToolsPanel = panel;
	}

	public void actionPerformed(ActionEvent event)
	{
		imageToolsPanel.cmdFitPageActionPerformed(event);
	}
}
