/*
 * Group table header that reads its resource strings from the "Jide.Grid" translation section
 * through GuiConfig.
 */
package daltetec.gui.utils;

import com.jidesoft.grid.GroupTableHeader;

import javax.swing.JTable;

import daltetec.gui.GuiConfig;

public class LocalizedGroupTableHeader extends GroupTableHeader {

    public LocalizedGroupTableHeader(JTable table) {
        super(table);
    }

    @Override
    public String getResourceString(String key) {
        return GuiConfig.getTransMsg(key, "Jide.Grid");
    }
}
