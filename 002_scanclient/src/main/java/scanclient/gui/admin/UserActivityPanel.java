/*
 * Shows the server's user sessions in a sortable table with refresh and close buttons. refreshData
 * loads the sessions through the server connection into SessionsTableModel. Called with true, it
 * also starts a Swing timer that repeats the load until dialogClosed stops it or a load fails.
 * translate sets the button texts and asks the model to replace its column headers, which the
 * model keeps apart from its fixed keys.
 */
package scanclient.gui.admin;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;

import scanclient.AppConfig;
import scanclient.comm.UserSessionInfo;
import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.ThemeManager;
import scanclient.gui.utils.ErrorHandler;

import daltetec.gui.components.PanelEx;

/**
 * The sessions of the users logged on to the server: who, from which computer and address, since
 * when and last seen when; read anew by the refresh button and every half minute while shown.
 */
public class UserActivityPanel extends PanelEx {
    /**
     * 30 000 ms, that is 30 seconds between automatic reloads.
     */
    private static final int REFRESH_MILLIS = 30000;

    /** The sessions as table rows. */
    static class SessionsTableModel extends AbstractTableModel {
        /**
         * These keys fix the order and count of the columns, six in all; translate looks up a text
         * for each key.
         */
        private static final String[] COLUMNS = { "user", "computer", "osUser", "address", "created", "lastContact" };
        private final List<UserSessionInfo> sessions = new ArrayList<UserSessionInfo>();
        /**
         * Working copy of the keys that setColumnNames overwrites with translated headers, leaving
         * COLUMNS untouched for later translations.
         */
        private final String[] names = COLUMNS.clone();

        void setSessions(List<?> list) {
            sessions.clear();
            // Entries that are not UserSessionInfo are skipped, so the row count can be lower than
            // the size of the list.
            for (Object o : list) {
                if (o instanceof UserSessionInfo) {
                    sessions.add((UserSessionInfo) o);
                }
            }
            // The whole table is refreshed, since the number of rows may change as well as their
            // content.
            fireTableDataChanged();
        }

        void setColumnNames(String[] translated) {
            // Copies exactly as many names as there are columns, so translated must hold at least
            // six names; any extra names are ignored.
            System.arraycopy(translated, 0, names, 0, names.length);
            // A structure change makes the header pick up the new names.
            fireTableStructureChanged();
        }

        @Override
        public int getRowCount() {
            return sessions.size();
        }

        @Override
        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int column) {
            return names[column];
        }

        @Override
        public Object getValueAt(int row, int column) {
            UserSessionInfo s = sessions.get(row);
            switch (column) {
            case 0:
                // A session without a user shows an empty name.
                return s.getUser() != null ? s.getUser().getUserName() : "";
            case 1:
                // Falls back to the NetBIOS name when no computer name is set.
                return s.getComputerName() != null ? s.getComputerName() : s.getComputerNetbiosName();
            case 2:
                return s.getOsUserName();
            case 3:
                return s.getUserAddress();
            case 4:
                return format(s.getCreated());
            default:
                return format(s.getLastContact());
            }
        }

        private static String format(Date d) {
            // Short date with medium time in the default locale; a missing date shows as empty
            // text.
            return d == null ? "" : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(d);
        }
    }

    private final SessionsTableModel model = new SessionsTableModel();
    private final JTable table = new JTable(model);
    private final JButton cmdRefresh = new JButton();
    private final JButton cmdClose = new JButton();
    /**
     * The timer calls refreshData(false), so a timed reload never starts the timer again. Swing
     * timers fire on the event dispatch thread.
     */
    private final Timer refreshTimer = new Timer(REFRESH_MILLIS, e -> refreshData(false));

    public UserActivityPanel() {
        super(new BorderLayout());
        // Clicking a column header sorts the rows.
        table.setAutoCreateRowSorter(true);
        table.setFillsViewportHeight(true);
        // A manual refresh leaves the timer running or stopped as it was.
        cmdRefresh.addActionListener(e -> refreshData(false));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.setOpaque(false);
        buttons.add(cmdRefresh);
        buttons.add(cmdClose);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    /**
     * No listener is attached to this button here, so a click does nothing until the caller adds
     * one.
     */
    public JButton getCloseButton() {
        return cmdClose;
    }

    /** Reads the sessions from the server; with startTimer they are read anew every half minute until the dialog closes. */
    public void refreshData(boolean startTimer) {
        try {
            model.setSessions(AppConfig.getServerConnection().getAllUserSessionInfos());
        } catch (Exception e) {
            // A failed load stops automatic reloads so the error does not come back every 30
            // seconds. The table keeps the rows it had.
            refreshTimer.stop();
            ErrorHandler.handleError(this, getTransMsg("loadFailed"), e);
            return;
        }
        // The timer starts only after a successful load.
        if (startTimer) {
            refreshTimer.start();
        }
    }

    /**
     * Stops the automatic reloads. Without this call the timer keeps calling the server after the
     * dialog has closed.
     */
    public void dialogClosed() {
        refreshTimer.stop();
    }

    @Override
    public void translate() {
        super.translate();
        cmdRefresh.setText(getTransMsg("refresh"));
        cmdClose.setText(getTransMsg("close"));
        // Headers are translated from the model's keys in column order.
        String[] names = new String[SessionsTableModel.COLUMNS.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = getTransMsg(SessionsTableModel.COLUMNS[i]);
        }
        model.setColumnNames(names);
    }

    /**
     * Reads the current theme on each call and colours the panel background and the table header.
     */
    public void applyTheme() {
        GuiTheme theme = ThemeManager.getInstance().getCurrentTheme();
        setBackground(theme.getContentPanelBackground());
        table.getTableHeader().setBackground(theme.getToolbarColor());
    }
}
