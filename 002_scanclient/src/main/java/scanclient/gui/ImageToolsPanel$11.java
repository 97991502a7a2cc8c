package scanclient.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ImageToolsPanel$11 implements ChangeListener {
	final ImageToolsPanel imageToolsPanel;

	ImageToolsPanel$11(ImageToolsPanel panel)
	{

		super();
		imageToolsPanel = panel;
	}

	public void stateChanged(ChangeEvent event)
	{

		imageToolsPanel.sliderZoomStateChanged(event);
	}
}
