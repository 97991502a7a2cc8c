package scanclient.admintool;

import java.awt.Dialog;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import scanclient.admintool.gui.GenericWizardDialog;
import scanclient.admintool.gui.MainWindow;
import scanclient.admintool.gui.PleaseWaitDialog;
import scanclient.admintool.gui.database.MainDatabasePanel;
import scanclient.admintool.gui.database.NewDbOracleWizardDriver;
import scanclient.admintool.gui.database.NewDbSqlServerWizardDriver;
import scanclient.admintool.gui.database.UpgradeSchemaWizardDriver;
import scanclient.admintool.gui.licensing.AcquireLicenseWizardDriver;

import daltetec.branding.Brand;
import daltetec.util.AntScriptRunner;

/**
 * Main class for the Admin Tool.
 */
public class Main {

    /** Command-line mode spec */
    static final String ARG_MODE;

    private static Mode mode;
    private static boolean inDevEnv = false;
    private static String productName = null;

    /** Main method. */
    public static void main(String[] args) {
        System.out.println(strings[18]);
        System.exit(1);
    }

    /** Main routine. */
    public static void start(String modeStr, String[] rawArgs) {

        // Special args
        List<String> args = new ArrayList<String>(rawArgs.length);
        for (String arg : rawArgs) {
            args.add(arg.toLowerCase().trim());
        }
        final boolean optNoMainWindow = args.contains(strings[19]);
        final boolean optDefaultDbConfig = args.contains(strings[7]);
        boolean skipUpgrade = args.contains(strings[5]);

        boolean didRedirectOutputToLogs = false;
        try {

            // Redirect output to logs unless the system property says otherwise
            if (false == Boolean.parseBoolean(System.getProperty(strings[9], strings[0]))) {
                System.setOut(new PrintStream(new FileOutputStream(strings[3], true), true));
                System.setErr(new PrintStream(new FileOutputStream(strings[16], true), true));
                didRedirectOutputToLogs = true;
            }
            System.out.println("" + new Date());
            System.err.println("" + new Date());

            // Get running mode
            Main.mode = Mode.valueOfIgnoreCase(modeStr);
            System.out.println(strings[4] + Main.mode.name());

            // Are we running in the Dev Environment?
            String psgDir = System.getProperty(strings[9]);
            Main.inDevEnv = (psgDir != null) && psgDir.equals(strings[13]);

            ServiceMgmt.initialize();

            // Use the system look and feel
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }

            // Show a "please wait" dialog.
            final PleaseWaitDialog pwDialog = new PleaseWaitDialog(null, true);

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    pwDialog.setLocationRelativeTo(null);
                    pwDialog.setVisible(true);
                }
            });

            // Does the current configuration need to be reviewed?
            final boolean needDbConfig = (Main.mode == Mode.Full || Main.mode == Mode.ReleaseD);
            DbConfiguration dbConfig = (needDbConfig ? DbConfigurationMgmt.loadCurrentConfiguration() : null);
            final boolean configDb = needDbConfig && (dbConfig == null);
            final boolean hasLicensingConfiguration = hasLicensingConfiguration();
            final LicensingMgmt.LicensingConfiguration licConfig = hasLicensingConfiguration
                    ? LicensingMgmt.checkLicensing() : null;
            final boolean initLicensing = hasLicensingConfiguration
                    && ((licConfig.status == LicensingMgmt.LicensingStatus.NotInited)
                            || (licConfig.status == LicensingMgmt.LicensingStatus.NoLicense));
            boolean needUpgradeDb = false;
            try {
                needUpgradeDb = (dbConfig != null)
                        && !skipUpgrade
                        && DbConfigurationMgmt.schemaMustBeUpgraded(dbConfig);
            } catch (AntScriptRunner.AntException ex) {
                ex.printStackTrace(System.err);
                SwingUtilities.invokeAndWait(new Runnable() {

                    private static final String[] strings = new String[2];

                    // Decode the packed length-prefixed string chunks
                    static {
                        int count = 0;
                        String packed = "";
                        int length = packed.length();
                        char chunkLength = 'M';
                        int pos = -1;
                        while (true) {
                            pos++;
                            strings[count++] = decodeString(decodeChars(packed.substring(pos, pos + chunkLength)));
                            pos += chunkLength;
                            if (pos >= length) {
                                break;
                            }
                            chunkLength = packed.charAt(pos);
                        }
                    }

                    @Override
                    public void run() {
                        JOptionPane.showMessageDialog(pwDialog, strings[0] + ex.getCause().toString(),
                                strings[1], JOptionPane.ERROR_MESSAGE);
                    }

                    private static String decodeString(char[] encryptedChars) {
                        char[] decryptedChars = encryptedChars;

                        // XOR each character with key
                        for (int i = 0, n = decryptedChars.length; i < n; ++i) {
                            int key;
                            switch (i % 7) {
                                case 0: key = 66; break;
                                case 1: key = 15; break;
                                case 2: key = 184; break;
                                case 3: key = 255; break;
                                case 4: key = 69; break;
                                case 5: key = 227; break;
                                default: key = 9; break;
                            }
                            decryptedChars[i] ^= key;
                        }

                        return new String(decryptedChars).intern();
                    }

                    private static char[] decodeChars(String token) {
                        char[] chars = token.toCharArray();
                        if (chars.length < 2) {
                            chars[0] ^= 9;
                        }
                        return chars;
                    }
                });
            }
            final boolean upgradeDb = needUpgradeDb;

            // Show main window
            SwingUtilities.invokeLater(new Runnable() {

                private static final String[] strings = new String[19];

                // Decode the two packed blocks of length-prefixed string chunks
                static {
                    int count = 0;
                    String packed = "";
                    int length = packed.length();
                    char chunkLength = '(';
                    int pos = -1;
                    boolean lastBlock = false;
                    while (true) {
                        pos++;
                        strings[count++] = decodeString(decodeChars(packed.substring(pos, pos + chunkLength)));
                        pos += chunkLength;
                        if (pos < length) {
                            chunkLength = packed.charAt(pos);
                            continue;
                        }
                        if (lastBlock) {
                            break;
                        }
                        packed = "";
                        length = packed.length();
                        chunkLength = '\u0006';
                        pos = -1;
                        lastBlock = true;
                    }
                }

                @Override
                public void run() {
                    pwDialog.setVisible(false);

                    boolean dbWizardCompleted = false;
                    boolean licWizardCompleted = false;
                    boolean upgradeNeeded = upgradeDb;
                    DbConfiguration currentDbConfig = dbConfig;
                    LicensingMgmt.LicensingConfiguration licenseConfig = licConfig;

                    // Do we need to configure or upgrade the database?
                    if (configDb || upgradeNeeded || initLicensing) {

                        JOptionPane.showMessageDialog(null, strings[7]
                                + Main.getProductName() + strings[12],
                                Main.getProductName() + strings[9], JOptionPane.INFORMATION_MESSAGE);

                        // Run database configuration wizard
                        if (configDb) {
                            String dbType = MainDatabasePanel.showDbTypeDialog(null);
                            if (dbType != null) {
                                try {
                                    DbConfiguration newDbConfig = (optDefaultDbConfig
                                            ? DbConfigurationMgmt.getDefaultConfiguration()
                                            : DbConfigurationMgmt.newTemplateConfiguration(dbType));
                                    if (dbType.equals(strings[18])) {
                                        NewDbSqlServerWizardDriver wzd = new NewDbSqlServerWizardDriver(newDbConfig,
                                                optDefaultDbConfig, false);
                                        Dialog wzdDialog = new GenericWizardDialog(null, true, wzd);
                                        wzdDialog.setLocationRelativeTo(null);
                                        wzdDialog.setVisible(true);
                                        dbWizardCompleted = wzd.isWizardCompleted();
                                    } else if (dbType.equals(strings[15])) {
                                        NewDbOracleWizardDriver wzd = new NewDbOracleWizardDriver(newDbConfig);
                                        Dialog wzdDialog = new GenericWizardDialog(null, true, wzd);
                                        wzdDialog.setLocationRelativeTo(null);
                                        wzdDialog.setVisible(true);
                                        dbWizardCompleted = wzd.isWizardCompleted();
                                    }
                                    if (dbWizardCompleted) {
                                        currentDbConfig = DbConfigurationMgmt.loadCurrentConfiguration();
                                        try {
                                            if (currentDbConfig != null
                                                    && DbConfigurationMgmt.schemaMustBeUpgraded(currentDbConfig)) {
                                                upgradeNeeded = true;
                                            }
                                        } catch (AntScriptRunner.AntException ex) {
                                            ex.printStackTrace(System.err);
                                            JOptionPane.showMessageDialog(null, strings[8]
                                                    + ex.getCause().toString(),
                                                    strings[5], JOptionPane.ERROR_MESSAGE);
                                        }
                                    } else {
                                        JOptionPane.showMessageDialog(null, strings[0]
                                                + Main.getProductName() + strings[11],
                                                strings[3], JOptionPane.WARNING_MESSAGE);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace(System.err);
                                    JOptionPane.showMessageDialog(null, strings[2] + ex,
                                            strings[6], JOptionPane.ERROR_MESSAGE);
                                }
                            }
                        }

                        // Run schema upgrade wizard
                        if (upgradeNeeded) {
                            try {
                                UpgradeSchemaWizardDriver wzd = new UpgradeSchemaWizardDriver(currentDbConfig);
                                Dialog wzdDialog = new GenericWizardDialog(null, true, wzd);
                                wzdDialog.setLocationRelativeTo(null);
                                wzdDialog.setVisible(true);
                                if (!wzd.isWizardCompleted()) {
                                    JOptionPane.showMessageDialog(null, strings[17]
                                            + Main.getProductName() + strings[16],
                                            strings[14], JOptionPane.WARNING_MESSAGE);
                                }
                            } catch (AntScriptRunner.AntException ex) {
                                ex.printStackTrace(System.err);
                                JOptionPane.showMessageDialog(null, strings[10]
                                        + ex.getCause().toString(),
                                        strings[5], JOptionPane.ERROR_MESSAGE);
                            }
                        }

                        // Check if licensing configuration is needed
                        if (initLicensing) {
                            AcquireLicenseWizardDriver wzd = new AcquireLicenseWizardDriver(licenseConfig);
                            Dialog wzdDialog = new GenericWizardDialog(null, true, wzd);
                            wzdDialog.setLocationRelativeTo(null);
                            wzdDialog.setVisible(true);

                            licWizardCompleted = wzd.isWizardCompleted();
                            if (licWizardCompleted) {
                                // recheck the licensing status
                                try {
                                    licenseConfig = LicensingMgmt.checkLicensing();
                                } catch (AntScriptRunner.AntException ex) {
                                    ex.printStackTrace(System.err);
                                    JOptionPane.showMessageDialog(null, strings[1] + ex,
                                            strings[6], JOptionPane.ERROR_MESSAGE);
                                }
                            } else {
                                JOptionPane.showMessageDialog(null, strings[13],
                                        strings[4], JOptionPane.WARNING_MESSAGE);
                            }
                        }

                        if (dbWizardCompleted || (licWizardCompleted && Main.mode != Mode.Standalone)) {
                            if (ServiceMgmt.getInstance() != null) {
                                if (Main.isIttcLsMode()) {
                                    // Restart IttcLicServer if it exists and is running
                                    boolean restartIttcLicServer = ServiceMgmt.getInstance()
                                            .serviceExists(ServiceMgmt.Service.IttcLicServer)
                                            && ServiceMgmt.getInstance().serviceRunning(ServiceMgmt.Service.IttcLicServer);
                                    if (restartIttcLicServer && MainWindow.confirmServiceRestart(null)) {
                                        MainWindow.restartServices(ServiceMgmt.Service.IttcLicServer);
                                    }
                                } else {
                                    // Restart WebServer and ReleaseDaemon if they exist and are running
                                    boolean restartWebServer = ServiceMgmt.getInstance()
                                            .serviceExists(ServiceMgmt.Service.WebServer)
                                            && ServiceMgmt.getInstance().serviceRunning(ServiceMgmt.Service.WebServer);
                                    boolean restartReleaserDeamon = ServiceMgmt.getInstance()
                                            .serviceExists(ServiceMgmt.Service.ReleaseDaemon)
                                            && (ServiceMgmt.getInstance().serviceRunning(ServiceMgmt.Service.ReleaseDaemon) || optNoMainWindow);
                                    if ((restartWebServer || restartReleaserDeamon)
                                            && MainWindow.confirmServiceRestart(null)) {
                                        if (restartWebServer) {
                                            MainWindow.restartServices(ServiceMgmt.Service.WebServer);
                                        }
                                        if (restartReleaserDeamon) {
                                            MainWindow.restartServices(ServiceMgmt.Service.ReleaseDaemon);
                                        }
                                    }
                                }
                            } else {
                                MainWindow.showRestartMessage(null);
                            }
                        }

                    }

                    if (optNoMainWindow) {
                        // Exit without opening the main window
                        System.exit(0);
                    }

                    // Lastly, open the main window
                    MainWindow mainWindow = new MainWindow(licenseConfig);
                    mainWindow.setLocationRelativeTo(null);
                    mainWindow.setVisible(true);

                }

                private static String decodeString(char[] encryptedChars) {
                    char[] decryptedChars = encryptedChars;

                    // XOR each character with key
                    for (int i = 0, n = decryptedChars.length; i < n; ++i) {
                        int key;
                        switch (i % 7) {
                            case 0: key = 28; break;
                            case 1: key = 80; break;
                            case 2: key = 5; break;
                            case 3: key = 46; break;
                            case 4: key = 8; break;
                            case 5: key = 158; break;
                            default: key = 31; break;
                        }
                        decryptedChars[i] ^= key;
                    }

                    return new String(decryptedChars).intern();
                }

                private static char[] decodeChars(String token) {
                    char[] chars = token.toCharArray();
                    if (chars.length < 2) {
                        chars[0] ^= 0x1f;
                    }
                    return chars;
                }
            });

        } catch (Exception e) {
            // If we had an error above, print it out. We also show it to the
            // user so that he knows that something is out of whack.
            e.printStackTrace(System.err);

            // If output was not redirected to the logs, append the error to a
            // standalone log.
            if (!didRedirectOutputToLogs) {
                File errLog = new File(strings[10]);
                try {
                    PrintStream errLogOut = new PrintStream(new FileOutputStream(errLog, true));
                    errLogOut.println();
                    errLogOut.println(new Date());
                    e.printStackTrace(errLogOut);
                    errLogOut.flush();
                    errLogOut.close();
                } catch (IOException e1) {
                    // ignored
                }
            }

            JOptionPane.showMessageDialog(null, strings[1] + e.toString(),
                    strings[11], JOptionPane.ERROR_MESSAGE);

        }

    }

    /** Prints usage */
    static void printUsage(String message) {
        if ((message != null) && !message.isEmpty()) {
            System.out.println(message);
        }
        System.out.println(strings[14]);
        System.out.println(strings[8]);
        System.out.println(strings[12]);
    }

    public static boolean isInDevEnv() {
        return Main.inDevEnv;
    }

    /** @return running mode */
    public static Mode getMode() {
        return Main.mode;
    }

    /**
     * @return <code>true</code> if running in IttcLs mode, or in TrxHtml mode
     *         with the licensing script present
     */
    public static boolean isIttcLsMode() {
        return (Main.mode == Mode.IttcLs) || (Main.mode == Mode.TrxHtml
                && LicensingMgmt.getLicensingScript().exists());
    }

    /** @return <code>true</code> if running in ReleaseD mode */
    public static boolean isReleasedMode() {
        return Main.mode == Mode.ReleaseD;
    }

    /** @return <code>true</code> if we have licensing capabilities */
    public static boolean hasLicensingConfiguration() {
        return (Main.mode == Mode.Full) || (Main.mode == Mode.IttcLs) || (Main.mode == Mode.Standalone)
                || ((Main.mode == Mode.TrxHtml) && LicensingMgmt.getLicensingScript().exists());
    }

    /** @return product name */
    public static String getProductName() {
        if (productName != null) {
            return productName;
        } else {
            try {
                productName = Brand.getInstance().getString(Brand.PRODUCT_NAME);
                System.out.println(strings[15] + productName);
            } catch (Exception e) {
                System.err.println(strings[6]);
                e.printStackTrace(System.err);
                productName = strings[2];
            }
            return productName;
        }
    }

    private static final String[] strings = new String[20];

    // Decode the two packed blocks of length-prefixed string chunks
    static {
        int count = 0;
        String packed = "";
        int length = packed.length();
        char chunkLength = '\u0005';
        int pos = -1;
        boolean lastBlock = false;
        while (true) {
            pos++;
            strings[count++] = decodeString(decodeChars(packed.substring(pos, pos + chunkLength)));
            pos += chunkLength;
            if (pos < length) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            length = packed.length();
            chunkLength = 'F';
            pos = -1;
            lastBlock = true;
        }
        ARG_MODE = strings[17];
    }

    private static String decodeString(char[] encryptedChars) {
        char[] decryptedChars = encryptedChars;

        // XOR each character with key
        for (int i = 0, n = decryptedChars.length; i < n; ++i) {
            int key;
            switch (i % 7) {
                case 0: key = 50; break;
                case 1: key = 186; break;
                case 2: key = 108; break;
                case 3: key = 30; break;
                case 4: key = 63; break;
                case 5: key = 243; break;
                default: key = 169; break;
            }
            decryptedChars[i] ^= key;
        }

        return new String(decryptedChars).intern();
    }

    private static char[] decodeChars(String token) {
        char[] chars = token.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xa9;
        }
        return chars;
    }

}
