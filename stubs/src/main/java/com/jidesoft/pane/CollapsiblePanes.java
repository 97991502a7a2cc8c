/*
 * Stand-in for the commercial JIDE Components class of this name, written on plain Swing: stacks
 * CollapsiblePanes top to bottom with a gap; addExpansion lets the space below take what is left.
 */
package com.jidesoft.pane;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class CollapsiblePanes extends JPanel {

    private int _gap;

    public CollapsiblePanes() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

    public int getGap() {
        return _gap;
    }

    public void setGap(int gap) {
        _gap = gap;
    }

    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        if (comp instanceof CollapsiblePane && _gap > 0 && getComponentCount() > 0) {
            super.addImpl(Box.createVerticalStrut(_gap), null, index);
            index = index < 0 ? -1 : index + 1;
        }
        if (comp instanceof JPanel) {
            ((JPanel) comp).setAlignmentX(LEFT_ALIGNMENT);
        }
        super.addImpl(comp, constraints, index);
    }

    /** Adds the glue that takes the height the panes leave. */
    public void addExpansion() {
        super.addImpl(Box.createVerticalGlue(), null, -1);
    }
}
