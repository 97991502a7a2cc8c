/*
 * Callback receiving the mouse event at which a popup should appear.
 */
package daltetec.gui.components;

import java.awt.event.MouseEvent;

public interface GroupTablePanelPopupCallback {
    
    void doPopup(MouseEvent e);
}
