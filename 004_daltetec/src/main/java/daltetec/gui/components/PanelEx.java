/*
 * BasePanel subclass that translates its components through GuiConfig and then applies the current
 * language orientation.
 */
package daltetec.gui.components;

import java.awt.LayoutManager;

import org.jdesktop.application.Application;

import daltetec.gui.GuiConfig;

public class PanelEx extends BasePanel {

    /**
     * Creates a new PanelEx
     */
    public PanelEx() {
        super();
    }
    
    public PanelEx(LayoutManager lm) {
        super(lm);
    }

    public void translate() {
        GuiConfig.translate(this, getTransSectionName(),
                Application.getInstance().getContext().getActionMap(getClass(), this));
        applyComponentOrientation(GuiConfig.getCurrentLangOrientation());
    }

    public final String getTransMsg(String name, Object... args) {
        return GuiConfig.getTransMsg(name, getTransSectionName(), args);
    }

    public String[] getTransArr(String name, int size) {
        return GuiConfig.getTransArr(name, getTransSectionName(), size);
    }

    protected String getTransSectionName() {
        String s = this.getClass().getSimpleName();
        // Anonymous subclasses have an empty simple name, so the component's name is used as the
        // section instead.
        if (s.isEmpty()) {
            s = getName();
        }
        return s;
    }
}
