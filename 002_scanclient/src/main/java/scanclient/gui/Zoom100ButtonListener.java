/*
 * Forwards each action event, unchanged, to the ImageToolsPanel given at construction by calling
 * its cmdZoom100ActionPerformed; it keeps no state of its own.
 */
package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Zoom100ButtonListener implements ActionListener {

	final ImageToolsPanel imageToolsPanel;

	Zoom100ButtonListener(ImageToolsPanel panel)
	{
		super();
		imageToolsPanel = panel;
	}

	public void actionPerformed(ActionEvent event)
	{
		imageToolsPanel.cmdZoom100ActionPerformed(event);
	}
}
