/*
 * Search bar whose labels and tooltips come from the "Jide.Searchable" section;
 * installSearchableBar creates it.
 */
package daltetec.gui.utils;

import com.jidesoft.swing.Searchable;
import com.jidesoft.swing.SearchableBar;

import daltetec.gui.GuiConfig;

public class LocalizedSearchableBar extends SearchableBar {

	public LocalizedSearchableBar(Searchable searchable) {
		super(searchable);
	}

	@Override
	protected String getResourceString(String key) {
        return GuiConfig.getTransMsg(key, "Jide.Searchable");
	}

}
