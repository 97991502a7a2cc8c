package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageToolsPanel$6 implements ActionListener {

	final ImageToolsPanel imageToolsPanel;

	ImageToolsPanel$6(ImageToolsPanel panel)
	{
		super();
		imageToolsPanel = panel;
	}

	public void actionPerformed(ActionEvent event)
	{
		imageToolsPanel.cmdFitHeightActionPerformed(event);
	}
}
