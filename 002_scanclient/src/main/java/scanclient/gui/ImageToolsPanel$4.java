package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageToolsPanel$4 implements ActionListener {

	final ImageToolsPanel imageToolsPanel;

	ImageToolsPanel$4(ImageToolsPanel panel)
	{
		super();
		imageToolsPanel = panel;
	}

	public void actionPerformed(ActionEvent event)
	{
		imageToolsPanel.cmdMDVActionPerformed(event);
	}
}
