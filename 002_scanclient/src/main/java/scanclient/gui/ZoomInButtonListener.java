/*
 * Forwards each action event, unchanged, to the ImageToolsPanel given at construction by calling
 * its cmdZoomInActionPerformed; it keeps no state of its own.
 */
package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZoomInButtonListener implements ActionListener {

	final ImageToolsPanel imageToolsPanel;

	ZoomInButtonListener(ImageToolsPanel panel)
	{

		super();
		imageToolsPanel = panel;
	}

	public void actionPerformed(ActionEvent event)
	{

		imageToolsPanel.cmdZoomInActionPerformed(event);
	}
}
