/*
 * JFrame base that sets the application icons and translates its labels through GuiConfig under a
 * section named after the subclass's simple name, then applies the language's orientation. Unless
 * disabled, it saves its window state whenever it loses activation and reloads it whenever it is
 * positioned with setLocationRelativeTo.
 */
package daltetec.gui.components;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import org.jdesktop.application.Application;

import daltetec.gui.GuiConfig;
import daltetec.gui.utils.DialogUtils;

public class FrameEx extends JFrame {

    /**
     * Governs both saving on deactivation and loading on positioning; true by default.
     */
    private boolean persistWindowState = true;

    public FrameEx() throws HeadlessException {
        super();
        initFrameEx();
    }

    public FrameEx(GraphicsConfiguration gc) {
        super(gc);
        initFrameEx();
    }

    public FrameEx(String title) throws HeadlessException {
        super(title);
        initFrameEx();
    }

    public FrameEx(String title, GraphicsConfiguration gc) {
        super(title, gc);
        initFrameEx();
    }

    protected void initFrameEx() {
        this.setIconImages(GuiConfig.getIconImages());
        // Captures the frame, since this inside the adapter refers to the adapter.
        final Window outer = this;
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowDeactivated(WindowEvent evt) {
                if (persistWindowState) {
                    GuiConfig.saveWindowState(outer);
                }
            }
        });
    }

    public void translate() {
        GuiConfig.translate(this,
                getTransSectionName(),
                Application.getInstance().getContext().getActionMap(getClass(), this));
        applyComponentOrientation(GuiConfig.getCurrentLangOrientation());
    }

    public String getTransMsg(String name, Object... args) {
        return GuiConfig.getTransMsg(name, getTransSectionName(), args);
    }

    public String[] getTransArr(String name, int size) {
        return GuiConfig.getTransArr(name, getTransSectionName(), size);
    }

    protected String getTransSectionName() {
        String s = this.getClass().getSimpleName();
        return s;
    }

    @Override
    public void setVisible(boolean b) {
        // DialogUtils replaces the content pane on every visibility change, before the frame is
        // shown or hidden.
        DialogUtils.replaceContentPaneWithHeavyweight_R2LFix(this);
        super.setVisible(b);
    }

    public void setPersistWindowState(boolean persist) {
        this.persistWindowState = persist;
    }

    @Override
    public void setLocationRelativeTo(Component c) {
        super.setLocationRelativeTo(c);
        // Loaded after centering so a saved state takes precedence over the computed position.
        if (persistWindowState) {
            GuiConfig.loadWindowState(this);
        }
    }
}
