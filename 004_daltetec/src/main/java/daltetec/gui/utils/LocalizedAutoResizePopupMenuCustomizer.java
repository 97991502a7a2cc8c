/*
 * Column auto-resize popup customizer whose menu texts come from the "Jide.Grid" translation
 * section.
 */
package daltetec.gui.utils;

import com.jidesoft.grid.AutoResizePopupMenuCustomizer;

import daltetec.gui.GuiConfig;

public class LocalizedAutoResizePopupMenuCustomizer extends AutoResizePopupMenuCustomizer {

	@Override
	public String getResourceString(String key) {
		return GuiConfig.getTransMsg(key, "Jide.Grid");
	}
}
