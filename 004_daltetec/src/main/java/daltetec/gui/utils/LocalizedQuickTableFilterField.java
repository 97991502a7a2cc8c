/*
 * Quick filter field for tables whose texts come from "Jide.QuickFilterField" and whose context
 * menu follows the field's orientation.
 */
package daltetec.gui.utils;

import com.jidesoft.grid.QuickTableFilterField;
import com.jidesoft.swing.JidePopupMenu;

import daltetec.gui.GuiConfig;

public class LocalizedQuickTableFilterField extends QuickTableFilterField {

    @Override
    public String getResourceString(String key) {
        return GuiConfig.getTransMsg(key, "Jide.QuickFilterField");
    }

    @Override
    protected JidePopupMenu createContextMenu() {
        JidePopupMenu menu = super.createContextMenu();
        // Orientation is applied after the base menu is built, so all of its items are mirrored in
        // right-to-left layouts.
        menu.applyComponentOrientation(this.getComponentOrientation());
        return menu;
    }
}
