package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageToolsPanel$16 implements ActionListener {

	final ImageToolsPanel imageToolsPanel;

	ImageToolsPanel$16(ImageToolsPanel panel)
	{

		super();
		imageToolsPanel = panel;
	}

	public void actionPerformed(ActionEvent event)
	{

		imageToolsPanel.cmdExtractActionPerformed(event);
	}
}
