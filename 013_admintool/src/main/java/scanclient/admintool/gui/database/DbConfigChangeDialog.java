/*
 * Dialog that lists the database configuration files in the configuration directory, shows the
 * details of the selected one, and lets the user make it active, delete it, or drop its database
 * through a wizard. Each time the dialog is shown, loadConfigurations rebuilds the list from disk,
 * marks the entry whose base name matches a fixed string as active, sorts it to the top and
 * selects the first row. That selection fires configListSelectionChanged, which renders the
 * details pane and enables set-active and delete only for inactive entries. A successful action
 * reloads the list. Most displayed text comes from string tables decoded once at class load by XOR
 * with a rotating seven-value key.
 */
package scanclient.admintool.gui.database;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import scanclient.admintool.DbConfiguration;
import scanclient.admintool.DbConfigurationMgmt;
import scanclient.admintool.ServiceMgmt;
import scanclient.admintool.gui.GenericWizardDialog;
import scanclient.admintool.gui.MainWindow;

import daltetec.util.AntScriptRunner;

public class DbConfigChangeDialog extends javax.swing.JDialog {

    /**
     * List entry pairing a loaded configuration with the name shown for it; the JList shows each
     * entry through its toString.
     */
    private static class DbConfigInfo {
        private final DbConfiguration dbConfiguration;
        private final String name;
        /**
         * True only for the entry built from the active base name; the sort, the button enabling
         * and the drop wizard all read it.
         */
        private final boolean isTheActive;

        public DbConfigInfo(final DbConfiguration dbConfiguration, final String name, final boolean isTheActive) {
            this.dbConfiguration = dbConfiguration;
            this.name = name;
            this.isTheActive = isTheActive;
        }

        @Override
        public String toString() {
            // A name equal to strings[0] is shown as strings[2] instead, and the active entry gets
            // strings[1] in front of its name.
            final String dispName = name.equals(strings[0]) ? strings[2] : name;
            return isTheActive ? strings[1] + dispName : dispName;
        }

        private static final String[] strings;

        /* Encoded strings, decoded once at class load */
        static {
            final String[] decoded = new String[3];
            int count = 0;
            final String packed = "";
            // Length of the first chunk, as a char value, so the first chunk is 8 chars; every
            // later chunk length is read from the packed string itself.
            char chunkLength = '\b';
            // Starts at -1 so the pos++ at the top of the loop makes the first chunk begin at
            // index 0.
            int pos = -1;
            while (true) {
                pos++;
                // Takes chunkLength chars from pos; with the first length of 8 this is
                // substring(0, 8), and the next chunk starts after a length char at index 8.
                decoded[count++] = decode(prepare(packed.substring(pos, pos + chunkLength)));
                // Moves pos onto the length char that follows the chunk; reaching or passing the
                // end of the packed string ends the table.
                if ((pos += chunkLength) >= packed.length()) {
                    break;
                }
                // The char after each chunk holds the next chunk's length; the pos++ at the top of
                // the loop then steps past it, so the next chunk starts one index later.
                chunkLength = packed.charAt(pos);
            }
            strings = decoded;
        }

        private static char[] prepare(final String s) {
            final char[] chars = s.toCharArray();
            // A one-char chunk gets an extra XOR of its only char with 0x69 before the rotating
            // key is applied.
            if (chars.length < 2) {
                chars[0] ^= 0x69;
            }
            return chars;
        }

        private static String decode(final char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                final int key;
                // Key depends on the position modulo 7; for example index 0 and index 7 both use
                // 134, and index 8 uses 73.
                switch (i % 7) {
                    case 0:
                        key = 134;
                        break;
                    case 1:
                        key = 73;
                        break;
                    case 2:
                        key = 104;
                        break;
                    case 3:
                        key = 100;
                        break;
                    case 4:
                        key = 50;
                        break;
                    case 5:
                        key = 210;
                        break;
                    default:
                        key = 105;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // Interned so equal decoded values share one String instance.
            return new String(chars).intern();
        }
    }

    /**
     * Owner frame passed to the wizard dialogs, so they are parented to the main window rather
     * than to this dialog.
     */
    private final Frame mainWindow;

