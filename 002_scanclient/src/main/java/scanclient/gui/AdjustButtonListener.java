/*
 * Forwards each action event it receives to the adjust handler of the ImageToolsPanel it was
 * given, so that panel holds the logic.
 */
package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AdjustButtonListener implements ActionListener {

	final ImageToolsPanel imageToolsPanel;

	AdjustButtonListener(ImageToolsPanel panel)
	{

		super();
		imageToolsPanel = panel;
	}

	public void actionPerformed(ActionEvent event)
	{

		imageToolsPanel.cmdAdjustActionPerformed(event);
	}
}
