/*
 * Group table popup customizer whose menu texts come from the "Jide.Grid" section.
 */
package daltetec.gui.utils;

import com.jidesoft.grid.GroupTablePopupMenuCustomizer;

import daltetec.gui.GuiConfig;

public class LocalizedGroupTablePopupMenuCustomizer extends GroupTablePopupMenuCustomizer {

	@Override
	public String getResourceString(String key) {
		return GuiConfig.getTransMsg(key, "Jide.Grid");
	}
}
