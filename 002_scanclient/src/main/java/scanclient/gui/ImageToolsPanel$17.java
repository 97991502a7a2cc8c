package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageToolsPanel$17 implements ActionListener {

	final ImageToolsPanel imageToolsPanel;

	ImageToolsPanel$17(ImageToolsPanel panel)
	{

		super();
		imageToolsPanel = panel;
	}

	public void actionPerformed(ActionEvent event)
	{

		imageToolsPanel.cmdAdjustActionPerformed(event);
	}
}