    /**
     * Builds the form, wires the list and buttons, and leaves set-active and delete disabled until
     * a selection shows an inactive entry.
     */
    public DbConfigChangeDialog(final Frame parent, final boolean modal) {
        super(parent, modal);
        this.mainWindow = parent;
        initComponents();

        setTitle(strings[29]);

        configList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent evt) {
                configListSelectionChanged(evt);
            }
        });

        // Disabled at first; configListSelectionChanged turns these on only when the selected
        // entry is not the active one.
        btnSetActive.setEnabled(false);
        btnDelete.setEnabled(false);

        btnSetActive.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                doSetActive();
            }
        });

        btnDrop.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                doDrop();
            }
        });

        btnDelete.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                doDelete();
            }
        });

        // Close both hides and disposes the dialog; the list is not kept between showings because
        // setVisible(true) reloads it anyway.
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                setVisible(false);
                dispose();
            }
        });
    }

    /**
     * Reloads the configurations before showing, so every show reflects the files currently on
     * disk and the current active one.
     */
    @Override
    public void setVisible(final boolean visible) {
        if (visible) {
            loadConfigurations();
        }
        super.setVisible(visible);
    }

    /**
     * Rebuilds the list model from the configuration directory and selects the first row, which
     * triggers rendering of its details.
     */
    private void loadConfigurations() {
        // Keeps only the files whose names end with the suffix decoded in the filter.
        final File[] suffixedFiles = DbConfigurationMgmt.DBCONFIG_PATH.listFiles(new FileFilter() {
            // Decoded once, when the anonymous filter class is loaded, with its own prepare and
            // decode pair and its own keys.
            private static final String suffix = decode(prepare(""));

            public boolean accept(final File f) {
                return f.getName().endsWith(suffix);
            }

            private static char[] prepare(final String s) {
                final char[] chars = s.toCharArray();
                if (chars.length < 2) {
                    // For a one-char input the only char is XORed with 0x8b before the rotating
                    // key.
                    chars[0] ^= 0x8b;
                }
                return chars;
            }

            private static String decode(final char[] chars) {
                for (int i = 0; i < chars.length; i++) {
                    final int key;
                    // Same scheme as the dialog's decoder but with different keys; index 2, for
                    // example, uses 134.
                    switch (i % 7) {
                        case 0:
                            key = 81;
                            break;
                        case 1:
                            key = 117;
                            break;
                        case 2:
                            key = 134;
                            break;
                        case 3:
                            key = 71;
                            break;
                        case 4:
                            key = 224;
                            break;
                        case 5:
                            key = 44;
                            break;
                        default:
                            key = 139;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                return new String(chars).intern();
            }
        });

        final List<DbConfigInfo> configInfos = new ArrayList<DbConfigInfo>(suffixedFiles.length);

        for (final File file : suffixedFiles) {
            try {
                // Strips a trailing suffix of strings[20].length() chars to get the base name
                // passed to loadConfiguration.
                final String baseName = file.getName().substring(0, file.getName().length() - strings[20].length());
                final DbConfiguration config = DbConfigurationMgmt.loadConfiguration(baseName);

                boolean isActive = false;
                String displayName = null;

                // Only the file with this fixed base name counts as active; its shown name comes
                // from the configuration property strings[18].
                if (baseName.equals(strings[9])) {
                    displayName = config.getProperty(strings[18]);
                    isActive = true;
                }

                // Falls back to the base name for inactive entries, and for the active one when
                // the property is missing.
                if (displayName == null) {
                    displayName = baseName;
                }

                configInfos.add(new DbConfigInfo(config, displayName, isActive));

            } catch (final DbConfigurationMgmt.InvalidDbConfigException ex) {
                // A configuration that fails validation is logged and left out of the list without
                // telling the user.
                ex.printStackTrace(System.err);
            } catch (final IOException ex) {
                // A read failure is reported per file; the loop goes on with the remaining files.
                JOptionPane.showMessageDialog(rootPane, strings[0] + file.getName() + strings[39] + ex, strings[12], JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace(System.err);
            }
        }

        /* Sort the configuration list and put the active configuration on top */
        Collections.sort(configInfos, new Comparator<DbConfigInfo>() {
            // Puts the active entry first, then orders the rest by shown name using
            // String.compareTo, so the order is case-sensitive.
            public int compare(final DbConfigInfo i1, final DbConfigInfo i2) {
                if (i1.isTheActive) {
                    return -1;
                } else if (i2.isTheActive) {
                    return 1;
                }
                return i1.name.compareTo(i2.name);
            }
        });

        // Read-only model backed by the sorted local list; a later reload replaces the whole model
        // instead of changing this list.
        configList.setModel(new AbstractListModel() {
            public int getSize() {
                return configInfos.size();
            }
            public Object getElementAt(final int index) {
                return configInfos.get(index);
            }
        });

        // Selecting row 0 fires the selection listener, so the details pane and the buttons are
        // updated for the top entry, which is the active one when it exists.
        configList.setSelectedIndex(0);
    }

    private void configListSelectionChanged(final ListSelectionEvent evt) {
        // Ignores the intermediate events of a drag or key sequence and renders only once the
        // selection settles.
        if (evt.getValueIsAdjusting()) {
            return;
        }
        /* Get the first selected entry */
        DbConfigInfo cfgInfo = null;
        // Scans only the rows whose selection changed; with single selection at most one of them
        // is selected.
        for (int i = evt.getFirstIndex(); i <= evt.getLastIndex(); i++) {
            if (configList.isSelectedIndex(i)) {
                cfgInfo = configList.getModel().getElementAt(i);
                break;
            }
        }
        if (cfgInfo == null) {
            return;
        }
        // Details text is built as one string, starting with strings[23] and ending with
        // strings[22].
        final StringBuilder html = new StringBuilder(strings[23]);
        final DbConfiguration cfg = cfgInfo.dbConfiguration;
        /* Render details, make DB type more human-friendly if applicable */
        String dbType = null;

        // Three known database type codes are shown with friendlier labels; any other type is
        // shown as is.
        if (cfg.getDatabaseType().equals(strings[33])) {
            dbType = strings[19];

        } else if (cfg.getDatabaseType().equals(strings[17])) {
            dbType = strings[5];

        } else if (cfg.getDatabaseType().equals(strings[36])) {
            dbType = strings[25];

        } else {
            dbType = cfg.getDatabaseType();
        }

        html.append(strings[31]);
        html.append(strings[13]).append(dbType).append(strings[3]);

        // Each row is a pair of label at index 0 and value at index 1, appended in the order
        // returned.
        final String[][] allDetails = DbConfigurationMgmt.getDbConfigDisplayInfo(cfg);
        for (int i = 0; i < allDetails.length; i++) {
            html.append(strings[11]).append(allDetails[i][0]).append("").append(strings[28]);
            String value = allDetails[i][1];
            // A null or empty value is shown as strings[8] rather than as a blank cell.
            if (value == null || value.equals("")) {
                value = strings[8];
            }
            html.append(strings[13]).append(value).append(strings[3]);
        }

        html.append(strings[22]);

        detailsPane.setText(html.toString());
        // The active entry cannot be made active again or deleted; drop stays enabled for every
        // entry.
        btnSetActive.setEnabled(!cfgInfo.isTheActive);
        btnDelete.setEnabled(!cfgInfo.isTheActive);
    }

    private void doSetActive() {
        // Asks before doing anything; any answer other than yes leaves the configuration
        // unchanged.
        if (JOptionPane.showConfirmDialog(rootPane, strings[16], strings[24], JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
            return;
        }

        final DbConfigInfo cfgInfo = configList.getSelectedValue();
        if (cfgInfo == null) {
            return;
        }
        try {
            // Wait cursor covers the schema check and any upgrade wizard; the finally block
            // restores it on every exit from this try, including the early returns.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            /* If the target database is out-of-date, we need apply necessary schema
             * updates */
            if (DbConfigurationMgmt.schemaMustBeUpgraded(cfgInfo.dbConfiguration)) {
                /* If the upgrade-script runner didn't complete prudently, don't proceed with the
                 * DB activation. */
                if (JOptionPane.showConfirmDialog(rootPane, strings[21], strings[4], JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE) == JOptionPane.OK_OPTION) {

                    // Runs the upgrade as a modal wizard owned by the main window;
                    // setVisible(true) blocks until it closes.
                    final UpgradeSchemaWizardDriver upgradeWizard = new UpgradeSchemaWizardDriver(cfgInfo.dbConfiguration);
                    final GenericWizardDialog wizard = new GenericWizardDialog(mainWindow, true, upgradeWizard);

                    wizard.setLocationRelativeTo(rootPane);
                    wizard.setVisible(true);

                    // Activation goes ahead only when the upgrade wizard reports completion; a
                    // cancelled or failed upgrade leaves the old configuration active.
                    if (!upgradeWizard.isWizardCompleted()) {
                        return;
                    }
                } else {
                    return;
                }
            }
        } catch (final AntScriptRunner.AntException ex) {
            // A failure while checking or upgrading the schema aborts activation after reporting
            // it.
            JOptionPane.showMessageDialog(rootPane, strings[34] + ex.toString(), strings[12], JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace(System.err);
            return;
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        // The entry is inactive here because set-active is disabled for the active one, so its
        // name is its base name and not a display property.
        final String cfgName = configList.getSelectedValue().name;
        try {
            // Makes the chosen configuration the active one; an I/O error and a validation error
            // are reported with different messages, and both stop before any service restart.
            DbConfigurationMgmt.makeAlternateConfigurationActive(cfgName);
        } catch (final IOException ex) {
            JOptionPane.showMessageDialog(rootPane, strings[30] + cfgName + strings[38] + ex, strings[12], JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace(System.err);
            return;
        } catch (final DbConfigurationMgmt.InvalidDbConfigException ex) {
            JOptionPane.showMessageDialog(rootPane, strings[41] + cfgName + strings[32] + ex, strings[12], JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace(System.err);
            return;
        }

        // Without a service manager the user is only told to restart by hand.
        if (ServiceMgmt.getInstance() != null) {
            // A service counts as on only if it both exists and is running, so missing services
            // are never restarted.
            final boolean webServerOn = ServiceMgmt.getInstance().serviceExists(ServiceMgmt.Service.WebServer) && ServiceMgmt.getInstance().serviceRunning(ServiceMgmt.Service.WebServer);
            final boolean relDaemonOn = ServiceMgmt.getInstance().serviceExists(ServiceMgmt.Service.ReleaseDaemon) && ServiceMgmt.getInstance().serviceRunning(ServiceMgmt.Service.ReleaseDaemon);
            /* If any of these are running, they need restarting for the DB change to take effect. */
            if ((webServerOn || relDaemonOn) && MainWindow.confirmServiceRestart(this)) {
                if (webServerOn) {
                    MainWindow.restartServices(ServiceMgmt.Service.WebServer);
                }
                if (relDaemonOn) {
                    MainWindow.restartServices(ServiceMgmt.Service.ReleaseDaemon);
                }
            }
        } else {
            // Shown whenever no service manager instance is available, whatever the services'
            // state.
            MainWindow.showRestartMessage(this);
        }

        // Reload moves the active marker to the new configuration and puts it first in the list.
        loadConfigurations();
    }

    private void doDrop() {
        final DbConfigInfo cfgInfo = configList.getSelectedValue();
        if (cfgInfo == null) {
            return;
        }
        // The active flag goes to the drop wizard, since dropping the active configuration's
        // database is allowed here.
        final DropDbWizardDriver driver = new DropDbWizardDriver(cfgInfo.dbConfiguration, cfgInfo.name, cfgInfo.isTheActive);
        final GenericWizardDialog wizard = new GenericWizardDialog(mainWindow, true, driver);

        wizard.setLocationRelativeTo(this);
        wizard.setVisible(true);

        // The list is reloaded only when the wizard finished; a cancelled wizard leaves it as it
        // was.
        if (driver.wizardCompleted()) {
            loadConfigurations();
        }
    }

    private void doDelete() {
        // Delete is disabled for the active entry, so the name used below is the file's base name.
        final DbConfigInfo cfgInfo = configList.getSelectedValue();
        if (cfgInfo == null) {
            return;
        }
        if (JOptionPane.showConfirmDialog(rootPane, strings[10], strings[37], JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            DbConfigurationMgmt.deleteConfiguration(cfgInfo.name);
        } catch (final IOException ex) {
            // The error is shown, but the list is still reloaded below so it matches what is left
            // on disk.
            JOptionPane.showMessageDialog(rootPane, strings[40] + cfgInfo.name + strings[15] + ex, strings[12], JOptionPane.ERROR_MESSAGE);
        }

        loadConfigurations();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        btnSetActive = new javax.swing.JButton();
        jLabel3 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        btnClose = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        detailsPane = new javax.swing.JEditorPane();
        jScrollPane1 = new javax.swing.JScrollPane();
        configList = new javax.swing.JList<DbConfigInfo>();
        btnDrop = new javax.swing.JButton();
        btnDelete = new javax.swing.JButton();

        // Closing the window disposes the dialog, the same as the close button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        btnSetActive.setText(strings[26]); // NOI18N

        jLabel3.setText(strings[14]); // NOI18N

        jLabel1.setText(strings[35]); // NOI18N

        btnClose.setText(strings[7]); // NOI18N

        jLabel2.setText(strings[27]); // NOI18N

        // Content type comes from the string table and decides how the built details text is
        // rendered.
        detailsPane.setContentType(strings[6]); // NOI18N
        detailsPane.setEditable(false);
        // Details use a font one point smaller than the pane's default.
        detailsPane.setFont(detailsPane.getFont().deriveFont(detailsPane.getFont().getSize()-1f));
        jScrollPane2.setViewportView(detailsPane);

        // Single selection keeps configListSelectionChanged and getSelectedValue working on one
        // entry.
        configList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(configList);

        btnDrop.setText(strings[2]); // NOI18N

        btnDelete.setText(strings[1]); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel3)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.LEADING, 0, 0, Short.MAX_VALUE)
                                .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                    .addComponent(btnSetActive)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(btnDelete)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(btnDrop)))
                            .addComponent(jLabel1))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jScrollPane2, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 213, Short.MAX_VALUE)
                            .addComponent(jLabel2, javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(btnClose))))
                .addContainerGap())
        );

        // The three action buttons are given the same width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {btnDelete, btnDrop, btnSetActive});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel3)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btnSetActive)
                    .addComponent(btnDelete)
                    .addComponent(btnDrop)
                    .addComponent(btnClose))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Dialog-level string table of 42 entries, indexed directly throughout the class; the indexes
     * must match the order of the decoded chunks.
     */
    private static final String[] strings;

    /* Encoded strings, stored in two packed parts and decoded once at class load */
    static {
        final String[] decoded = new String[42];
        int count = 0;
        // Two packed parts are decoded in turn into one table, so the second part's first chunk
        // follows the last chunk of the first part.
        final String[] packedParts = { "", "" };
        final char[] firstLengths = { '.', '-' };
        for (int part = 0; part < packedParts.length; part++) {
            final String packed = packedParts[part];
            // Each part has its own first chunk length; pos restarts at -1 per part while count
            // keeps running across parts.
            char chunkLength = firstLengths[part];
            int pos = -1;
            while (true) {
                pos++;
                decoded[count++] = decode(prepare(packed.substring(pos, pos + chunkLength)));
                // Same chunk walk as in DbConfigInfo: after a chunk, pos lands on the next length
                // char, and reaching the end of a part moves on to the next part.
                if ((pos += chunkLength) >= packed.length()) {
                    break;
                }
                chunkLength = packed.charAt(pos);
            }
        }
        strings = decoded;
    }

    private static char[] prepare(final String s) {
        final char[] chars = s.toCharArray();
        // A one-char chunk gets an extra XOR with 0x14 on its only char.
        if (chars.length < 2) {
            chars[0] ^= 0x14;
        }
        return chars;
    }

    private static String decode(final char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            final int key;
            // Rotating key by position modulo 7; for example index 6 and index 13 both fall to the
            // default key 20.
            switch (i % 7) {
                case 0:
                    key = 224;
                    break;
                case 1:
                    key = 145;
                    break;
                case 2:
                    key = 222;
                    break;
                case 3:
                    key = 237;
                    break;
                case 4:
                    key = 55;
                    break;
                case 5:
                    key = 85;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private javax.swing.JButton btnClose;
    private javax.swing.JButton btnDelete;
    private javax.swing.JButton btnDrop;
    private javax.swing.JButton btnSetActive;
    /**
     * Holds DbConfigInfo entries whose model is replaced by every loadConfigurations call.
     */
    private javax.swing.JList<DbConfigInfo> configList;
    /**
     * Read-only pane filled by configListSelectionChanged with the selected configuration's
     * details.
     */
    private javax.swing.JEditorPane detailsPane;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    // End of variables declaration//GEN-END:variables
}
