/*
 * Paints popup menu separators with the same single-line drawing as toolbar separators. The line
 * color is read from the UIManager key ITSeparator.color when the delegate is created.
 */
package daltetec.gui.theme;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPopupMenuSeparatorUI;

/**
 * UI Delegate for IT popup menu separator
 * 
 */
public class ITPopupMenuSeparatorUI extends BasicPopupMenuSeparatorUI {


	Color color;

    public ITPopupMenuSeparatorUI () {
    	updateUI();
    }

    public void updateUI() {
    	color = UIManager.getColor("ITSeparator.color");
    }

    public static ComponentUI createUI(JComponent c) {
        return new ITPopupMenuSeparatorUI();
    }

    public void paint(Graphics g, JComponent c) {
    	ITToolBarSeparatorUI.paintSeparator(g, c, color);
    }

    public Dimension getPreferredSize(JComponent c) {
        // One pixel tall, matching the single line that paintSeparator draws at y = 0 for a
        // horizontal separator.
        return new Dimension(0, 1);
    }
}
