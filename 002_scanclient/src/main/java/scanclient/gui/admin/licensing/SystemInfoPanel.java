/*
 * Shows licence details as a two-column, read-only table of name/value rows. setLicenseInfo clears
 * the table and fills it from the licence's attributes, the session count, the named-licence count
 * and one row for each bucket. translate sets the translated column headers.
 */
package scanclient.gui.admin.licensing;

import java.awt.BorderLayout;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import daltetec.gui.components.PanelEx;
import daltetec.licensing.License;
import daltetec.licensing.volumelic.BucketInfo;

/**
 * Read-only view of the server's licence: its attributes, the sessions and named licences in use
 * and the state of the volume licences' buckets.
 */
public class SystemInfoPanel extends PanelEx {

    /**
     * Starts with no rows and two columns (name and value); turning off cell editing keeps the
     * view read-only.
     */
    private final DefaultTableModel model = new DefaultTableModel(0, 2) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

    public SystemInfoPanel() {
        setLayout(new BorderLayout());
        add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
    }

    @Override
    public void translate() {
        super.translate();
        model.setColumnIdentifiers(new Object[] {getTransMsg("colName"), getTransMsg("colValue")});
    }

    public void setLicenseInfo(License license, List<?> sessions, List<?> namedLicenses, List<?> buckets) {
        // Each call replaces all rows, so calling it again never stacks a second copy of the same
        // data.
        model.setRowCount(0);
        if (license != null) {
            for (Map.Entry<String, String> attr : license.getLicenseAttributes().entrySet()) {
                model.addRow(new Object[] {attr.getKey(), attr.getValue()});
            }
        }
        // The sessions row is always shown; a null list counts as 0 sessions.
        model.addRow(new Object[] {getTransMsg("rowSessions"), sessions != null ? sessions.size() : 0});
        // Unlike sessions, the named-licence row is left out entirely when the list is null.
        if (namedLicenses != null) {
            model.addRow(new Object[] {getTransMsg("rowNamedLicenses"), namedLicenses.size()});
        }
        if (buckets != null) {
            for (Object o : buckets) {
                // Each bucket element must be a BucketInfo, or this cast throws
                // ClassCastException.
                BucketInfo b = (BucketInfo) o;
                model.addRow(new Object[] {b.volumeLicUuid,
                        getTransMsg("rowBucket", b.status, b.consumedTokens, b.renewalDate)});
            }
        }
    }
}
