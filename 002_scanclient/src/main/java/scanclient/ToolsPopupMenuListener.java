/*
 * Popup menu listener that passes each about-to-show event to the view's
 * toolsPopupMenuWillBecomeVisible; its hide and cancel callbacks do nothing.
 */
package scanclient;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class ToolsPopupMenuListener implements PopupMenuListener
{
    final ScanClientView view;
    
    ToolsPopupMenuListener(final ScanClientView view) {
        this.view = view;
    }
    
    @Override
    public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
        this.view.toolsPopupMenuWillBecomeVisible(e);
    }
    
    @Override
    public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
    }
    
    @Override
    public void popupMenuCanceled(final PopupMenuEvent e) {
    }
}
