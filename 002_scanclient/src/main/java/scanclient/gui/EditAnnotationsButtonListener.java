/*
 * Passes each action event to the annotation-editing handler of the ImageToolsPanel it was
 * constructed with, keeping all behaviour in that panel.
 */
package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditAnnotationsButtonListener implements ActionListener {

	final ImageToolsPanel imageToolsPanel;

	EditAnnotationsButtonListener(ImageToolsPanel panel)
	{

		super();
		imageToolsPanel = panel;
	}

	public void actionPerformed(ActionEvent event)
	{

		imageToolsPanel.editAnnotationsActionPerformed(event);
	}
}
