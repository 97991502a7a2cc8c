/*
 * Each constructor builds the inherited panel, walks its component tree to swap the font name
 * combo for a ListExComboBox sharing the same model, and only then calls installListeners. Cells
 * are drawn by the old combo's renderer, wrapped so they take the list's orientation.
 */
package scanclient.gui.utils;

import com.jidesoft.combobox.FontChooserPanel;
import com.jidesoft.combobox.ListExComboBox;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Font chooser panel whose font name combo box is replaced by a
 * <code>ListExComboBox</code> that follows the panel's component orientation.
 */
public class ITFontChooserPanel extends FontChooserPanel {
    
    /**
     * Delegates to the wrapped renderer and applies the list's component orientation to each
     * component it returns.
     */
    private static class FixedOrientationRenderer implements ListCellRenderer {
        
        private ListCellRenderer realRenderer;
        
        public FixedOrientationRenderer(ListCellRenderer renderer) {
            realRenderer = renderer;
        }
        
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Component c = realRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            c.applyComponentOrientation(list.getComponentOrientation());
            return c;            
        }
        
    }
    
    /**
     * Creates the panel.
     */
    public ITFontChooserPanel() {
        super();
        findAndSwitchCombo(this);
        // Runs after the swap, when _fontNameComboBox already holds the replacement.
        installListeners();
    }

    /**
     * Creates the panel with the given OK and cancel actions.
     */
    public ITFontChooserPanel(Action okAction, Action cancelAction) {
        super(okAction, cancelAction);
        findAndSwitchCombo(this);
        installListeners();
    }

    // replaces the first combo box found in the component tree; returns true if one was replaced
    private final boolean findAndSwitchCombo(Container parent) {
        // Searches depth-first in child order; a JComboBox is tested before the Container case, so
        // it is replaced rather than searched. Only the first combo found is replaced, at the same
        // index; if none is found the panel stays unchanged.
        for (int i = 0; i < parent.getComponentCount(); i++) {
            if (parent.getComponent(i) instanceof JComboBox) {
                JComboBox cb = (JComboBox) parent.getComponent(i);
                ListExComboBox ex = new ListExComboBox();
                ex.setRenderer( new FixedOrientationRenderer(cb.getRenderer()) );
                ex.setModel(getFontNameComboBoxModel());
                // Uses the panel's orientation as it stands during construction.
                ex.applyComponentOrientation( getComponentOrientation() );
                
                _fontNameComboBox = ex;
                parent.remove(i);
                parent.add(_fontNameComboBox, i);
                return true;
            } else if (parent.getComponent(i) instanceof Container) {                
                if (findAndSwitchCombo( ((Container) parent.getComponent(i)) ))  {
                    return true;
                }
            }
        }
        return false;
    }
    
}
