package scanserver.importd.gui;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.jdesktop.application.Application;

import daltetec.gui.GuiConfig;

/**
 * The import daemon's settings GUI: edits the configurations in the conf folder of the daemon's
 * home folder. It is started in that folder, where the login dialog reads and writes
 * importd.properties.
 */
public class GuiMain extends Application {

    public static void main(String[] args) {
        Application.launch(GuiMain.class, args);
    }

    @Override
    protected void startup() {
        GuiConfig.setColorProvider(() -> UIManager.getColor("Panel.background"));
        ImportConfigViewer viewer = new ImportConfigViewer(new File("."));
        viewer.pack();
        viewer.setLocationRelativeTo(null);
        viewer.setVisible(true);
    }

    /**
     * Makes toolbar buttons flat. With setupShortcuts, the n-th button is pressed by the function
     * key Fn; with showFnKeys the key is shown after the button's text, at the given relative size.
     */
    public static void setupToolbarButtons(List<Component> components, boolean setupShortcuts, float fnKeySize, boolean showFnKeys) {
        int n = 0;
        for (Component c : components) {
            if (!(c instanceof AbstractButton))
                continue;
            final AbstractButton b = (AbstractButton) c;
            b.setContentAreaFilled(false);
            b.setFocusPainted(false);
            if (!setupShortcuts || n >= 12)
                continue;
            String key = "F" + (++n);
            b.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1 + n - 1, 0), key);
            b.getActionMap().put(key, new AbstractAction() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    b.doClick();
                }
            });
            if (showFnKeys)
                b.setText(String.format("<html>%s <span style='font-size:%d%%'>%s</span></html>",
                    b.getText() == null ? "" : b.getText(), Math.round(fnKeySize * 100), key));
        }
    }
}
