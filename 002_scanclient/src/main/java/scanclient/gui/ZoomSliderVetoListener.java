/*
 * Forwards each vetoable property change to the ImageToolsPanel's sliderZoomVetoableChange. A
 * PropertyVetoException thrown there passes straight back to the caller, which rejects the change.
 */
package scanclient.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

class ZoomSliderVetoListener implements VetoableChangeListener
{

	final ImageToolsPanel imageToolsPanel;

	ZoomSliderVetoListener(ImageToolsPanel panel)
	{

		super();
		imageToolsPanel = panel;
	}

	public void vetoableChange(PropertyChangeEvent event) throws PropertyVetoException
	{
		imageToolsPanel.sliderZoomVetoableChange(event);
	}
}
