/*
 * Renders GroupedListItem values through one private label. Headers are bold, never highlighted
 * and not indented. Other items are indented by a blank icon and highlighted when selected. Any
 * other value is handed to the default renderer.
 */
package scanclient.gui.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.border.Border;

public class GroupedListCellRenderer extends DefaultListCellRenderer {
    
     protected Border NORMAL = BorderFactory.createEmptyBorder(1, 3, 1, 3);
     protected Border INDENTED = BorderFactory.createEmptyBorder(1, 11, 1, 3);
     /**
      * Reused for every GroupedListItem cell, so each call resets its font, icon, colors and text.
      */
     protected JLabel realRenderer;
     // blank icon that indents the non-header items
     private Icon EMPTY = new Icon() {
        public int getIconHeight() { return 1; }
        public int getIconWidth() { return 11; }
        public void paintIcon(Component c, Graphics g, int x, int y) {}
     };
     
     
    public GroupedListCellRenderer() {
        super();
        
        realRenderer = new JLabel();
        realRenderer.setBorder(NORMAL);        
        // With a one-pixel gap, the 11 pixel blank icon shifts item text 12 pixels right of header
        // text.
        realRenderer.setIconTextGap(1);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {               
        if (value instanceof GroupedListItem) {
            GroupedListItem item = (GroupedListItem) value;
            realRenderer.setFont(item.isHeader() ? list.getFont().deriveFont(Font.BOLD) :list.getFont());
            Color fg, bg;
            if (item.isHeader()) {
                fg = list.getForeground();
                bg = list.getBackground();
                realRenderer.setIcon(null);
            } else {
                fg = isSelected ? list.getSelectionForeground() : list.getForeground();
                bg = isSelected ? list.getSelectionBackground() : list.getBackground();                                
                realRenderer.setIcon(EMPTY);
            }                                                
            // Index -1 is what a combo box passes for its closed display; that text is drawn
            // transparent, in the plain foreground and without the indent.
            if (index < 0) {
                realRenderer.setOpaque(false);
                realRenderer.setForeground(list.getForeground());
                realRenderer.setIcon(null);
            } else {
                realRenderer.setOpaque(true);
                realRenderer.setForeground(fg);
                realRenderer.setBackground(bg);
            }                                                                        
            realRenderer.setText(item.toString());
            // Orientation is applied only when it differs, so the label follows the list.
            if (realRenderer.getComponentOrientation() != list.getComponentOrientation()) {
                realRenderer.applyComponentOrientation(list.getComponentOrientation());
            }
            return realRenderer;
        } else {
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    }
        
}
