/*
 * Passes the action event straight to the tools panel's viewAnnotationsActionPerformed, which
 * holds all the handling.
 */
package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewAnnotationsButtonListener implements ActionListener {

	final ImageToolsPanel imageToolsPanel;

	ViewAnnotationsButtonListener(ImageToolsPanel panel)
	{

		super();
		imageToolsPanel = panel;
	}

	public void actionPerformed(ActionEvent event)
	{

		imageToolsPanel.viewAnnotationsActionPerformed(event);
	}
}
