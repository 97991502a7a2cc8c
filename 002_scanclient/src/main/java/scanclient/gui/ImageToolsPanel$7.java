package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageToolsPanel$7 implements ActionListener {

	final ImageToolsPanel imageToolsPanel;

	ImageToolsPanel$7(ImageToolsPanel panel)
	{
		super();
		imageToolsPanel = panel;
	}

	public void actionPerformed(ActionEvent event)
	{
		imageToolsPanel.cmdFitPageActionPerformed(event);
	}
}
