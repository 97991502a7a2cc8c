package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageToolsPanel$13 implements ActionListener {

	final ImageToolsPanel imageToolsPanel;

	ImageToolsPanel$13(ImageToolsPanel panel)
	{

		super();
		imageToolsPanel = panel;
	}

	public void actionPerformed(ActionEvent event)
	{

		imageToolsPanel.cmdZoomInActionPerformed(event);
	}
}
