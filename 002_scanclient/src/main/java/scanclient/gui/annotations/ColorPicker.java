/*
 * Draws a grid of colour swatches and tracks which swatch is hovered and which is selected,
 * telling registered listeners about hover changes and clicks. getColor maps an index to a colour.
 * indexAt maps a point to an index through the same cell geometry that paintComponent and
 * getPreferredSize use, so changes to CELL, GAP or NO_COLOR_HEIGHT must keep all three in step.
 * Only mouse clicks notify selection listeners; programmatic selection repaints silently.
 */
package scanclient.gui.annotations;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * A grid of colour swatches: one column for each base colour, its first row the base colours and
 * each further row a lighter variant of them. An optional row at the bottom offers "no colour".
 * Indexes run along the rows; the "no colour" choice has the index Integer.MAX_VALUE and no
 * selection the index -1.
 */
public class ColorPicker extends JComponent {
    static final int CELL = 14;
    static final int GAP = 3;
    static final int NO_COLOR_HEIGHT = 20;
    private static final Color[] STANDARD_COLORS = { Color.BLACK, Color.WHITE, new Color(0xC00000), Color.RED,
            new Color(0xFFC000), Color.YELLOW, new Color(0x00B050), new Color(0x00B0F0), new Color(0x0070C0),
            new Color(0x7030A0) };
    private static final int STANDARD_VARIANTS = 4;

    private final int numberOfVariants;
    private final String noColorOption;
    private Color[] baseColors;
    private int selectedIndex = -1;
    private int hoverIndex = -1;
    private final ArrayList<ColorSelectionListener> listeners = new ArrayList<ColorSelectionListener>();

    /** The standard palette, without a "no colour" choice. */
    public ColorPicker() {
        this(null);
    }

    /** The standard palette; a non-null label adds the "no colour" choice. */
    public ColorPicker(String noColorOption) {
        // The standard colours are cloned so each picker owns its own array.
        this(STANDARD_VARIANTS, STANDARD_COLORS.clone(), noColorOption);
    }

