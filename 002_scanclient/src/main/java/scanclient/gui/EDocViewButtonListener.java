/*
 * Passes each action event to the ImageToolsPanel's EDoc view handler, so the listener itself
 * holds no state or logic.
 */
package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EDocViewButtonListener implements ActionListener
{

	final ImageToolsPanel imageToolsPanel;

	EDocViewButtonListener(ImageToolsPanel panel)
	{

		super();
		imageToolsPanel = panel;
	}

	public void actionPerformed(ActionEvent event)
	{

		imageToolsPanel.cmdEDocViewActionPerformed(event);
	}
}
