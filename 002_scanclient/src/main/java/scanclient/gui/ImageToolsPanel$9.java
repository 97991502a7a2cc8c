package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageToolsPanel$9 implements ActionListener {

	final ImageToolsPanel imageToolsPanel;

	ImageToolsPanel$9(ImageToolsPanel panel)
	{
		super();
		imageToolsPanel = panel;
	}

	public void actionPerformed(ActionEvent event)
	{
		imageToolsPanel.cmdZoomOutActionPerformed(event);
	}
}
