/*
 * Lists the named licences held by mobile devices and lets an administrator free the selected
 * ones, free and bar them, or free all, each after a yes/no confirmation. initialize must run
 * before setLicenses, because it creates the table model. updateState then keeps the buttons and
 * the status line in step with the selection and the row count. Releasing selected licences
 * reloads the table from the server's reply, and releasing with a bar also runs the listener set
 * by setRefreshBannedLicensesListener.
 */
package scanclient.gui.admin.licensing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.miriria.scanserver.clientapi.ScanServerException_Exception;

import scanclient.AppConfig;
import scanclient.gui.utils.ErrorHandler;

import daltetec.gui.components.PanelEx;
import daltetec.licensing.NamedLicenseEntry;

/**
 * The named licences the mobile devices hold: frees the selected ones or all, optionally barring
 * their devices, after which the list of barred devices is reloaded through the listener.
 */
public class MobileLicensesPanel extends PanelEx {

    private final JTable table = new JTable();
    private final JLabel lblStatus = new JLabel(" ");
    private final JButton cmdRelease = new JButton();
    private final JButton cmdReleaseAndBan = new JButton();
    private final JButton cmdReleaseAll = new JButton();
    /**
     * Null until initialize; updateState guards against that, while setLicenses needs it set.
     */
    private NamedLicensesTableModel model;
    /**
     * Upper bound shown in the status line next to the current count.
     */
    private int maxClients;
    private Runnable refreshBannedLicensesListener;

    public MobileLicensesPanel() {
        setLayout(new BorderLayout());
        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.LEADING));
        pnlButtons.add(cmdRelease);
        pnlButtons.add(cmdReleaseAndBan);
        pnlButtons.add(cmdReleaseAll);
        JPanel pnlBottom = new JPanel(new BorderLayout());
        pnlBottom.add(pnlButtons, BorderLayout.CENTER);
        pnlBottom.add(lblStatus, BorderLayout.SOUTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(pnlBottom, BorderLayout.SOUTH);

        cmdRelease.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                releaseSelected(false);
            }
        });
        cmdReleaseAndBan.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                releaseSelected(true);
            }
        });
        cmdReleaseAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                releaseAll();
            }
        });
        // Each change of selection enables or disables the buttons that act on selected rows.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                updateState();
            }
        });
    }

    @Override
    public void translate() {
        super.translate();
        cmdRelease.setText(getTransMsg("cmdRelease"));
        cmdReleaseAndBan.setText(getTransMsg("cmdReleaseAndBan"));
        cmdReleaseAll.setText(getTransMsg("cmdReleaseAll"));
    }

    public void setRefreshBannedLicensesListener(Runnable listener) {
        this.refreshBannedLicensesListener = listener;
    }

    public void initialize(int refreshMinutes, int maxClients) {
        this.maxClients = maxClients;
        // A new model with the renewal column, since allocated is true. Setting it on the table
        // replaces the table's columns.
        model = new NamedLicensesTableModel(true, refreshMinutes);
        table.setModel(model);
        updateState();
    }

    public void setLicenses(List<NamedLicenseEntry> licenses) {
        model.setEntries(licenses);
        updateState();
    }

    private void updateState() {
        boolean selected = table.getSelectedRowCount() > 0;
        cmdRelease.setEnabled(selected);
        cmdReleaseAndBan.setEnabled(selected);
        // Releasing all needs at least one row, but no selection.
        cmdReleaseAll.setEnabled(model != null && model.getRowCount() > 0);
        // The status text receives the row count and maxClients as arguments, with a count of 0
        // before initialize. For example, 3 entries and 10 clients give the arguments 3 and 10.
        lblStatus.setText(getTransMsg("lblStatus", model != null ? model.getRowCount() : 0, maxClients));
    }

    private void releaseSelected(boolean ban) {
        int[] rows = table.getSelectedRows();
        // With nothing selected, or after a No answer, nothing changes.
        if (rows.length == 0 || !confirm(ban)) {
            return;
        }
        List<String> names = new ArrayList<>(rows.length);
        for (int row : rows) {
            // View rows are converted to model rows, so the right entry is taken even if a row
            // sorter reorders the table.
            names.add(model.getEntryAt(table.convertRowIndexToModel(row)).getName());
        }
        try {
            // The server's reply replaces the table contents.
            setLicenses(AppConfig.getServerConnection().deallocateNamedLicenses(names, ban));
            // Devices are barred only when ban is true, so only then is the list of barred devices
            // reloaded.
            if (ban) {
                refreshBanned();
            }
        } catch (ScanServerException_Exception ex) {
            ErrorHandler.handleError(this, getTransMsg("errRelease"), ex);
        }
    }

    private void releaseAll() {
        if (!confirm(false)) {
            return;
        }
        try {
            // Passing false means releasing all never bars devices. The server's reply is not
            // used; the table is simply emptied.
            AppConfig.getServerConnection().deallocateAllNamedLicenses(false);
            setLicenses(new ArrayList<NamedLicenseEntry>());
        } catch (ScanServerException_Exception ex) {
            ErrorHandler.handleError(this, getTransMsg("errRelease"), ex);
        }
    }

    private boolean confirm(boolean ban) {
        // Only YES counts as a confirmation; No or closing the dialog returns false.
        return JOptionPane.showConfirmDialog(this, getTransMsg(ban ? "confirmReleaseAndBan" : "confirmRelease"),
                getTransMsg("confirmTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
    }

    private void refreshBanned() {
        // Without a listener, the bar still takes effect on the server, but no other list is
        // refreshed.
        if (refreshBannedLicensesListener != null) {
            refreshBannedLicensesListener.run();
        }
    }
}
