/*
 * Forwards the action event unchanged to the tools panel's cmdMDVActionPerformed, which holds all
 * the handling.
 */
package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MultiDocViewButtonListener implements ActionListener {

	final ImageToolsPanel imageToolsPanel;

	MultiDocViewButtonListener(ImageToolsPanel panel)
	{
		super();
		imageToolsPanel = panel;
	}

	public void actionPerformed(ActionEvent event)
	{
		imageToolsPanel.cmdMDVActionPerformed(event);
	}
}
