package scanclient.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ImageToolsPanel$10 extends MouseAdapter {
	final ImageToolsPanel imageToolsPanel;

	ImageToolsPanel$10(ImageToolsPanel panel)
	{
		super();
		imageToolsPanel = panel;
	}

	public void mouseReleased(MouseEvent event)
	{
		imageToolsPanel.sliderZoomMouseReleased(event);
	}
}
