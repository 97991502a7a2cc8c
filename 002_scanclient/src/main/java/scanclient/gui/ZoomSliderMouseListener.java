/*
 * Passes only mouse releases on to the ImageToolsPanel's sliderZoomMouseReleased; the other
 * MouseAdapter callbacks keep their empty defaults.
 */
package scanclient.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ZoomSliderMouseListener extends MouseAdapter {
	final ImageToolsPanel imageToolsPanel;

	ZoomSliderMouseListener(ImageToolsPanel panel)
	{
		super();
		imageToolsPanel = panel;
	}

	public void mouseReleased(MouseEvent event)
	{
		imageToolsPanel.sliderZoomMouseReleased(event);
	}
}
