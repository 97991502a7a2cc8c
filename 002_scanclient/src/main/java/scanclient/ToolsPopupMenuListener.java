package scanclient;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class ToolsPopupMenuListener implements PopupMenuListener
{
    final ScanClientView this$0;
    
    ToolsPopupMenuListener(final ScanClientView this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
        this.this$0.toolsPopupMenuWillBecomeVisible(e);
    }
    
    @Override
    public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
    }
    
    @Override
    public void popupMenuCanceled(final PopupMenuEvent e) {
    }
}