    public ColorPicker(int numberOfVariants, Color[] baseColors, String noColorOption) {
        this.numberOfVariants = numberOfVariants;
        this.baseColors = baseColors;
        this.noColorOption = noColorOption;
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                int i = indexAt(e.getX(), e.getY());
                if (i != hoverIndex) {
                    hoverIndex = i;
                    repaint();
                    // Moving off the swatches clears the hover highlight without notifying
                    // listeners.
                    if (i != -1) {
                        // Listeners are iterated over a copy, so a listener may add or remove
                        // listeners while being notified.
                        for (ColorSelectionListener l : new ArrayList<ColorSelectionListener>(listeners)) {
                            l.hoverColorChanged(getColor(i));
                        }
                    }
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                hoverIndex = -1;
                repaint();
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                int i = indexAt(e.getX(), e.getY());
                // Clicks outside any swatch leave the selection unchanged, while clicking the
                // already selected swatch notifies listeners again.
                if (i != -1) {
                    setSelectedIndex(i);
                    for (ColorSelectionListener l : new ArrayList<ColorSelectionListener>(listeners)) {
                        l.selectedColorChanged(getSelectedColor());
                    }
                }
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public int getBaseColorCount() {
        return baseColors.length;
    }

    public int getConfiguredNumberOfVariants() {
        return numberOfVariants;
    }

    /**
     * The selected index is kept, so after this call the same index names a colour of the new
     * palette.
     */
    public void setBaseColors(Color[] baseColors) {
        this.baseColors = baseColors;
        repaint();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Does not notify listeners, and the index is stored as given; getColor interprets it later.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        repaint();
    }

    public void clearSelection() {
        setSelectedIndex(-1);
    }

    /** The selected colour; null for "no colour" and for no selection. */
    public Color getSelectedColor() {
        return selectedIndex == -1 ? null : getColor(selectedIndex);
    }

    public void addColorSelectionListener(ColorSelectionListener l) {
        listeners.add(l);
    }

    public boolean removeColorSelectionListener(ColorSelectionListener l) {
        return listeners.remove(l);
    }

    /** The colour at the index: row 0 the base colours, row n the n-th lighter variant; null for none. */
    Color getColor(int index) {
        // Integer.MAX_VALUE is the "no colour" entry, and an empty palette has no colours at all.
        if (index == Integer.MAX_VALUE || baseColors.length == 0) {
            return null;
        }
        // Example with the 10 standard colours: index 23 is column 3 (red) in variant row 2.
        Color base = baseColors[index % baseColors.length];
        int variant = index / baseColors.length;
        // A null base colour leaves its whole column empty; such cells are not filled and indexAt
        // reports -1 for them.
        if (base == null || variant == 0) {
            return base;
        }
        // Variants blend toward white by variant/(numberOfVariants+1). With 4 variants, row 2 of
        // red (255,0,0) gives f = 0.4 and (255,102,102), and the last row stops at 80 % toward
        // white.
        float f = variant / (numberOfVariants + 1f);
        return new Color(Math.round(base.getRed() + (255 - base.getRed()) * f),
                Math.round(base.getGreen() + (255 - base.getGreen()) * f),
                Math.round(base.getBlue() + (255 - base.getBlue()) * f));
    }

    /** The index of the swatch at the point, -1 where there is none (or its colour is unset). */
    int indexAt(int x, int y) {
        int rows = numberOfVariants + 1;
        // The "no colour" strip lies below the swatch rows. With 5 standard rows it starts at y =
        // 3 + 5 × 17 = 88 and ends before 108; anything lower hits nothing.
        if (noColorOption != null && y >= GAP + rows * (CELL + GAP)) {
            return y < GAP + rows * (CELL + GAP) + NO_COLOR_HEIGHT ? Integer.MAX_VALUE : -1;
        }
        int col = (x - GAP) / (CELL + GAP);
        int row = (y - GAP) / (CELL + GAP);
        // The x < GAP and y < GAP tests are needed because integer division truncates toward zero,
        // so points just left of or above the grid would otherwise land in column or row 0. A
        // point in the gap after a cell counts as that cell.
        if (x < GAP || y < GAP || col >= baseColors.length || row >= rows) {
            return -1;
        }
        int index = row * baseColors.length + col;
        return getColor(index) == null ? -1 : index;
    }

    @Override
    public Dimension getPreferredSize() {
        int rows = numberOfVariants + 1;
        return new Dimension(GAP + baseColors.length * (CELL + GAP),
                GAP + rows * (CELL + GAP) + (noColorOption != null ? NO_COLOR_HEIGHT : 0));
    }

    @Override
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    @Override
    protected void paintComponent(Graphics g) {
        int rows = numberOfVariants + 1;
        // Each swatch gets a one-pixel border just outside its fill, orange when selected or
        // hovered. An empty swatch shows only its border.
        for (int i = 0; i < rows * baseColors.length; i++) {
            int x = GAP + (i % baseColors.length) * (CELL + GAP);
            int y = GAP + (i / baseColors.length) * (CELL + GAP);
            Color c = getColor(i);
            if (c != null) {
                g.setColor(c);
                g.fillRect(x, y, CELL, CELL);
            }
            g.setColor(i == selectedIndex || i == hoverIndex ? Color.ORANGE : Color.GRAY);
            g.drawRect(x - 1, y - 1, CELL + 1, CELL + 1);
        }
        if (noColorOption != null) {
            int y = GAP + rows * (CELL + GAP);
            g.setColor(selectedIndex == Integer.MAX_VALUE || hoverIndex == Integer.MAX_VALUE ? Color.ORANGE : getForeground());
            // The label's baseline sits 6 pixels above the bottom of the strip.
            g.drawString(noColorOption, GAP, y + NO_COLOR_HEIGHT - 6);
        }
    }
}
