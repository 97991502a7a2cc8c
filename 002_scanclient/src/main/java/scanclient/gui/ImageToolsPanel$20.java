package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageToolsPanel$20 implements ActionListener
{

	final ImageToolsPanel imageToolsPanel;

	ImageToolsPanel$20(ImageToolsPanel panel)
	{

		super();
		imageToolsPanel = panel;
	}

	public void actionPerformed(ActionEvent event)
	{

		imageToolsPanel.cmdEDocViewActionPerformed(event);
	}
}
