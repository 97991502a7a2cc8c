package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageToolsPanel$5 implements ActionListener {

	final ImageToolsPanel imageToolsPanel;

	ImageToolsPanel$5(ImageToolsPanel panel)
	{
		super();
		imageToolsPanel = panel;
	}

	public void actionPerformed(ActionEvent event)
	{
		imageToolsPanel.cmdFitWidthActionPerformed(event);
	}
}
