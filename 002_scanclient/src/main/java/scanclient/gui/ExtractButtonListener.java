/*
 * Forwards the extract button's action event unchanged to the image tools panel, whose
 * cmdExtractActionPerformed does the work.
 */
package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExtractButtonListener implements ActionListener {

	final ImageToolsPanel imageToolsPanel;

	ExtractButtonListener(ImageToolsPanel panel)
	{

		super();
		imageToolsPanel = panel;
	}

	public void actionPerformed(ActionEvent event)
	{

		imageToolsPanel.cmdExtractActionPerformed(event);
	}
}
