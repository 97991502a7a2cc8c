/*
 * Document pane whose built-in texts are read from the "Jide.DocumentPane" translation section.
 */
package daltetec.gui.utils;

import com.jidesoft.document.DocumentPane;

import daltetec.gui.GuiConfig;

public class LocalizedDocumentPane extends DocumentPane {

    @Override
    protected String getResourceString(String key) {
        return GuiConfig.getTransMsg(key, "Jide.DocumentPane");
    }
}
