package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageToolsPanel$14 implements ActionListener {

	final ImageToolsPanel imageToolsPanel;

	ImageToolsPanel$14(ImageToolsPanel panel)
	{

		super();
		imageToolsPanel = panel;
	}

	public void actionPerformed(ActionEvent event)
	{

		imageToolsPanel.viewAnnotationsActionPerformed(event);
	}
}
