package daltetec.gui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;

import java.util.Arrays;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

import com.jidesoft.grid.DefaultGroupTableModel;
import com.jidesoft.grid.SortableTableModel;

import daltetec.gui.utils.ComponentUtils;
import daltetec.gui.utils.JideGridsUtils;
import daltetec.gui.utils.LocalizedQuickTableFilterField;

/**
 * The group table panel: rows filtered, sorted and grouped in the table map back to the rows of the
 * caller's model.
 */
class GroupTablePanelTest {

    private static void needsDisplay() {
        // the panel's translation reads key strokes, which needs a display
        assumeFalse(GraphicsEnvironment.isHeadless());
    }

    private static GroupTablePanel panel() {
        needsDisplay();
        DefaultTableModel model = new DefaultTableModel(new Object[][]{
                {"invoice 7", "acme"},
                {"receipt 2", "globex"},
                {"invoice 3", "globex"},
                {"letter 9", "acme"},
                {"invoice 1", "initech"}}, new Object[]{"name", "company"});
        GroupTablePanel panel = new GroupTablePanel();
        panel.setModel(model);
        return panel;
    }

    private static void select(GroupTablePanel panel, int viewRow) {
        panel.getTable().getSelectionModel().setSelectionInterval(viewRow, viewRow);
    }

    @Test
    void filteredAndSortedRowsMapToTheModelRows() {
        GroupTablePanel panel = panel();
        ComponentUtils.getDescendantOfClass(LocalizedQuickTableFilterField.class, panel).setSearchingText("INVOICE");
        assertEquals(3, panel.getDisplayRowCount());

        ((SortableTableModel) panel.getTable().getModel()).sortColumn(0, true, false);
        assertEquals("invoice 7", panel.getTable().getValueAt(0, 0));
        select(panel, 2);
        assertEquals(List.of(4), panel.getSelectedIndexes());

        panel.setSelectedIndexes(Arrays.asList(2, 1));
        // model row 1 is filtered out; row 2 ("invoice 3") is the second in the view
        assertEquals(1, panel.getTable().getSelectedRow());
        assertEquals(1, panel.getTable().getSelectedRowCount());
    }

    @Test
    void aSelectedGroupRowStandsForItsRows() {
        GroupTablePanel panel = panel();
        DefaultGroupTableModel groups = JideGridsUtils.getGroupTableModel(panel.getTable().getModel());
        groups.addGroupColumn(1);
        groups.groupAndRefresh();

        // three group rows are added and not counted
        assertEquals(8, panel.getTable().getRowCount());
        assertEquals(5, panel.getDisplayRowCount());

        // the groups come in the order of their first row: acme, globex, initech
        select(panel, 3);
        assertEquals(List.of(1, 2), panel.getSelectedIndexes());

        // descending by name sorts the rows inside each group; the group stays together
        ((SortableTableModel) panel.getTable().getModel()).sortColumn(0, true, false);
        select(panel, 4);
        assertEquals(List.of(1), panel.getSelectedIndexes());
    }

    @Test
    void groupedRowsAreCountedAsFiltered() {
        GroupTablePanel panel = panel();
        DefaultGroupTableModel groups = JideGridsUtils.getGroupTableModel(panel.getTable().getModel());
        groups.addGroupColumn(1);
        groups.groupAndRefresh();
        ComponentUtils.getDescendantOfClass(LocalizedQuickTableFilterField.class, panel).setSearchingText("INVOICE");

        assertEquals(3, panel.getDisplayRowCount());
    }
}
