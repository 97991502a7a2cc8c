/*
 * Stand-in for the commercial JIDE Combobox class of this name, written on plain Swing: a combo box
 * that chooses a Color in a ColorChooserPanel and shows it as a swatch.
 */
package com.jidesoft.combobox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

public class ColorExComboBox extends ExComboBox {

    private boolean _allowDefaultColor;

    public ColorExComboBox() {
        super();
        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof Color) {
                    final Color color = (Color) value;
                    label.setText(String.format("#%06X", color.getRGB() & 0xFFFFFF));
                    label.setIcon(new Icon() {
                        @Override
                        public void paintIcon(Component c, Graphics g, int x, int y) {
                            g.setColor(color);
                            g.fillRect(x, y, getIconWidth(), getIconHeight());
                            g.setColor(Color.GRAY);
                            g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
                        }

                        @Override
                        public int getIconWidth() {
                            return 24;
                        }

                        @Override
                        public int getIconHeight() {
                            return 12;
                        }
                    });
                }
                else {
                    label.setText(value == null ? " " : value.toString());
                }
                return label;
            }
        });
    }

    @Override
    protected boolean isValueComboBox() {
        return true;
    }

    @Override
    public PopupPanel createPopupComponent() {
        return new ColorChooserPanel(new Color[]{Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE,
                Color.YELLOW, Color.ORANGE, Color.CYAN, Color.MAGENTA, Color.GRAY}, null, 2, 5, true, _allowDefaultColor, getLocale());
    }

    public Color getSelectedColor() {
        return (Color) getSelectedItem();
    }

    public void setSelectedColor(Color color) {
        setSelectedItem(color);
    }

    public boolean isAllowDefaultColor() {
        return _allowDefaultColor;
    }

    public void setAllowDefaultColor(boolean allowDefaultColor) {
        _allowDefaultColor = allowDefaultColor;
    }
}
