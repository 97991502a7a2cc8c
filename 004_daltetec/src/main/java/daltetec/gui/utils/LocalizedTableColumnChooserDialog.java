/*
 * Column chooser dialog that reads its texts from the "Jide.TableColumnChooserDialog" section. Its
 * two constructors accept a Dialog or a Frame owner, matching the two cases
 * LocalizedTableColumnChooserPopupMenuCustomizer handles.
 */
package daltetec.gui.utils;

import com.jidesoft.grid.TableColumnChooserDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;

import javax.swing.JTable;

import daltetec.gui.GuiConfig;

public class LocalizedTableColumnChooserDialog extends TableColumnChooserDialog {

    public LocalizedTableColumnChooserDialog(Dialog owner, String title, JTable table)
            throws HeadlessException {
        super(owner, title, table);
    }

    public LocalizedTableColumnChooserDialog(Frame owner, String title, JTable table)
            throws HeadlessException {
        super(owner, title, table);
    }

    @Override
    protected String getResourceString(String key) {
        return GuiConfig.getTransMsg(key, "Jide.TableColumnChooserDialog");
    }
}
