/*
 * Stand-in for the commercial JIDE Action Framework class of this name, written on plain Swing: the
 * button at the end of a CommandBar whose menu offers the bar's buttons that don't fit, on one
 * panel (the menu's first component).
 */
package com.jidesoft.action;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import com.jidesoft.swing.JideMenu;

public class Chevron extends JideMenu {

    private final CommandBar _commandBar;

    public Chevron(CommandBar commandBar) {
        super("\u00BB");
        _commandBar = commandBar;
        setPopupMenuCustomizer(this::fillPopup);
    }

    private void fillPopup(JPopupMenu popup) {
        popup.removeAll();
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 1, 1));
        for (Component c : _commandBar.getHiddenComponents()) {
            if (c instanceof AbstractButton) {
                final AbstractButton original = (AbstractButton) c;
                JButton copy = new JButton(original.getIcon());
                copy.setText(original.getIcon() == null ? original.getText() : null);
                copy.setToolTipText(original.getToolTipText());
                copy.setEnabled(original.isEnabled());
                copy.setFocusable(false);
                copy.addActionListener(e -> {
                    popup.setVisible(false);
                    original.doClick();
                });
                panel.add(copy);
            }
        }
        popup.add(panel);
    }
}
