package scanclient.admintool.gui.database;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import scanclient.admintool.DbConfiguration;
import scanclient.admintool.DbConfigurationMgmt;
import scanclient.admintool.gui.GenericWizardDialog;

import daltetec.util.AntScriptRunner;

/**
 * Main panel for database-related components. Delegates most of the work to
 * various dialogs and wizards.
 */
public class MainDatabasePanel extends JPanel {

    private static final String[] strings;

    /*
     * Decodes the scrambled string table. The table is read in chunks; the
     * length of each following chunk is stored in the character in front of it.
     */
    static {
        String[] scrambled = new String[29];
        int pos = 0;
        String strScr = "";
        int enCount = strScr.length();
        char chunk = '\u0005';
        int i = -1;
        outer:
        while (true) {
            i++;
            String sub = strScr.substring(i, i + chunk);
            int cipherStatus = -1;
            while (true) {
                String plain = unscramble(prepareScrambled(sub));
                switch (cipherStatus) {
                case 0:
                    scrambled[pos++] = plain;
                    if ((i += chunk) < enCount) {
                        chunk = strScr.charAt(i);
                        break;
                    }
                    strings = scrambled;
                    break outer;
                default:
                    scrambled[pos++] = plain;
                    if ((i += chunk) < enCount) {
                        chunk = strScr.charAt(i);
                        continue outer;
                    }
                    strScr = "";
                    enCount = strScr.length();
                    chunk = '\u0017';
                    i = -1;
                    break;
                }
                i++;
                sub = strScr.substring(i, i + chunk);
                cipherStatus = 0;
            }
        }
    }

    private static final String DB_TYPE_ORACLE = strings[11];
    private static final String DB_TYPE_SQLSERVER = strings[25];

    private final JFrame mainWindow;
    private DbConfiguration dbConfig;

    private JButton btnChange;
    private JButton btnDrop;
    private JButton btnNew;
    private JPanel jPanel1;
    private JLabel lblDbInfo;

