/*
 * Stand-in for the commercial JIDE Components class of this name, written on plain Swing: a titled
 * pane whose content shows or hides on a click on its title bar.
 */
package com.jidesoft.pane;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;

/**
 * A titled panel whose title button toggles setCollapsed, which hides or shows the content and
 * then revalidates. Listeners are told with one shared event: the collapsing or expanding calls
 * come before the change, and the collapsed or expanded calls come after it. Nothing is sent when
 * the state is already the one asked for. While expanded with a content height of 0 or more, the
 * preferred height is the title button's height plus that height.
 */
public class CollapsiblePane extends JPanel {

    private final JButton _titleButton;
    private JComponent _contentPane = new JPanel();
    private boolean _collapsed;
    private int _contentPaneHeight = -1;

    public CollapsiblePane() {
        this(null, null);
    }

    public CollapsiblePane(String title) {
        this(title, null);
    }

    public CollapsiblePane(String title, Icon icon) {
        super(new BorderLayout());
        _titleButton = new JButton(title, icon);
        _titleButton.setHorizontalAlignment(SwingConstants.LEADING);
        _titleButton.setFocusable(false);
        _titleButton.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("Separator.foreground")),
                BorderFactory.createEmptyBorder(4, 6, 4, 6)));
        _titleButton.setContentAreaFilled(false);
        _titleButton.addActionListener(e -> setCollapsed(!_collapsed));
        add(_titleButton, BorderLayout.PAGE_START);
        add(_contentPane, BorderLayout.CENTER);
    }

    public String getTitle() {
        return _titleButton.getText();
    }

    public void setTitle(String title) {
        _titleButton.setText(title);
    }

    public JComponent getContentPane() {
        return _contentPane;
    }

    public void setContentPane(JComponent contentPane) {
        remove(_contentPane);
        _contentPane = contentPane;
        add(contentPane, BorderLayout.CENTER);
        contentPane.setVisible(!_collapsed);
        revalidate();
    }

    /** The content's height; -1 for its preferred height. */
    public void setContentPaneHeight(int height) {
        _contentPaneHeight = height;
        revalidate();
    }

    public int getContentPaneHeight() {
        return _contentPaneHeight;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        if (!_collapsed && _contentPaneHeight >= 0) {
            d.height = _titleButton.getPreferredSize().height + _contentPaneHeight;
        }
        return d;
    }

    public boolean isCollapsed() {
        return _collapsed;
    }

    public boolean isExpanded() {
        return !_collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        if (collapsed == _collapsed) {
            return;
        }
        CollapsiblePaneEvent event = new CollapsiblePaneEvent(this);
        for (CollapsiblePaneListener l : getListeners(CollapsiblePaneListener.class)) {
            if (collapsed) {
                l.paneCollapsing(event);
            }
            else {
                l.paneExpanding(event);
            }
        }
        _collapsed = collapsed;
        _contentPane.setVisible(!collapsed);
        revalidate();
        repaint();
        for (CollapsiblePaneListener l : getListeners(CollapsiblePaneListener.class)) {
            if (collapsed) {
                l.paneCollapsed(event);
            }
            else {
                l.paneExpanded(event);
            }
        }
    }

    /** Collapses (true) or expands (false) the pane. */
    public void collapse(boolean collapse) {
        setCollapsed(collapse);
    }

    public void setExpanded(boolean expanded) {
        setCollapsed(!expanded);
    }

    public void addCollapsiblePaneListener(CollapsiblePaneListener l) {
        listenerList.add(CollapsiblePaneListener.class, l);
    }

    public void removeCollapsiblePaneListener(CollapsiblePaneListener l) {
        listenerList.remove(CollapsiblePaneListener.class, l);
    }
}
