/*
 * Font chooser panel with texts from the "Jide.FontChooserPanel" section; the second constructor
 * passes the OK and cancel actions on to the base panel.
 */
package daltetec.gui.utils;

import com.jidesoft.combobox.FontChooserPanel;

import javax.swing.Action;

import daltetec.gui.GuiConfig;

public class LocalizedFontChooserPanel extends FontChooserPanel {

    public LocalizedFontChooserPanel() {
    }

    public LocalizedFontChooserPanel(Action okAction, Action cancelAction) {
        super(okAction, cancelAction);
    }

    @Override
    protected String getResourceString(String key) {
        return GuiConfig.getTransMsg(key, "Jide.FontChooserPanel");
    }
}
