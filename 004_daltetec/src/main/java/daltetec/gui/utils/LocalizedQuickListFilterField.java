/*
 * Quick filter field for lists whose texts are read from the "Jide.QuickFilterField" section.
 */
package daltetec.gui.utils;

import com.jidesoft.list.QuickListFilterField;

import daltetec.gui.GuiConfig;

public class LocalizedQuickListFilterField extends QuickListFilterField {

	@Override
	public String getResourceString(String key) {
		return GuiConfig.getTransMsg(key, "Jide.QuickFilterField");
	}
}
