package scanclient.admintool.gui.database;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import scanclient.admintool.DbConfigurationMgmt;

/**
 * Panel to provide/edit the database info.
 */
public class SqlServerDbInfoPanel extends javax.swing.JPanel {

    /**
     * The list of existing databases. Used to check new database name,
     * enable/disable 'existing db' option and update list.
     */
    private List<String> databases;

    /**
     * The list of existing schemata, grouped by database. Used to check new
     * schema name, enable/disable 'existing schema' option and update list.
     */
    private Map<String, List<String>> schemata;

    /**
     * The list of existing users, grouped by database.schema. Used to check new
     * user name, enable/disable 'existing user' option and update list.
     */
    private Map<String, List<String>> users;

    /**
     * Whether the scan item user has administration rights. If not, the options
     * to create a new database, schema and user are disabled.
     */
    private boolean isAdmin;

    /**
     * Whether the item selection events on the comboboxes have to be handled.
     */
    private boolean handleCbEvents = true;

    public SqlServerDbInfoPanel() {
        initComponents();
        rbDatabaseNew.setSelected(true);
        optDatabaseChange(rbDatabaseNew);
        rbDatabaseNew.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (rbDatabaseNew.isSelected()) {
                    optDatabaseChange(rbDatabaseNew);
                }
            }
        });
        rbDbExisting.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (rbDbExisting.isSelected()) {
                    optDatabaseChange(rbDbExisting);
                }
            }
        });
        rbSchemaNew.setSelected(true);
        optSchemaChange(rbSchemaNew);
        rbSchemaNew.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (rbSchemaNew.isSelected()) {
                    optSchemaChange(rbSchemaNew);
                }
            }
        });
        rbSchemaExisting.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (rbSchemaExisting.isSelected()) {
                    optSchemaChange(rbSchemaExisting);
                }
            }
        });
        rbUserNew.setSelected(true);
        optUserChange(rbUserNew);
        rbUserNew.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (rbUserNew.isSelected()) {
                    optUserChange(rbUserNew);
                }
            }
        });
        rbUserExisting.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (rbUserExisting.isSelected()) {
                    optUserChange(rbUserExisting);
                }
            }
        });
        checkDefaultPwd.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                checkDefaultPasswordChange();
            }
        });
        cbDatabase.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (handleCbEvents && e.getStateChange() == ItemEvent.SELECTED) {
                    existingDbChange((String) e.getItem());
                }
            }
        });
        cbSchema.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (handleCbEvents && e.getStateChange() == ItemEvent.SELECTED) {
                    existingSchemaChange((String) e.getItem());
                }
            }
        });
    }

    private void optDatabaseChange(JRadioButton btn) {
        tfDatabase.setEnabled(btn == rbDatabaseNew);
        cbDatabase.setEnabled(btn == rbDbExisting);
        if (btn == rbDatabaseNew) {
            rbSchemaNew.setSelected(true);
            optSchemaChange(rbSchemaNew);
            rbSchemaExisting.setEnabled(false);
            rbUserNew.setSelected(true);
            optUserChange(rbUserNew);
            rbUserExisting.setEnabled(false);
        } else { // existing DB
            rbSchemaExisting.setEnabled(true);
            existingDbChange((String) cbDatabase.getSelectedItem());
        }
    }

    private void optSchemaChange(JRadioButton btn) {
        tfSchema.setEnabled(btn == rbSchemaNew);
        cbSchema.setEnabled(btn == rbSchemaExisting);
        if (btn == rbSchemaNew) {
            rbUserNew.setSelected(true);
            optUserChange(rbUserNew);
            rbUserExisting.setEnabled(false);
        } else { // existing schema
            rbUserExisting.setEnabled(true);
            existingSchemaChange((String) cbSchema.getSelectedItem());
        }
    }

    private void optUserChange(JRadioButton btn) {
        tfUsername.setEnabled(btn == rbUserNew);
        cbUser.setEnabled(btn == rbUserExisting);
        lblConfirmPwd.setEnabled(btn == rbUserNew);
        tfConfirmPwd.setEnabled(btn == rbUserNew);
        tfPassword.setEnabled(!checkDefaultPwd.isEnabled()
                || !checkDefaultPwd.isSelected());
    }

    private void checkDefaultPasswordChange() {
        if (checkDefaultPwd.isSelected()) {
            tfPassword.setText(STRINGS[11]);
            tfPassword.setEnabled(false);
            if (rbUserNew.isSelected()) {
                tfConfirmPwd.setText(STRINGS[11]);
                tfConfirmPwd.setEnabled(false);
            }
        } else {
            tfPassword.setText("");
            tfPassword.setEnabled(true);
            if (rbUserNew.isSelected()) {
                tfConfirmPwd.setText("");
                tfConfirmPwd.setEnabled(true);
            }
        }
    }

    /**
     * Fills the comboboxes with the schemata of the selected database,
     * handles setting the existing or proposed schema name.
     *
     * @param db The database name.
     */
    private void existingDbChange(String db) {
        handleCbEvents = false;
        // schema
        DefaultComboBoxModel cbm = (DefaultComboBoxModel) cbSchema.getModel();
        cbm.removeAllElements();
        List<String> dbSchemata = schemata.get(db);
        if (dbSchemata == null || dbSchemata.isEmpty()) {
            rbSchemaNew.setSelected(true);
            optSchemaChange(rbSchemaNew);
            rbSchemaExisting.setEnabled(false);
            rbUserNew.setSelected(true);
            optUserChange(rbUserNew);
            rbUserExisting.setEnabled(false);
        } else {
            for (String schema : dbSchemata) {
                cbm.addElement(schema);
            }
            cbSchema.setSelectedIndex(0);
            rbSchemaExisting.setEnabled(true);
        }
        setProposedNewSchema();
        existingSchemaChange((String) cbSchema.getSelectedItem());
        handleCbEvents = true;
    }

    /**
     * Fills the comboboxes with the users of the selected database.schema,
     * handles setting the existing or proposed user name.
     *
     * @param schema The schema name.
     */
    private void existingSchemaChange(String schema) {
        DefaultComboBoxModel cbm = (DefaultComboBoxModel) cbUser.getModel();
        cbm.removeAllElements();
        List<String> lUsers = users.get(DbConfigurationMgmt.getDbSchemaKey((String)cbDatabase.getSelectedItem(), schema));
        if (lUsers == null || lUsers.isEmpty()) {
            rbUserNew.setSelected(true);
            optUserChange(rbUserNew);
        } else {
            for (String user : lUsers) {
                cbm.addElement(user);
            }
            cbUser.setSelectedIndex(0);
            rbUserExisting.setEnabled(rbSchemaExisting.isSelected());
        }
        setProposedNewUser();
    }

    private void setProposedNewDatabase() {
        String proposedDbStr = STRINGS[7];
        int i = 1;
        while (databases.contains(proposedDbStr)) {
            proposedDbStr = STRINGS[7] + i;
            i++;
        }
        tfDatabase.setText(proposedDbStr);
    }

    private void setProposedNewSchema() {
        String proposedSchemaStr = STRINGS[21];
        if (rbDbExisting.isSelected()) {
            List<String> dbSchemata = schemata.get(
                    (String) cbDatabase.getSelectedItem());
            int i = 1;
            while (dbSchemata != null && dbSchemata.contains(proposedSchemaStr)) {
                proposedSchemaStr = STRINGS[21] + i;
                i++;
            }
        }
        tfSchema.setText(proposedSchemaStr);
    }

    private void setProposedNewUser() {
        String proposedUserStr = STRINGS[2];
        List<String> schemaUsers = null;
        if (rbSchemaExisting.isSelected()) {
            String dbSchema = DbConfigurationMgmt.getDbSchemaKey(
                    (String) cbDatabase.getSelectedItem(),
                    (String) cbSchema.getSelectedItem());
            schemaUsers = users.get(dbSchema);
        }
        List<String> lUsers = users.get("");
        int i = 1;
        while ((schemaUsers != null && schemaUsers.contains(proposedUserStr)) || lUsers.contains(proposedUserStr)) {
            proposedUserStr = STRINGS[2] + i;
            i++;
        }
        tfUsername.setText(proposedUserStr);
    }

    void setDatabases(List<String> databases) {
        this.databases = databases;
        handleCbEvents = false;
        DefaultComboBoxModel cbm = (DefaultComboBoxModel) cbDatabase.getModel();
        cbm.removeAllElements();
        if (!databases.isEmpty()) {
            for (String db : databases) {
                cbm.addElement(db);
            }
            cbDatabase.setSelectedIndex(0);
            rbDbExisting.setEnabled(true);
        } else {
            rbDbExisting.setEnabled(false);
            rbDatabaseNew.setSelected(true);
        }
        handleCbEvents = true;
        setProposedNewDatabase();
    }

    /**
     * Sets the databases combobox list items to only contain the databases that
     * have schemata.
     */
    void setSchemata(Map<String, List<String>> schemata) {
        this.schemata = schemata;
        handleCbEvents = false;
        DefaultComboBoxModel cbm = (DefaultComboBoxModel) cbDatabase.getModel();
        for (String db : databases) {
            if (schemata.get(db) == null) {
                cbm.removeElement(db);
            }
        }
        rbDbExisting.setEnabled(cbm.getSize() > 0);
        handleCbEvents = true;
        setProposedNewSchema();
    }

    void setUsers(Map<String, List<String>> users) {
        this.users = users;
        setProposedNewUser();
    }

    void setIsAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
        if (!this.isAdmin) {
            handleCbEvents = false;
            rbDatabaseNew.setEnabled(false);
            rbSchemaNew.setEnabled(false);
            rbUserNew.setEnabled(false);
            rbDbExisting.setSelected(true);
            optDatabaseChange(rbDbExisting);
            rbSchemaExisting.setSelected(true);
            optSchemaChange(rbSchemaExisting);
            rbUserExisting.setSelected(true);
            optUserChange(rbUserExisting);
            handleCbEvents = true;
        }
    }

    boolean providedInfoIsValid() {
        String db = null, schema = null;

        // db provided info
        boolean createDb = rbDatabaseNew.isSelected();
        if (createDb) {
            String newDb = tfDatabase.getText();
            if (newDb.equals("")) {
                JOptionPane.showMessageDialog(this, STRINGS[4],
                        STRINGS[1], JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (databases.contains(newDb)) {
                JOptionPane.showMessageDialog(this, STRINGS[3],
                        STRINGS[10], JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else { // existing db
            db = (String) cbDatabase.getSelectedItem();
        }

        // schema provided info
        boolean createSchema = rbSchemaNew.isSelected();
        if (createSchema) {
            String newStr = tfSchema.getText();
            if (newStr.equals("")) {
                JOptionPane.showMessageDialog(this, STRINGS[14],
                        STRINGS[1], JOptionPane.ERROR_MESSAGE);
                return false;
            }
            List<String> dbSchemata = schemata.get(db);
            if (!createDb && dbSchemata != null && dbSchemata.contains(newStr)) {
                JOptionPane.showMessageDialog(this, STRINGS[5],
                        STRINGS[10], JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else { // existing schema
            schema = (String) cbSchema.getSelectedItem();
        }

        // user provided info
        String dbSchema = DbConfigurationMgmt.getDbSchemaKey(db, schema);
        if (rbUserNew.isSelected()) {
            String newStr = tfUsername.getText();
            if (newStr.equals("")) {
                JOptionPane.showMessageDialog(this, STRINGS[17],
                        STRINGS[1], JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if ((!createDb && !createSchema && users.get(dbSchema) != null && users.get(dbSchema).contains(newStr))
                    || (users.get("") != null && users.get("").contains(newStr))) {
                JOptionPane.showMessageDialog(this, STRINGS[8],
                        STRINGS[10], JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        // pwd
        String pwd1 = new String(tfPassword.getPassword());
        if (pwd1.equals("")) {
            JOptionPane.showMessageDialog(this, STRINGS[18],
                    STRINGS[1], JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (rbUserNew.isSelected()) {
            String pwd2 = new String(tfConfirmPwd.getPassword());
            if (!pwd1.equals(pwd2)) {
                JOptionPane.showMessageDialog(this, STRINGS[9],
                        STRINGS[10], JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Whether a new database has to be created.
     */
    boolean createNewDatabase() {
        return rbDatabaseNew.isSelected();
    }

    /**
     * The new/existing db name.
     */
    String getDatabase() {
        return rbDatabaseNew.isSelected() ? tfDatabase.getText()
                : ((String) cbDatabase.getSelectedItem());
    }

    /**
     * Whether a new schema has to be created.
     */
    boolean createNewSchema() {
        return rbSchemaNew.isSelected();
    }

    /**
     * The new/existing schema name.
     */
    String getSchema() {
        return rbSchemaNew.isSelected() ? tfSchema.getText()
                : ((String) cbSchema.getSelectedItem());
    }

    /**
     * Whether a new user has to be created.
     */
    boolean createNewUser() {
        return rbUserNew.isSelected();
    }

    /**
     * The new/existing user name.
     */
    String getUser() {
        return rbUserNew.isSelected() ? tfUsername.getText()
                : ((String) cbUser.getSelectedItem());
    }

    /**
     * The user/new password.
     */
    String getUserPassword() {
        return new String(tfPassword.getPassword());
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        optDatabase = new javax.swing.ButtonGroup();
        optSchema = new javax.swing.ButtonGroup();
        optUser = new javax.swing.ButtonGroup();
        jLabel1 = new javax.swing.JLabel();
        rbDatabaseNew = new javax.swing.JRadioButton();
        tfDatabase = new javax.swing.JTextField();
        rbDbExisting = new javax.swing.JRadioButton();
        cbDatabase = new javax.swing.JComboBox<String>();
        tfSchema = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        tfUsername = new javax.swing.JTextField();
        jLabel6 = new javax.swing.JLabel();
        tfPassword = new javax.swing.JPasswordField();
        jSeparator2 = new javax.swing.JSeparator();
        lblConfirmPwd = new javax.swing.JLabel();
        tfConfirmPwd = new javax.swing.JPasswordField();
        jLabel2 = new javax.swing.JLabel();
        rbSchemaNew = new javax.swing.JRadioButton();
        rbSchemaExisting = new javax.swing.JRadioButton();
        cbSchema = new javax.swing.JComboBox<String>();
        jSeparator1 = new javax.swing.JSeparator();
        rbUserNew = new javax.swing.JRadioButton();
        rbUserExisting = new javax.swing.JRadioButton();
        cbUser = new javax.swing.JComboBox<String>();
        checkDefaultPwd = new javax.swing.JCheckBox();

        setLayout(new java.awt.GridBagLayout());

        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | java.awt.Font.BOLD));
        jLabel1.setText(STRINGS[12]);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(12, 12, 6, 0);
        add(jLabel1, gridBagConstraints);

        optDatabase.add(rbDatabaseNew);
        rbDatabaseNew.setText(STRINGS[13]);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 24, 0, 0);
        add(rbDatabaseNew, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 6, 0, 12);
        add(tfDatabase, gridBagConstraints);

        optDatabase.add(rbDbExisting);
        rbDbExisting.setText(STRINGS[15]);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 24, 0, 0);
        add(rbDbExisting, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 0, 12);
        add(cbDatabase, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 6, 0, 12);
        add(tfSchema, gridBagConstraints);

        jLabel4.setFont(jLabel4.getFont().deriveFont(jLabel4.getFont().getStyle() | java.awt.Font.BOLD));
        jLabel4.setText(STRINGS[0]);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 12, 6, 0);
        add(jLabel4, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 6, 0, 12);
        add(tfUsername, gridBagConstraints);

        jLabel6.setText(STRINGS[20]);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 24, 0, 0);
        add(jLabel6, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 0, 12);
        add(tfPassword, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(12, 12, 0, 12);
        add(jSeparator2, gridBagConstraints);

        lblConfirmPwd.setText(STRINGS[16]);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 24, 0, 0);
        add(lblConfirmPwd, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 0, 12);
        add(tfConfirmPwd, gridBagConstraints);

        jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | java.awt.Font.BOLD));
        jLabel2.setText(STRINGS[19]);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 12, 6, 0);
        add(jLabel2, gridBagConstraints);

        optSchema.add(rbSchemaNew);
        rbSchemaNew.setText(STRINGS[13]);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 24, 0, 0);
        add(rbSchemaNew, gridBagConstraints);

        optSchema.add(rbSchemaExisting);
        rbSchemaExisting.setText(STRINGS[15]);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 24, 0, 0);
        add(rbSchemaExisting, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 0, 12);
        add(cbSchema, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(12, 12, 0, 12);
        add(jSeparator1, gridBagConstraints);

        optUser.add(rbUserNew);
        rbUserNew.setText(STRINGS[13]);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 24, 0, 0);
        add(rbUserNew, gridBagConstraints);

        optUser.add(rbUserExisting);
        rbUserExisting.setText(STRINGS[15]);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 24, 0, 0);
        add(rbUserExisting, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 0, 12);
        add(cbUser, gridBagConstraints);

        checkDefaultPwd.setText(STRINGS[6]);
        checkDefaultPwd.setToolTipText(STRINGS[22]);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 13;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 12, 12);
        add(checkDefaultPwd, gridBagConstraints);

    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JComboBox cbDatabase;
    private javax.swing.JComboBox cbSchema;
    private javax.swing.JComboBox cbUser;
    private javax.swing.JCheckBox checkDefaultPwd;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JLabel lblConfirmPwd;
    private javax.swing.ButtonGroup optDatabase;
    private javax.swing.ButtonGroup optSchema;
    private javax.swing.ButtonGroup optUser;
    private javax.swing.JRadioButton rbDatabaseNew;
    private javax.swing.JRadioButton rbDbExisting;
    private javax.swing.JRadioButton rbSchemaExisting;
    private javax.swing.JRadioButton rbSchemaNew;
    private javax.swing.JRadioButton rbUserExisting;
    private javax.swing.JRadioButton rbUserNew;
    private javax.swing.JPasswordField tfConfirmPwd;
    private javax.swing.JTextField tfDatabase;
    private javax.swing.JPasswordField tfPassword;
    private javax.swing.JTextField tfSchema;
    private javax.swing.JTextField tfUsername;
    // End of variables declaration//GEN-END:variables
    private static final String DEFAULT_DATABASE;
    private static final String DEFAULT_SCHEMA;
    private static final String DEFAULT_USER;
    private static final String[] STRINGS;

    // Decodes the UI texts from length-prefixed chunks of the encoded data.
    static {
        String[] strings = new String[23];
        int count = 0;
        String data = "";
        int length = ""
                .length();
        char chunkLength = '\u0004';
        int pos = -1;
        outer: while (true) {
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int state = -1;
            while (true) {
                String decoded = decrypt(prepare(chunk));
                switch (state) {
                    case 0:
                        {
                            strings[count++] = decoded;
                            if ((pos += chunkLength) < length) {
                                chunkLength = data.charAt(pos);
                                break;
                            }
                            STRINGS = strings;
                            DEFAULT_DATABASE = STRINGS[7];
                            DEFAULT_SCHEMA = STRINGS[21];
                            DEFAULT_USER = STRINGS[2];
                            break outer;
                        }
                    default:
                        strings[count++] = decoded;
                        if ((pos += chunkLength) < length) {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        length = ""
                                .length();
                        chunkLength = '\u0005';
                        pos = -1;
                        break;
                }
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                state = 0;
            }
        }
    }

    /**
     * XORs the single character of a one-character string with a fixed key.
     */
    private static char[] prepare(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 139;
        return chars;
    }
    
    /**
     * Decodes the chars using varying keys.
     */
    private static String decrypt(char[] chars) {
        int key;
        int length = chars.length;
        for (int i = 0; length > i; ++i) {
            switch (i % 7) {
                case 0: {
                    key = 211;
                    break;
                }
                case 1: {
                    key = 196;
                    break;
                }
                case 2: {
                    key = 88;
                    break;
                }
                case 3: {
                    key = 205;
                    break;
                }
                case 4: {
                    key = 242;
                    break;
                }
                case 5: {
                    key = 164;
                    break;
                }
                default: {
                    key = 139;
                    break;
                }
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
