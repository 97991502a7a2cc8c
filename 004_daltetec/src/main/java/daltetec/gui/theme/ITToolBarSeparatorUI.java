/*
 * Paints toolbar separators as a single line in the color read from UIManager key
 * ITSeparator.color. The static paintSeparator is also used by the popup menu separator delegate,
 * so both kinds of separator draw alike.
 */
package daltetec.gui.theme;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolBarSeparatorUI;

public class ITToolBarSeparatorUI extends BasicToolBarSeparatorUI {

	Color color;

    public static ComponentUI createUI (JComponent c) {
    	 return new ITToolBarSeparatorUI();
    }

    public ITToolBarSeparatorUI() {
    	updateUI();
    }
  
    public void paint (Graphics g, JComponent c) {
    	paintSeparator(g, c, color);
    }

    public void updateUI() {
    	color = UIManager.getColor("ITSeparator.color");
    }
    
    /**
     * The component must be a JSeparator or the cast fails. The line leaves one pixel free at each
     * end: a horizontal separator 20 pixels wide draws from x 1 to x 18 along its top row.
     */
    public static void paintSeparator(Graphics g, JComponent c, Color color ) {
        Dimension s = c.getSize();

        if (((JSeparator)c).getOrientation() == JSeparator.VERTICAL) {
            g.setColor(color);
            g.drawLine(0, 1, 0, s.height - 2);
        } else {
            g.setColor(color);
            g.drawLine(1, 0, s.width - 2, 0);
        }
    }
}
