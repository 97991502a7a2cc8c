/*
 * Stand-in for the commercial JIDE Combobox class of this name, written on plain Swing: a grid of
 * colour buttons (and a "More colors" button opening the JColorChooser) that chooses a Color.
 */
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

public class ColorChooserPanel extends PopupPanel {

    private static final Color[] BASIC_COLORS = {
            Color.BLACK, Color.DARK_GRAY, Color.GRAY, Color.LIGHT_GRAY, Color.WHITE,
            Color.RED, Color.ORANGE, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.PINK, new Color(128, 0, 0), new Color(0, 128, 0)};

    public ColorChooserPanel() {
        this(BASIC_COLORS, new String[BASIC_COLORS.length], 3, 5, true, false, Locale.getDefault());
    }

    /**
     * @param colors      the colours offered
     * @param names       their tool tips (null entries show the colour's RGB)
     * @param rows        rows of the grid
     * @param columns     columns of the grid
     * @param allowMoreColors whether a button opens the full colour chooser
     * @param allowDefaultColor whether a button chooses no colour (null)
     * @param locale      the locale of the texts
     */
    public ColorChooserPanel(Color[] colors, String[] names, int rows, int columns,
                             boolean allowMoreColors, boolean allowDefaultColor, Locale locale) {
        super(new BorderLayout());
        JPanel grid = new JPanel(new GridLayout(rows, columns, 2, 2));
        grid.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        for (int i = 0; i < colors.length; i++) {
            final Color color = colors[i];
            JButton button = new JButton();
            button.setBackground(color);
            button.setOpaque(true);
            button.setBorder(BorderFactory.createLineBorder(Color.GRAY));
            button.setPreferredSize(new Dimension(18, 18));
            button.setToolTipText(names != null && i < names.length && names[i] != null ? names[i]
                    : String.format("#%06X", color.getRGB() & 0xFFFFFF));
            button.addActionListener(e -> setSelectedObject(color));
            grid.add(button);
        }
        add(grid, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new GridLayout(0, 1));
        if (allowDefaultColor) {
            JButton none = new JButton(Resource.getString("com.jidesoft.combobox.color", "ColorChooserPanel.default", "Default"));
            none.addActionListener(e -> setSelectedObject(null));
            buttons.add(none);
        }
        if (allowMoreColors) {
            JButton more = new JButton(Resource.getString("com.jidesoft.combobox.color", "ColorChooserPanel.moreColors", "More colors..."));
            more.addActionListener(e -> {
                Color c = JColorChooser.showDialog(this, more.getText(), (Color) getSelectedObject());
                if (c != null) {
                    setSelectedObject(c);
                }
            });
            buttons.add(more);
        }
        add(buttons, BorderLayout.PAGE_END);
    }
}
