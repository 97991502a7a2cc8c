package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageToolsPanel$15 implements ActionListener {

	final ImageToolsPanel imageToolsPanel;

	ImageToolsPanel$15(ImageToolsPanel panel)
	{

		super();
		imageToolsPanel = panel;
	}

	public void actionPerformed(ActionEvent event)
	{

		imageToolsPanel.editAnnotationsActionPerformed(event);
	}
}
