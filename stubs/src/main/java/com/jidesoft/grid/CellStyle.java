/*
 * Stand-in for the commercial JIDE Grids class of this name: colours, font style and border that a
 * StyleModel gives a cell; JideTable applies them when it paints the cell.
 */
package com.jidesoft.grid;

import java.awt.Color;

import javax.swing.border.Border;

public class CellStyle {

    private Color _background;
    private Color _foreground;
    private int _fontStyle = -1;
    private Border _border;

    public CellStyle() {
    }

    public CellStyle(CellStyle style) {
        _background = style._background;
        _foreground = style._foreground;
        _fontStyle = style._fontStyle;
        _border = style._border;
    }

    public Color getBackground() {
        return _background;
    }

    public void setBackground(Color background) {
        _background = background;
    }

    public Color getForeground() {
        return _foreground;
    }

    public void setForeground(Color foreground) {
        _foreground = foreground;
    }

    /** A java.awt.Font style (Font.BOLD …), or -1 to keep the table's. */
    public int getFontStyle() {
        return _fontStyle;
    }

    public void setFontStyle(int fontStyle) {
        _fontStyle = fontStyle;
    }

    public Border getBorder() {
        return _border;
    }

    public void setBorder(Border border) {
        _border = border;
    }
}
