/*
 * Holds its own copy of the entries, which setEntries replaces as a whole. Column headers are
 * looked up by key on each call, and the allocated flag decides whether the last column exists.
 */
package scanclient.gui.admin.licensing;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import daltetec.gui.GuiConfig;
import daltetec.licensing.NamedLicenseEntry;

/**
 * The named licence entries of devices: name, description, system, creation time and last user.
 * For licences in use (allocated), a further column tells when the device must renew its
 * licence: the refresh interval after the entry's creation.
 */
public class NamedLicensesTableModel extends AbstractTableModel {

    private static final String[] COLUMNS = {"colName", "colDescription", "colSystemId", "colCreated", "colLastUser", "colRenewal"};

    private final boolean allocated;
    private final int refreshMinutes;
    private List<NamedLicenseEntry> entries = new ArrayList<>();

    public NamedLicensesTableModel(boolean allocated, int refreshMinutes) {
        this.allocated = allocated;
        this.refreshMinutes = refreshMinutes;
    }

    public void setEntries(List<NamedLicenseEntry> entries) {
        // The list is copied so that later changes to the caller's list cannot alter the rows
        // without an event; null gives an empty table.
        this.entries = entries != null ? new ArrayList<>(entries) : new ArrayList<NamedLicenseEntry>();
        fireTableDataChanged();
    }

    public NamedLicenseEntry getEntryAt(int row) {
        return entries.get(row);
    }

    @Override
    public int getRowCount() {
        return entries.size();
    }

    @Override
    public int getColumnCount() {
        // Without allocated, the last key, colRenewal, is left out: 5 columns instead of 6.
        return allocated ? COLUMNS.length : COLUMNS.length - 1;
    }

    @Override
    public String getColumnName(int column) {
        return GuiConfig.getTransMsg(COLUMNS[column], "NamedLicensesTableModel");
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Columns 3 and 5 hold dates and all others strings; column 4, the last user, lies inside
        // the range but is excluded.
        return column >= 3 && column != 4 ? Date.class : String.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        NamedLicenseEntry e = entries.get(row);
        switch (column) {
            case 0:
                return e.getName();
            case 1:
                return e.getDescription();
            case 2:
                return e.getSystemId();
            case 3:
                return new Date(e.getCreatedAt());
            case 4:
                // With no last user the cell gets null, which the table shows as empty.
                return e.getLastUser() != null ? e.getLastUser().userName : null;
            default:
                // Renewal time is the creation time plus refreshMinutes × 60 000 ms; for example,
                // 15 minutes adds 900 000 ms. The long literal makes the product a long, so it
                // cannot overflow an int.
                return new Date(e.getCreatedAt() + refreshMinutes * 60000L);
        }
    }
}
