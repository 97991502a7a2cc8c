/*
 * Script-facing entry point into the GUI: it forwards context actions to the shared
 * ContextActionManager and reports the current GUI locale.
 */
package com.miriria.cs.gui;

import com.miriria.tc.model.object.ActionType;
import com.miriria.tc.model.object.CallContext;
import com.miriria.tc.model.object.INode;

import java.util.List;
import java.util.Map;

import scanclient.gui.actions.ContextActionManager;

import daltetec.gui.GuiConfig;

public class Application {

    public void performContextAction(ActionType action, Map<String, Object> properties, INode node, List<INode> selectedNodes) {
        ContextActionManager.getInstance().performAction(action, properties, node, selectedNodes, this, CallContext.ScriptAction);
    }

    public String getCurrentLanguageTag() {
        // Produces a BCP 47 tag such as en-US from the configured GUI locale.
        return GuiConfig.getCurrentLangLocale().toLanguageTag();
    }
}
