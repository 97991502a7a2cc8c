/*
 * On Windows only, installs a combo UI whose popup widens to the combo's preferred width when that
 * exceeds the box's own width. Other platforms keep the default UI.
 */
package daltetec.gui.components;

import com.sun.java.swing.plaf.windows.WindowsComboBoxUI;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

import scanclient.util.OsUtils;

/**
 * Combo box whose popup on Windows is at least as wide as its widest item.
 */
public class ITComboBox extends JComboBox {

    public ITComboBox() {
        super();
        if (OsUtils.isPlatform(OsUtils.OperatingSystemType.WINDOWS)) {
            setUI(new ITComboUI());
        }
    }

    public ITComboBox(Object[] items) {
        super(items);
        if (OsUtils.isPlatform(OsUtils.OperatingSystemType.WINDOWS)) {
            setUI(new ITComboUI());
        }
    }

    public ITComboBox(ComboBoxModel aModel) {
        super(aModel);
        if (OsUtils.isPlatform(OsUtils.OperatingSystemType.WINDOWS)) {
            setUI(new ITComboUI());
        }
    }


    public static final class ITComboUI extends WindowsComboBoxUI {

        @Override
        protected ComboPopup createPopup() {
            BasicComboPopup popup = new BasicComboPopup(comboBox) {
                /** Keep the popup wide enough to hold maximum item width */
                @Override
                protected Rectangle computePopupBounds(int px, int py, int pw, int ph) {
                    Dimension dpw = ITComboUI.this.getPreferredSize(comboBox);
                    int x = px;
                    if (comboBox.getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT
                            && dpw.width > pw) {
                        // In right-to-left mode, the wider popup is shifted left by the extra
                        // width so its right edge stays aligned. With a preferred width of 200 and
                        // a box 150 wide, x is -50 and the popup spans 200.
                        x = -(dpw.width - pw);
                    }
                    return super.computePopupBounds(x, py, Math.max(dpw.width, pw), ph);
                }
            };
            // Marks the combo box as the popup's accessible parent.
            popup.getAccessibleContext().setAccessibleParent(comboBox);
            return popup;
        }
    }
}
