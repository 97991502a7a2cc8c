/*
 * Stand-in for the commercial JIDE Action Framework class of this name, written on plain Swing: a
 * tool bar that lays its components out in a row and, where they don't all fit, leaves out those
 * at the end and offers them on its Chevron.
 */
package com.jidesoft.action;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JToolBar;

public class CommandBar extends JToolBar {

    private final Chevron _chevron;
    private final List<Component> _hidden = new ArrayList<>();

    public CommandBar() {
        this(null);
    }

    public CommandBar(String name) {
        super(name);
        // RowLayout always lays components out in one horizontal row and ignores the orientation,
        // whereas a vertical JToolBar stacks its components.
        setLayout(new RowLayout());
        _chevron = new Chevron(this);
        super.addImpl(_chevron, null, -1);
    }

    public Chevron getChevron() {
        return _chevron;
    }

    /** The components left out of the row for want of room. */
    public List<Component> getHiddenComponents() {
        return new ArrayList<>(_hidden);
    }

    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        // new components go before the chevron, which stays last
        int last = getComponentCount() - 1;
        super.addImpl(comp, constraints, (index < 0 || index > last) ? Math.max(last, 0) : index);
    }

    private final class RowLayout implements LayoutManager {

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            Insets in = parent.getInsets();
            int w = 0;
            int h = 0;
            for (Component c : parent.getComponents()) {
                if (c.isVisible() && c != _chevron) {
                    w += c.getPreferredSize().width;
                    h = Math.max(h, c.getPreferredSize().height);
                }
            }
            return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            Insets in = parent.getInsets();
            Dimension c = _chevron.getPreferredSize();
            return new Dimension(c.width + in.left + in.right, c.height + in.top + in.bottom);
        }

        @Override
        public void layoutContainer(Container parent) {
            Insets in = parent.getInsets();
            int height = parent.getHeight() - in.top - in.bottom;
            int right = parent.getWidth() - in.right;
            boolean fits = preferredLayoutSize(parent).width <= parent.getWidth();
            int limit = fits ? right : right - _chevron.getPreferredSize().width;
            int x = in.left;
            _hidden.clear();
            for (Component c : parent.getComponents()) {
                if (c == _chevron || !c.isVisible()) {
                    continue;
                }
                Dimension d = c.getPreferredSize();
                if (!_hidden.isEmpty() || x + d.width > limit) {
                    _hidden.add(c);
                    c.setBounds(0, 0, 0, 0);
                    continue;
                }
                c.setBounds(x, in.top + (height - d.height) / 2, d.width, d.height);
                x += d.width;
            }
            Dimension cd = _chevron.getPreferredSize();
            _chevron.setBounds(right - cd.width, in.top + (height - cd.height) / 2, _hidden.isEmpty() ? 0 : cd.width, cd.height);
        }
    }
}
