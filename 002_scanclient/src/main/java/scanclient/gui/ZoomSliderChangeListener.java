/*
 * Forwards each change event, unchanged, to the ImageToolsPanel given at construction by calling
 * its sliderZoomStateChanged; it keeps no state of its own.
 */
package scanclient.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ZoomSliderChangeListener implements ChangeListener {
	final ImageToolsPanel imageToolsPanel;

	ZoomSliderChangeListener(ImageToolsPanel panel)
	{

		super();
		imageToolsPanel = panel;
	}

	public void stateChanged(ChangeEvent event)
	{

		imageToolsPanel.sliderZoomStateChanged(event);
	}
}
