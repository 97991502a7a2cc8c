/*
 * Table selection popup customizer whose menu texts come from the "Jide.Grid" section.
 */
package daltetec.gui.utils;

import com.jidesoft.grid.SelectTablePopupMenuCustomizer;

import daltetec.gui.GuiConfig;

public class LocalizedSelectTablePopupMenuCustomizer extends SelectTablePopupMenuCustomizer {

	@Override
	public String getResourceString(String key) {
		return GuiConfig.getTransMsg(key, "Jide.Grid");
	}
}
