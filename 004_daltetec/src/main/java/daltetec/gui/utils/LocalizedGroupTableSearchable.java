/*
 * Search support for group tables whose prompts and messages come from the "Jide.Searchable"
 * section, the same section the other searchables use.
 */
package daltetec.gui.utils;

import com.jidesoft.grid.GroupTableSearchable;

import javax.swing.JTable;

import daltetec.gui.GuiConfig;

public class LocalizedGroupTableSearchable extends GroupTableSearchable {

    public LocalizedGroupTableSearchable(JTable table) {
        super(table);
    }

    @Override
    protected String getResourceString(String key) {
        return GuiConfig.getTransMsg(key, "Jide.Searchable");
    }
}