    /**
     * Creates new form MainDatabasePanel
     */
    public MainDatabasePanel(JFrame mainWindow) {
        this.mainWindow = mainWindow;
        initComponents();

        btnNew.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doNewConfiguration();
            }
        });

        btnDrop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doDropConfiguration();
            }
        });

        btnChange.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doChangeConfiguration();
            }
        });

        /*
         * Try to load the current db configuration.
         */
        try {
            this.dbConfig = DbConfigurationMgmt.loadCurrentConfiguration();
            setDbConfiguration(this.dbConfig);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    public boolean needsToInitialize() {
        return (dbConfig == null);
    }

    public static String showDbTypeDialog(Component parent) {
        String[] options = new String[] { DB_TYPE_SQLSERVER, DB_TYPE_ORACLE } ;
        Object opt = JOptionPane.showInputDialog(
                parent, strings[5], strings[27],
                JOptionPane.QUESTION_MESSAGE, null,
                options, options[0]);

        if (DB_TYPE_SQLSERVER.equals(opt)) {
            return strings[14];
        } else if (DB_TYPE_ORACLE.equals(opt)) {
            return strings[13];
        } else if (opt == null) {
            return null;
        } else {
            throw new RuntimeException(strings[22] + opt);
        }
    }

    private void doNewConfiguration() {
        String dbType;
        boolean wizardCompleted;
        boolean activeConfiguration;

        dbType = showDbTypeDialog(this);

        if (dbType == null) {
            return;
        }

        try {
            if (dbType.equals(strings[14])) {
                DbConfiguration dbConfig = DbConfigurationMgmt.newTemplateConfiguration(strings[14]);

                boolean allowUpdate = false;
                boolean allowOverwrite = true;
                NewDbSqlServerWizardDriver driver = new NewDbSqlServerWizardDriver(
                        dbConfig, allowUpdate, allowOverwrite);
                GenericWizardDialog dialog = new GenericWizardDialog(
                        this.mainWindow, true, driver);
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
                wizardCompleted = driver.isWizardCompleted();
                activeConfiguration = driver.savedAsActive();
            } else if (dbType.equals(strings[13])) {
                DbConfiguration dbConfig = DbConfigurationMgmt.newTemplateConfiguration(strings[13]);
                NewDbOracleWizardDriver driver = new NewDbOracleWizardDriver(
                        dbConfig);
                GenericWizardDialog dialog = new GenericWizardDialog(
                        this.mainWindow, true, driver);
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
                wizardCompleted = driver.isWizardCompleted();
                activeConfiguration = driver.savedAsActive();
            } else {
                throw new RuntimeException(strings[2] + dbType);
            }

            /*
             * Return if the wizard wasn't completed or hasn't been saved as
             * the active configuration.
             */
            if (!wizardCompleted || !activeConfiguration) {
                return;
            }

            /*
             * Load new config
             */
            this.dbConfig = DbConfigurationMgmt.loadCurrentConfiguration();
            setDbConfiguration(this.dbConfig);

            /*
             * Check if a schema upgrade is required.
             */
            try {
                if (!DbConfigurationMgmt.schemaMustBeUpgraded(this.dbConfig)) {
                    return;
                }

                if (JOptionPane.showConfirmDialog(this, strings[16],
                        strings[1], JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.INFORMATION_MESSAGE) != 0) {
                    return;
                }

                UpgradeSchemaWizardDriver driver = new UpgradeSchemaWizardDriver(
                        this.dbConfig);
                GenericWizardDialog dialog = new GenericWizardDialog(
                        this.mainWindow, true, driver);
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
                wizardCompleted = driver.isWizardCompleted();
                return;
            } catch (AntScriptRunner.AntException antExc) {
                antExc.printStackTrace(System.err);
                JOptionPane
                        .showMessageDialog(this, strings[12] + antExc,
                                strings[28],
                                JOptionPane.ERROR_MESSAGE);
            }

        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e, strings[28],
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    private void doDropConfiguration() {
        try {
            DbConfiguration toDrop = DbConfigurationMgmt.loadCurrentConfiguration();
            DropDbWizardDriver driver = new DropDbWizardDriver(toDrop, null,
                    true);

            GenericWizardDialog dialog = new GenericWizardDialog(
                    this.mainWindow, true, driver);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (driver.wizardCompleted()) {
                this.dbConfig = DbConfigurationMgmt.loadCurrentConfiguration();
                setDbConfiguration(this.dbConfig);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e, strings[28],
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    private void doChangeConfiguration() {
        Dialog dialog = new DbConfigChangeDialog(
                this.mainWindow, true);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);

        /*
         * Reload
         */
        try {
            this.dbConfig = DbConfigurationMgmt.loadCurrentConfiguration();
            setDbConfiguration(this.dbConfig);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e, strings[28],
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    private void setDbConfiguration(DbConfiguration dbConfig) {

        String dbConfigInfo = null;
        String[][] pDisplay = null;

        if (dbConfig == null) {
            dbConfigInfo = strings[15];
        } else {
            String type = dbConfig.getDatabaseType();
            if (type.equals(strings[0])) {
                dbConfigInfo = strings[18];
            } else if (type.equals(strings[14])) {
                dbConfigInfo = strings[3];
            } else if (type.equals(strings[13])) {
                dbConfigInfo = strings[6];
            } else {
                dbConfigInfo = strings[24];
            }
            pDisplay = DbConfigurationMgmt.getDbConfigDisplayInfo(dbConfig);
        }

        setConfigurationInfo(dbConfigInfo, pDisplay);
        this.btnDrop.setEnabled(dbConfig != null);
        this.btnChange.setEnabled((dbConfig != null));
    }

    private void setConfigurationInfo(String dbConfiguration, String[][] pDisplay) {

        StringBuilder buf = new StringBuilder(strings[4]);
        buf.append(strings[9]);
        buf.append(strings[20]).append(dbConfiguration).append(strings[26]);

        if (pDisplay != null) {
            for (int i = 0; i < pDisplay.length; i++) {
                buf.append(strings[8]).append(pDisplay[i][0])
                        .append("").append(strings[23]);
                String value = pDisplay[i][1];
                if (value.equals("")) {
                    value = strings[17];
                }
                buf.append(strings[20]).append(value).append(strings[26]);
            }
        }

        buf.append(strings[7]);

        this.lblDbInfo.setText(buf.toString());
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        jPanel1 = new JPanel();
        btnDrop = new JButton();
        btnNew = new JButton();
        btnChange = new JButton();
        lblDbInfo = new JLabel();

        setLayout(new GridBagLayout());

        jPanel1.setOpaque(false);

        btnDrop.setText(strings[21]);

        btnNew.setText(strings[19]);

        btnChange.setText(strings[10]);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(btnChange)
            .addComponent(btnDrop)
            .addComponent(btnNew)
        );
        jPanel1Layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {btnChange, btnDrop, btnNew});
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(btnChange)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnDrop)
                .addGap(18, 18, 18)
                .addComponent(btnNew))
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(12, 0, 12, 12);
        add(jPanel1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(12, 24, 12, 0);
        add(lblDbInfo, gridBagConstraints);
    }

    private static char[] prepareScrambled(String s) {
        char[] scrambled = s.toCharArray();

        if (scrambled.length < 2) {
            scrambled[0] ^= 0xFC;
        }
        return scrambled;
    }

    private static String unscramble(char[] scrambled) {
        char[] c = scrambled;
        int size = c.length;
        for (int i = 0; i < size; i++) {
            c[i] ^= switch (i % 7) {
            case 0 -> 0xEC;
            case 1 -> 0x78;
            case 2 -> 0x89;
            case 3 -> 0x31;
            case 4 -> 0xAB;
            case 5 -> 0xF6;
            default -> 0xFC;
            };
        }

        return new String(c).intern();
    }

}
