/*
 * Checks the parameter panel on a real display. init must merge the defaults into the parameter
 * list, bold must mark values that differ from their default, and the selected property must
 * follow the sorted and filtered view. Each test is skipped when the machine is headless.
 */
package daltetec.gui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import com.jidesoft.grid.SortableTableModel;

import daltetec.gui.utils.ComponentUtils;
import daltetec.gui.utils.LocalizedQuickTableFilterField;
import daltetec.util.ConfigurationProperty;

/**
 * The parameter panel: defaults missing from the list are added, values that differ from their
 * default show bold, and the selection maps through the filter and the sorting.
 */
class GenericParameterPanelTest {

    /**
     * Renders the first-column cell of a view row through the table's own renderer, as the table
     * would, and reports whether the resulting font is bold.
     */
    private static boolean bold(JTable table, int row) {
        return table.prepareRenderer(table.getCellRenderer(row, 0), row, 0).getFont().isBold();
    }

    @Test
    void defaultsAreAddedAndChangedValuesShowBold() {
        // the panel's translation reads key strokes, which needs a display
        assumeFalse(GraphicsEnvironment.isHeadless());
        // port equals its default and host differs from it; timeout has no entry here, so init has
        // to add it.
        List<ConfigurationProperty> props = new ArrayList<>(List.of(
                new ConfigurationProperty("port", "8080", null),
                new ConfigurationProperty("host", "scan01", null)));
        List<ConfigurationProperty> defaults = List.of(
                new ConfigurationProperty("port", "8080", null),
                new ConfigurationProperty("host", "localhost", null),
                new ConfigurationProperty("timeout", "30", null));
        GenericParameterPanel panel = new GenericParameterPanel();
        panel.setBoldForNonDefaultValues(true);
        panel.init(props, defaults);
        JTable table = panel.getTable();

        // The default-only timeout is appended after the two given entries, which makes three rows
        // in model order.
        assertEquals(3, panel.getParameters().size());
        assertEquals("timeout", table.getValueAt(2, 0));
        // Row 0 (port, 8080) matches its default; row 1 (host, scan01 against localhost) differs;
        // row 2 is the added default itself.
        assertFalse(bold(table, 0));
        assertTrue(bold(table, 1));
        assertFalse(bold(table, 2));

        ((SortableTableModel) table.getModel()).sortColumn(0, true, true);
        // Sorting ascending by name puts host first, so view row 0 maps back to model row 1 and
        // stays bold.
        table.getSelectionModel().setSelectionInterval(0, 0);
        assertEquals("host", panel.getSelectedProperty().getName());
        assertTrue(bold(table, 0));

        // Searching for 30 leaves only the timeout row, so selecting view row 0 must map through
        // both the filter and the sort.
        ComponentUtils.getDescendantOfClass(LocalizedQuickTableFilterField.class, panel).setSearchingText("30");
        assertEquals(1, table.getRowCount());
        table.getSelectionModel().setSelectionInterval(0, 0);
        assertEquals("timeout", panel.getSelectedProperty().getName());
    }

    @Test
    void aNewInitDropsTheOldDefaults() {
        assumeFalse(GraphicsEnvironment.isHeadless());
        GenericParameterPanel panel = new GenericParameterPanel();
        panel.init(new ArrayList<>(), List.of(new ConfigurationProperty("timeout", "30", null)));
        // The second init has only port among its defaults, so the timeout added by the first init
        // must not come back.
        panel.init(new ArrayList<>(List.of(new ConfigurationProperty("port", "8080", null))),
                List.of(new ConfigurationProperty("port", "80", null)));

        assertEquals(1, panel.getParameters().size());
        assertEquals("port", panel.getParameters().get(0).getName());
    }
}
