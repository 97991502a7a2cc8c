/*
 * Column chooser popup customizer that opens the localized chooser dialog and takes its own menu
 * texts from the "Jide.Grid" section.
 */
package daltetec.gui.utils;

import com.jidesoft.grid.TableColumnChooserDialog;
import com.jidesoft.grid.TableColumnChooserPopupMenuCustomizer;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JTable;

import daltetec.gui.GuiConfig;

public class LocalizedTableColumnChooserPopupMenuCustomizer extends TableColumnChooserPopupMenuCustomizer {

	@Override
	protected TableColumnChooserDialog createTableColumnChooserDialog(Window owner, String title, JTable table) {
		// The title passed in is replaced by the translation of TableColumnChooser.dialogTitle, so
		// the dialog title follows the application language.
		title = getResourceString("TableColumnChooser.dialogTitle");

		if (owner instanceof Frame) {
			return new LocalizedTableColumnChooserDialog((Frame) owner, title, table);
		}
		else if (owner instanceof Dialog) {
			return new LocalizedTableColumnChooserDialog((Dialog) owner, title, table);
		}
		else {
			// Only Frame and Dialog owners are accepted; any other window type ends here with a
			// RuntimeException.
			throw new RuntimeException("Cannot create LocalizedTableColumnChooserPopupMenuCustomizer from owner " + owner.getClass());
		}
	}


	@Override
	public String getResourceString(String key) {
		return GuiConfig.getTransMsg(key, "Jide.Grid");
	}
}
