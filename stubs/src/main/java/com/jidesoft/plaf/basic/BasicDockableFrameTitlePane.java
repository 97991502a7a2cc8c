/*
 * Stand-in for the commercial JIDE Docking class of this name, written on plain Swing: the title bar
 * of a DockableFrame, its title and buttons for its floating, auto-hide and close actions (made by
 * createTitleBarButton).
 */
package com.jidesoft.plaf.basic;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.jidesoft.docking.DockableFrame;

public class BasicDockableFrameTitlePane extends JPanel {

    /** A title-bar button that takes no focus. */
    public static class NoFocusButton extends JButton {
        public NoFocusButton() {
            setFocusable(false);
            setRequestFocusEnabled(false);
            setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
        }
    }

    protected final DockableFrame _frame;
    private final JLabel _titleLabel = new JLabel();

    public BasicDockableFrameTitlePane(DockableFrame frame) {
        super(new BorderLayout());
        _frame = frame;
        setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 2));
        _titleLabel.setText(frame.getTitle());
        _titleLabel.setIcon(frame.getFrameIcon());
        frame.addPropertyChangeListener("title", e -> _titleLabel.setText(frame.getTitle()));
        add(_titleLabel, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING, 1, 0));
        buttons.setOpaque(false);
        buttons.add(button(frame.getFloatingAction(), "\u2750"));
        buttons.add(button(frame.getAutohideAction(), "\u2013"));
        buttons.add(button(frame.getCloseAction(), "\u00D7"));
        add(buttons, BorderLayout.LINE_END);
    }

    private AbstractButton button(Action action, String mark) {
        AbstractButton b = createTitleBarButton();
        b.addActionListener(action);
        b.setText(mark);
        action.addPropertyChangeListener(e -> b.setToolTipText((String) action.getValue(Action.SHORT_DESCRIPTION)));
        return b;
    }

    protected AbstractButton createTitleBarButton() {
        return new NoFocusButton();
    }

    public DockableFrame getFrame() {
        return _frame;
    }
}
