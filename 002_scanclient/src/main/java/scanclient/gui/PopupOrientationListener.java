/*
 * Just before a popup menu shows, applies the tools panel's current orientation to the menu and
 * its items, so right-to-left layout also reaches menus built earlier. The other popup events are
 * ignored.
 */
package scanclient.gui;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class PopupOrientationListener implements PopupMenuListener {

	final ImageToolsPanel imageToolsPanel;

	PopupOrientationListener(ImageToolsPanel panel)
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
