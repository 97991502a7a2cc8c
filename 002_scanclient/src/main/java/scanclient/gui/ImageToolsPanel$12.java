package scanclient.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

class ImageToolsPanel$12 implements VetoableChangeListener
{

	final ImageToolsPanel imageToolsPanel;

	ImageToolsPanel$12(ImageToolsPanel panel)
	{

		super();
		imageToolsPanel = panel;
	}

	public void vetoableChange(PropertyChangeEvent event) throws PropertyVetoException
	{
		imageToolsPanel.sliderZoomVetoableChange(event);
	}
}
