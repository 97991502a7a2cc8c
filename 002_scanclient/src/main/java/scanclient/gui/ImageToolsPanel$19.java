package scanclient.gui;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class ImageToolsPanel$19 implements PopupMenuListener {

	final ImageToolsPanel imageToolsPanel;

	ImageToolsPanel$19(ImageToolsPanel panel)
	{
		super();
		imageToolsPanel = panel;
	}

	public void popupMenuCanceled(PopupMenuEvent event)
	{
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent event)
	{
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent event)
	{
		((JPopupMenu) event.getSource()).applyComponentOrientation(imageToolsPanel.getComponentOrientation());
	}
}
