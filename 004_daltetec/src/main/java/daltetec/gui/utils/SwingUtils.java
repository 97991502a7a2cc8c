package daltetec.gui.utils;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TableUtils;
import com.jidesoft.popup.JidePopup;

import daltetec.util.Errors;

/**
 * Swing helpers shared by the desktop screens: sizes scaled to the screen's resolution, popup
 * placement, table tool tips and the common set-up of tables, lists and trees.
 */
public class SwingUtils {

    /** The resolution the sizes in the code are given for. */
    private static final int BASE_DPI = 96;
    private static final int DEFAULT_FONT_SIZE = 12;

    /** The screen's resolution relative to 96 dpi (1 where there is no screen). */
    public static float getScreenResolutionFactor() {
        if (GraphicsEnvironment.isHeadless()) {
            return 1f;
        }
        return Math.max(1f, Toolkit.getDefaultToolkit().getScreenResolution() / (float) BASE_DPI);
    }

    /** A size in pixels at 96 dpi, scaled for this screen. */
    public static int adjustForScreenResolution(int size) {
        return Math.round(size * getScreenResolutionFactor());
    }

    public static int getDefaultFontSizeForScreenResolution() {
        return getDefaultFontSizeForScreenResolution(DEFAULT_FONT_SIZE);
    }

    public static int getDefaultFontSizeForScreenResolution(int size) {
        return adjustForScreenResolution(size);
    }

    /** Row height for a component's font: the font's height and a fifth more. */
    private static int rowHeight(JComponent c) {
        return Math.round(c.getFontMetrics(c.getFont()).getHeight() * 1.2f);
    }

    public static void prepareJTable(JTable table) {
        table.setRowHeight(Math.max(table.getRowHeight(), rowHeight(table)));
        table.setFillsViewportHeight(true);
    }

    public static void prepareJList(JList list) {
        list.setFixedCellHeight(Math.max(list.getFixedCellHeight(), rowHeight(list)));
    }

    public static void prepareJTree(JTree tree) {
        tree.setRowHeight(Math.max(tree.getRowHeight(), rowHeight(tree)));
        tree.setShowsRootHandles(true);
    }

    /** Fits each column's width to its content. */
    public static void packJTable(JTable table) {
        TableUtils.autoResizeAllColumns(table);
    }

    /**
     * The tool tip of the cell under the mouse: the text the innermost table model gives where it
     * is a TableModelTooltipTextGetter, else the cell's text where the column is too narrow for
     * it; null (no tip) for blank text.
     */
    public static String getTableCellToolTip(JTable table, MouseEvent e) {
        int row = table.rowAtPoint(e.getPoint());
        int column = table.columnAtPoint(e.getPoint());
        if (row < 0 || column < 0) {
            return null;
        }
        String text;
        TableModel actual = TableModelWrapperUtils.getActualTableModel(table.getModel());
        if (actual instanceof TableModelTooltipTextGetter) {
            int actualRow = TableModelWrapperUtils.getActualRowAt(table.getModel(), table.convertRowIndexToModel(row));
            int actualColumn = TableModelWrapperUtils.getActualColumnAt(table.getModel(), table.convertColumnIndexToModel(column));
            if (actualRow < 0 || actualColumn < 0) {
                return null;
            }
            text = ((TableModelTooltipTextGetter) actual).getToolTipTextAt(actualRow, actualColumn);
        }
        else {
            Component c = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
            if (c.getPreferredSize().width <= table.getCellRect(row, column, false).width) {
                return null;
            }
            Object value = table.getValueAt(row, column);
            text = value == null ? null : value.toString();
        }
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        return text.trim();
    }

    /** Places a cell's tool tip over the cell itself. */
    public static Point getTableCellToolTipLocation(JTable table, MouseEvent e) {
        int row = table.rowAtPoint(e.getPoint());
        int column = table.columnAtPoint(e.getPoint());
        if (row < 0 || column < 0) {
            return null;
        }
        Rectangle r = table.getCellRect(row, column, false);
        return new Point(r.x, r.y);
    }

    /** Shows a popup menu at x, y of the component, in the component's orientation. */
    public static void showPopup(JPopupMenu menu, Component invoker, int x, int y) {
        menu.applyComponentOrientation(invoker.getComponentOrientation());
        menu.show(invoker, x, y);
    }

    /** Shows a popup menu under a button, aligned with its leading edge. */
    public static void showPopupForButton(JPopupMenu menu, Component button) {
        ComponentOrientation o = button.getComponentOrientation();
        menu.applyComponentOrientation(o);
        int x = o.isLeftToRight() ? 0 : button.getWidth() - menu.getPreferredSize().width;
        menu.show(button, x, button.getHeight());
    }

    /** Shows a JIDE popup under a button, aligned with its leading edge. */
    public static void showPopupForButton(JidePopup popup, Component button) {
        ComponentOrientation o = button.getComponentOrientation();
        Point p = new Point(o.isLeftToRight() ? 0 : button.getWidth() - popup.getPreferredSize().width, button.getHeight());
        SwingUtilities.convertPointToScreen(p, button);
        popup.showPopup(p.x, p.y, button);
    }

    /** Whether the menu has a visible item that is not a separator. */
    public static boolean hasVisibleItems(JPopupMenu menu) {
        for (Component c : menu.getComponents()) {
            if (c.isVisible() && !(c instanceof JSeparator)) {
                return true;
            }
        }
        return false;
    }

    /** The menu's elements and, depth first, those of its submenus. */
    public static List<MenuElement> getAllMenuElements(MenuElement menu) {
        List<MenuElement> all = new ArrayList<>();
        for (MenuElement e : menu.getSubElements()) {
            all.add(e);
            all.addAll(getAllMenuElements(e));
        }
        return all;
    }

    /** Expands to the tree's lead selection and scrolls it into view. */
    public static void makeLeadSelectionPathVisible(JTree tree) {
        TreePath path = tree.getLeadSelectionPath();
        if (path != null) {
            tree.makeVisible(path);
            tree.scrollPathToVisible(path);
        }
    }

    /** Runs the code on the event dispatch thread and waits for it. */
    public static void runOnEdtAndWait(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        }
        else {
            Errors.rethrow().run(() -> SwingUtilities.invokeAndWait(r));
        }
    }

    /** Runs the code on the event dispatch thread, waits for it and returns its result. */
    public static <T> T runOnEdtAndWait(Callable<T> c) {
        List<T> result = new ArrayList<>(1);
        runOnEdtAndWait(() -> result.add(Errors.rethrow().get(c::call)));
        return result.get(0);
    }
}
