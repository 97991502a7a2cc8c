package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageToolsPanel$8 implements ActionListener {

	final ImageToolsPanel imageToolsPanel;

	ImageToolsPanel$8(ImageToolsPanel panel)
	{
		super();
		imageToolsPanel = panel;
	}

	public void actionPerformed(ActionEvent event)
	{
		imageToolsPanel.cmdZoom100ActionPerformed(event);
	}
}
