/*
 * Swing panel for the admin tool that shows the licensing status, the details of one license, and
 * buttons to show details, refresh, replace, remove or add licenses. setLicensingConfig is the
 * entry point: it sets the status texts and colours, fills the license fields through setLicenses
 * and setLicense, and stores the configuration that the button handlers read later. It must
 * therefore be called before any button is used. Add and replace both go through
 * addOrReplaceLicense, which either runs the acquire-license wizard or installs a chosen file with
 * an Ant script. Remove also runs the Ant script. After add, replace or remove, the panel re-reads
 * the state with LicensingMgmt.checkLicensing and passes it back into setLicensingConfig, and add,
 * replace and refresh may then offer to restart running services. Fixed texts come from a string
 * table that the static initializer builds once and that the code reads by fixed index.
 */
package scanclient.admintool.gui.licensing;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import scanclient.admintool.AdminToolAntScriptRunner;
import scanclient.admintool.LicensingMgmt;
import scanclient.admintool.LicensingMgmt.LicenseInfo;
import scanclient.admintool.LicensingMgmt.LicensingConfiguration;
import scanclient.admintool.Main;
import scanclient.admintool.ServiceMgmt;
import scanclient.admintool.ServiceMgmt.Service;
import scanclient.admintool.gui.GenericWizardDialog;
import scanclient.admintool.gui.MainWindow;
import scanclient.admintool.gui.database.NewDbSummaryPanel;

import daltetec.util.AntScriptRunner.AntException;

/**
 * Panel for viewing licensing status information in the admin tool.
 * <p>
 * Includes functionality for adding, removing, replacing, and refreshing licenses depending on the admin tools mode.
 * @see Main#isIttcLsMode()
 */
public class LicensingStatusPanel extends JPanel {

    /**
     * Texts of the two choices in the add/replace dialog, both taken from the string table by the
     * static initializer. addOrReplaceLicense passes these objects as the dialog options and
     * compares the returned choice with equals, so both texts must differ.
     */
    private final static String LIC_OPT_DOWNLOAD;
    private final static String LIC_OPT_SELECT;

    /**
     * Last configuration passed to setLicensingConfig and null until that first call. The wizard
     * constructors, the details button and the single-license refresh path all read it, and so
     * does the system-type check on a chosen file.
     */
    private LicensingConfiguration licConfig;
    /**
     * Short date style in the default locale, used for the issue and expiry labels. DateFormat is
     * not thread-safe; here only setLicense uses this instance.
     */
    private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    /**
     * Owner of every dialog, chooser and wizard this panel opens, and the argument passed to the
     * MainWindow restart helpers.
     */
    private final JFrame mainWindow;

    private JButton addBtn;
    private JLabel descLbl;
    private JButton detailsBtn;
    private JLabel expiresLbl;
    private Box.Filler filler1;
    private JLabel headLbl;
    private JLabel issuedLbl;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JPanel jPanel2;
    private JPanel jPanel3;
    /**
     * The key label and key field are always hidden by the constructor, yet setLicense and
     * setLicenses still write the license key into keyTF.
     */
    private JLabel keyLbl;
    private JTextField keyTF;
    private JLabel licFileLbl;
    private JTextField licenseTF;
    /**
     * Raw combo box. initComponents fills it with four placeholder strings. Once setLicenses runs
     * in the multi-license mode, it holds LicenseInfo items, which the handlers cast the selection
     * to.
     */
    private JComboBox licensesCMB;
    private JButton refreshBtn;
    private JButton removeBtn;
    private JButton replaceBtn;
    private JTextField serialTF;
    private JLabel statusLbl;

    /**
     * Text table filled once by the static initializer. Every fixed label, message, dialog title,
     * Ant property name and target name in this class is looked up here by a constant index.
     */
    private final static String[] strings;

    // decodes the scrambled string table, stored as length-prefixed chunks
    static {
        // 62 slots; each index used elsewhere in the class must stay below this size, and it
        // depends on the order in which the chunks were stored.
        final String[] decoded = new String[62];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // The length of the next chunk is held as a char and added to pos as a number. After each
        // chunk, the char that follows it becomes the next length.
        char chunkLength = '+';
        // pos starts one before the first length char, so the pre-increment below moves it past
        // that char onto the first chunk character.
        int pos = -1;
        outer: while (true) {
            pos++;
            // Each chunk covers chunkLength characters, starting right after its length char.
            String chunk = encoded.substring(pos, pos + chunkLength);
            // -1 marks the first source string, which the default branch handles. It becomes 0
            // once the second source string is being read.
            int state = -1;
            while (true) {
                // toChars and fromChars turn the raw chunk into its text; the result goes into the
                // next free slot of decoded.
                final String value = fromChars(toChars(chunk));
                switch (state) {
                    case 0:
                        decoded[count++] = value;
                        // Moves past the chunk. If characters remain, the char at the new position
                        // gives the next chunk length and the inner loop reads on in state 0.
                        if ((pos += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(pos);
                            break;
                        }
                        // The second source string is used up, so the table is published and the
                        // two option constants are taken from their fixed slots.
                        strings = decoded;
                        LIC_OPT_SELECT = decoded[48];
                        LIC_OPT_DOWNLOAD = decoded[28];
                        break outer;
                    default:
                        decoded[count++] = value;
                        // During the first pass, continue outer restarts at the pos++ step, which
                        // skips the new length char and cuts the next chunk.
                        if ((pos += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(pos);
                            continue outer;
                        }
                        // The first source string is used up. Decoding resets to the second source
                        // with a fresh position and a new starting chunk length, while count keeps
                        // running so its texts fill the following slots.
                        encoded = "";
                        encodedLength = ""
                                .length();
                        chunkLength = '\n';
                        pos = -1;
                        break;
                }
                // Skips the length char, then cuts the next chunk; state 0 routes it to the
                // second-pass branch.
                pos++;
                chunk = encoded.substring(pos, pos + chunkLength);
                state = 0;
            }
        }
    }

    /**
     * Create a new instance for use by a given parent frame.
     * @param mainWindow the parent frame
     */
    public LicensingStatusPanel(final JFrame mainWindow) {
        // mainWindow is assigned before initComponents, and initComponents must run before the
        // lines below, because they use the components it creates.
        this.mainWindow = mainWindow;
        initComponents();

        // always hide "software key" option
        keyLbl.setVisible(false);
        keyTF.setVisible(false);
        
        // adjust GUI
        if (Main.isIttcLsMode()) {
            headLbl.setText(strings[57]);
            licenseTF.setVisible(false);
        } else {
            headLbl.setText(strings[54]);
            licensesCMB.setVisible(false);
        }
    }

    /**
     * Update this panel with new licensing information.
     * @param licConfig the new licensing configuration to use
     */
    public void setLicensingConfig(final LicensingConfiguration licConfig) {
        // show remove and add buttons only in ittc mode
        final boolean ittcLsMode = Main.isIttcLsMode();
        // In the multi-license mode, remove and add are shown here on every call; the no-license
        // branch below may show add in the other mode too.
        removeBtn.setVisible(ittcLsMode);
        addBtn.setVisible(ittcLsMode);

        // Fills the detail fields first, so the status branches below can still clear licenseTF
        // and the combo box for the no-license case.
        setLicenses(licConfig.licenses);

        // Refresh is offered only when at least one license exists, because
        // refreshLicenseActionPerformed reads the selected or first license key without a check.
        final boolean hasLicenses = (licConfig.licenses != null && licConfig.licenses.length > 0);
        refreshBtn.setEnabled(hasLicenses);

        // Exactly one branch sets the status text, its colour and the description; only the
        // no-license branch also clears fields and changes button visibility.
        if (licConfig.status == LicensingMgmt.LicensingStatus.Valid) {
            statusLbl.setText(strings[9]);
            statusLbl.setForeground(Color.GREEN);
            descLbl.setText(strings[47]);
        } else if (licConfig.status == LicensingMgmt.LicensingStatus.NotInited
                || licConfig.status == LicensingMgmt.LicensingStatus.NoLicense) {
            statusLbl.setText(strings[11]);
            statusLbl.setForeground(Color.RED);
            descLbl.setText(strings[61]);
            // Entry 15 is the blank value this class writes into every empty field; setLicenses
            // has already applied it for an empty license list.
            licenseTF.setText(strings[15]);
            licensesCMB.removeAllItems();
            // show "add" button to acquire a license
            addBtn.setVisible(true);
            addBtn.setEnabled(true);
            // These visibility changes are not undone by the other branches. Only the
            // license-error branch makes replace visible again, and no code in this class shows
            // refresh again after this.
            refreshBtn.setVisible(false);
            replaceBtn.setVisible(false);
        } else if (licConfig.status == LicensingMgmt.LicensingStatus.ConfigError
                || licConfig.status == LicensingMgmt.LicensingStatus.NoKey) {
            statusLbl.setText(strings[50]);
            statusLbl.setForeground(Color.RED);
            // htmlize wraps texts longer than 60 characters so the description label does not grow
            // wide.
            descLbl.setText(htmlize(strings[27]));
        } else if (licConfig.status == LicensingMgmt.LicensingStatus.LicenseError) {
            statusLbl.setText(strings[42]);
            statusLbl.setForeground(Color.RED);
            descLbl.setText(htmlize(licConfig.invalidCause));
            // show "Replace" button to acquire a new license
            replaceBtn.setVisible(true);
            replaceBtn.setEnabled(true);
        } else {        // catch other errors
            statusLbl.setText(strings[18]);
            statusLbl.setForeground(Color.RED);
            descLbl.setText(htmlize(strings[6] + licConfig.invalidCause));
        }
        // Stored last; the branches above read only the licConfig parameter, not this field.
        this.licConfig = licConfig;
    }


    private void setLicenses(final LicenseInfo[] lics) {
        // A null array is handled the same as an empty one.
        if (lics != null && lics.length > 0) {
            // In the multi-license mode all licenses go into the combo box. Otherwise only element
            // 0 is shown and any further licenses are ignored.
            if (Main.isIttcLsMode()) {
                licensesCMB.removeAllItems();
                for (final LicenseInfo li : lics) {
                    licensesCMB.addItem(li);
                }
                // The handler is called directly with a null event, which it never reads, so the
                // fields and buttons show license 0 right after the list is filled.
                licensesCMB.setSelectedIndex(0);
                licensesCMBActionPerformed(null);
            } else {
                setLicense(lics[0]);  // just first license
            }
        } // no license?
        else {
            // The no-license case blanks every field and disables the license-specific buttons;
            // setLicensingConfig may enable add again right after.
            licenseTF.setText(strings[15]);
            licensesCMB.removeAllItems();
            licFileLbl.setText(strings[15]);
            keyTF.setText(strings[15]);
            serialTF.setText(strings[15]);
            issuedLbl.setText(strings[15]);
            expiresLbl.setText(strings[15]);
            detailsBtn.setEnabled(false);
            // cannot replace -- no license!
            replaceBtn.setEnabled(false);
            // cannot remove as no license!
            removeBtn.setEnabled(false);
            addBtn.setEnabled(false);
        }
    }

    /** Adds or replaces a license, either downloaded via the wizard or selected from a file.
     *  @param replace replace license if true otherwise add this license */
    private void addOrReplaceLicense(final boolean replace) {
        // The replace flag only picks the texts shown here and in the confirmation dialog. Both
        // paths run the same steps for add and replace.
        final String msg = (replace ? strings[49] : strings[31]);
        final String title = (replace ? strings[7] : strings[10]);

        // The dialog returns the chosen option object, or null if it is cancelled, in which case
        // neither branch runs and nothing is restarted.
        final Object result = JOptionPane.showInputDialog(mainWindow, msg, title,
            JOptionPane.QUESTION_MESSAGE, null,
            new Object[]{LIC_OPT_DOWNLOAD, LIC_OPT_SELECT}, LIC_OPT_DOWNLOAD);
        boolean refresh = false;
        if (LIC_OPT_DOWNLOAD.equals(result)) {
            // add/replace via downloading from licensing server
            final AcquireLicenseWizardDriver wizard = new AcquireLicenseWizardDriver(licConfig);
            final Dialog dlg = new GenericWizardDialog(mainWindow, true, wizard);
            dlg.setLocationRelativeTo(mainWindow);
            dlg.setVisible(true);

            // The wizard's completion flag is read once setVisible returns. If the wizard did not
            // finish, nothing is re-checked or restarted.
            if (wizard.isWizardCompleted()) { // finished
                try {
                    setLicensingConfig(LicensingMgmt.checkLicensing());
                } catch (AntException e) {
                    e.printStackTrace(System.err);
                    JOptionPane
                        .showMessageDialog(mainWindow, strings[19] + e, strings[21], JOptionPane.ERROR_MESSAGE);
                }
                // Set even when checkLicensing failed, so the service restart is still offered
                // after a completed wizard.
                refresh = true;
            }
        } // from file
        else if (LIC_OPT_SELECT.equals(result)) {
            // The chooser opens in the licensing directory and filters by the file extension taken
            // from table entries 5 and 52.
            final JFileChooser directorySelector = new JFileChooser(LicensingMgmt.getLicensingDir());
            directorySelector.setFileFilter(new FileNameExtensionFilter(strings[5], strings[52]));

            if (directorySelector.showOpenDialog(mainWindow) == JFileChooser.APPROVE_OPTION) {
                final File licFile = directorySelector.getSelectedFile();
                final LicenseInfo licInfo;
                try {
                    // Any exception while reading the file is reported and ends the method before
                    // anything is copied or installed.
                    licInfo = LicensingMgmt.getLicenseInfo(licFile);
                } catch (Exception e1) {
                    e1.printStackTrace(System.err);
                    JOptionPane.showMessageDialog(mainWindow, strings[34] + e1, strings[21],
                        JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // A file for a different system type is refused before any change is made.
                if (licInfo.systemType != licConfig.systemType) {
                    JOptionPane
                        .showMessageDialog(mainWindow, strings[32], strings[21], JOptionPane.ERROR_MESSAGE);
                    return;
                }
                {
                    // confirm if to add license file or replace license
                    final NewDbSummaryPanel p = new NewDbSummaryPanel();
                    p.setSubtitle(strings[46]);
                    p.setSummary(licInfo.summary);
                    // The closing sentence of the message depends on the replace flag.
                    p.setMessage(strings[36] + (replace ? strings[0] : strings[51]));

                    p.setTitle(null);
                    final boolean addOrRplLicense = (JOptionPane.showConfirmDialog(mainWindow, p,
                        (replace ? strings[7] : strings[38]),
                        JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.YES_OPTION);
                    if (addOrRplLicense) {
                        // The Boolean has three outcomes: null means the copy step was given up
                        // and the method stops, while true or false go on to the install. Only
                        // true later deletes the chosen source file.
                        final Boolean copied = LicensingMgmt
                            .copyLicenseToLicensingDir(licFile, mainWindow);
                        if (copied == null) {
                            return;
                        }

                        // invoke license installation
                        try {
                            // The install target runs with the license key and the path that the
                            // copied file has under the licensing directory. The path is built
                            // from the chosen file's name, so the copy step must keep that name.
                            final File antScript = LicensingMgmt.getLicensingScript();
                            final AdminToolAntScriptRunner at = new AdminToolAntScriptRunner(antScript,
                                strings[4], 4);

                            at.setProperty(strings[45], licInfo.key);
                            // Built from the licensing directory and the chosen file's name rather
                            // than from licFile itself, so the script reads the copy in the
                            // licensing directory.
                            final File licFile2 = new File(LicensingMgmt.getLicensingDir(), licFile.getName());
                            at.setProperty(strings[2], licFile2.getAbsolutePath());
                            at.runTarget(strings[29]);
                        } catch (AntException e) {
                            e.printStackTrace(System.err);
                            JOptionPane.showMessageDialog(mainWindow, strings[22] + e,
                                strings[21], JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        // The source file is deleted only after the Ant run has succeeded; a
                        // failed install returns earlier and leaves the file in place.
                        if (copied) {
                            licFile.delete();
                        }
                        JOptionPane.showMessageDialog(mainWindow, strings[56], strings[30],
                            JOptionPane.INFORMATION_MESSAGE);
                        // now licensed?
                        try {
                            // Re-reads the licensing state so the status, fields and buttons show
                            // the newly installed license.
                            setLicensingConfig(LicensingMgmt.checkLicensing());
                        } catch (AntException e) {
                            e.printStackTrace(System.err);
                            JOptionPane.showMessageDialog(mainWindow, strings[23] + e,
                                strings[21], JOptionPane.ERROR_MESSAGE);
                        }
                        // As in the download branch, the restart is offered even if this re-check
                        // threw.
                        refresh = true;
                    }
                }
            }
        }
        // Reached on every path that did not return early; restartServices runs only after a
        // completed wizard or an installed file.
        if (refresh) {
            restartServices();
        }
    }

    private void restartServices() {
        // Without a ServiceMgmt instance, service state cannot be queried, so only a generic
        // restart message is shown.
        if (ServiceMgmt.getInstance() != null) {
            // A service counts only if it both exists and is running, so stopped or absent
            // services are never restarted.
            final boolean isServer = ServiceMgmt.getInstance().serviceExists(Service.WebServer)
                && ServiceMgmt.getInstance().serviceRunning(Service.WebServer);
            final boolean isRelDaemon = ServiceMgmt.getInstance().serviceExists(Service.ReleaseDaemon)
                && ServiceMgmt.getInstance().serviceRunning(Service.ReleaseDaemon);

            // One confirmation covers both services. Each one that is running is then restarted
            // with its own call.
            if ((isServer || isRelDaemon) && MainWindow.confirmServiceRestart(mainWindow)) {
                if (isServer) {
                    MainWindow.restartServices(Service.WebServer);
                }
                if (isRelDaemon) {
                    MainWindow.restartServices(Service.ReleaseDaemon);
                }
            }
        } else {
            MainWindow.showRestartMessage(mainWindow);
        }
    }

    private void refreshLicenseActionPerformed() {
        boolean refresh = false;
        final AcquireLicenseWizardDriver wizard;
        // Picks the license key to refresh: the combo selection in the multi-license mode, and
        // otherwise element 0. The refresh button is enabled only when licenses exist.
        if (Main.isIttcLsMode()) {
            wizard = new AcquireLicenseWizardDriver(licConfig, ((LicenseInfo) licensesCMB.getSelectedItem()).key);
        } else {
            wizard = new AcquireLicenseWizardDriver(licConfig, licConfig.licenses[0].key);
        }
        final Dialog dlg = new GenericWizardDialog(mainWindow, true, wizard);
        dlg.setLocationRelativeTo(mainWindow);
        dlg.setVisible(true);

        // Works like the download branch of addOrReplaceLicense: a completed wizard leads to a
        // re-check and to the restart offer, even if the re-check failed.
        if (wizard.isWizardCompleted()) { // finished
            try {
                setLicensingConfig(LicensingMgmt.checkLicensing());
            } catch (AntException e) {
                // Now licensed?
                e.printStackTrace(System.err);
                JOptionPane
                    .showMessageDialog(mainWindow, strings[19] + e, strings[21], JOptionPane.ERROR_MESSAGE);
            }
            refresh = true;
        }
        if (refresh) {
            restartServices();
        }
    }

    /** Wraps long text into HTML lines of at most 60 characters. */
    private static String htmlize(final String info) {
        // Texts up to 60 characters are returned unchanged. Longer ones are cut into 60-character
        // pieces, each trimmed and followed by table entry 14, after a leading table entry 16.
        final int maxLength = 60;
        if (info.length() <= maxLength) {
            return info;
        }
        final StringBuilder s = new StringBuilder(strings[16]);
        int i = 1;
        // The loop condition compares the old i times 60 with the length before i grows. For a
        // 130-character text: piece 1 is chars 0 to 60, then 60 < 130 gives piece 2, chars 60 to
        // 120, then 120 < 130 gives piece 3, chars 120 to 130, and 180 < 130 stops the loop.
        do {
            final int maxi = Math.min(i * maxLength, info.length());
            s.append(info.substring((i - 1) * maxLength, maxi).trim()).append(strings[14]);
        } while (i++ * maxLength < info.length());
        // Drops the last four characters of the built text before returning it.
        return s.substring(0, s.length() - 4);
    }

    private void setLicense(final LicenseInfo licInfo) {
        // The file, name, key and serial are shown as stored; only the dates are formatted.
        licFileLbl.setText(licInfo.file);
        licenseTF.setText(licInfo.name);
        keyTF.setText(licInfo.key);
        serialTF.setText(licInfo.serial);
        // The issue date is formatted without a null check; only expiry may be null.
        issuedLbl.setText(dateFormat.format(licInfo.issue));
        // A null expiry shows the blank value and is never treated as expired.
        expiresLbl
            .setText(licInfo.expiry != null ? dateFormat.format(licInfo.expiry) : strings[15]);
        // Expired means the expiry is not after the current time, so an expiry equal to now
        // already turns the label red.
        final boolean invalid = licInfo.expiry != null && !licInfo.expiry.after(new Date());
        expiresLbl.setForeground(invalid ? Color.RED : Color.BLACK);
        // Details become available once some license has been shown; setLicenses disables the
        // button again for an empty list.
        detailsBtn.setEnabled(true);
    }

    private void initComponents() {
        headLbl = new JLabel();
        jLabel1 = new JLabel();
        statusLbl = new JLabel();
        descLbl = new JLabel();
        jPanel3 = new JPanel();
        detailsBtn = new JButton();
        refreshBtn = new JButton();
        removeBtn = new JButton();
        addBtn = new JButton();
        replaceBtn = new JButton();
        jPanel2 = new JPanel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        keyLbl = new JLabel();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        keyTF = new JTextField();
        serialTF = new JTextField();
        issuedLbl = new JLabel();
        expiresLbl = new JLabel();
        licenseTF = new JTextField();
        licensesCMB = new JComboBox();
        jLabel2 = new JLabel();
        licFileLbl = new JLabel();
        // Zero minimum and preferred size and the largest short value as maximum, so it takes up
        // only spare space.
        filler1 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 32767));
        GridBagConstraints gridBagConstraints;

        setLayout(new GridBagLayout());

        // Keeps the current style and adds bold; the constructor later replaces this default
        // heading text depending on the mode.
        headLbl.setFont(headLbl.getFont().deriveFont(headLbl.getFont().getStyle() | Font.BOLD));
        headLbl.setText(strings[54]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(15, 10, 0, 0);
        add(headLbl, gridBagConstraints);

        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | Font.BOLD, jLabel1.getFont().getSize() + 1));
        jLabel1.setText(strings[13]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        add(jLabel1, gridBagConstraints);

        statusLbl.setFont(statusLbl.getFont().deriveFont(statusLbl.getFont().getStyle() | Font.BOLD, statusLbl.getFont().getSize() + 1));
        statusLbl.setText(strings[9]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(10, 5, 0, 0);
        add(statusLbl, gridBagConstraints);

        descLbl.setText(strings[47]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        add(descLbl, gridBagConstraints);

        // Button column; the gridy values give the order details, refresh, replace, remove, add
        // from top to bottom, whatever the order in which they are added.
        jPanel3.setLayout(new GridBagLayout());

        detailsBtn.setText(strings[24]);
        detailsBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent evt) {
                    detailsBtnActionPerformed(evt);
                }
            });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        jPanel3.add(detailsBtn, gridBagConstraints);

        refreshBtn.setText(strings[41]);
        refreshBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent evt) {
                    refreshBtnActionPerformed(evt);
                }
            });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        jPanel3.add(refreshBtn, gridBagConstraints);

        removeBtn.setText(strings[33]);
        removeBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent evt) {
                    removeBtnActionPerformed(evt);
                }
            });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        jPanel3.add(removeBtn, gridBagConstraints);

        addBtn.setText(strings[1]);
        addBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent evt) {
                    addBtnActionPerformed(evt);
                }
            });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        jPanel3.add(addBtn, gridBagConstraints);

        replaceBtn.setText(strings[60]);
        replaceBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent evt) {
                    replaceBtnActionPerformed(evt);
                }
            });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        jPanel3.add(replaceBtn, gridBagConstraints);

        // The button column sits in column 2 of the main grid, next to the details grid, which
        // spans columns 0 and 1 of the same row.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(5, 10, 0, 10);
        add(jPanel3, gridBagConstraints);

        // Details grid: labels in column 0 and values in columns 1 and 2, with rows for the name,
        // key, serial, file, issue date and expiry date from top to bottom.
        jPanel2.setLayout(new GridBagLayout());

        jLabel3.setText(strings[17]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        jPanel2.add(jLabel3, gridBagConstraints);

        jLabel4.setText(strings[12]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        jPanel2.add(jLabel4, gridBagConstraints);

        keyLbl.setText(strings[26]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        jPanel2.add(keyLbl, gridBagConstraints);

        jLabel6.setText(strings[43]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        jPanel2.add(jLabel6, gridBagConstraints);

        jLabel7.setText(strings[8]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        jPanel2.add(jLabel7, gridBagConstraints);

        // The value fields are read-only text fields, so users can select and copy the text but
        // not edit it.
        keyTF.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        jPanel2.add(keyTF, gridBagConstraints);

        serialTF.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        jPanel2.add(serialTF, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        jPanel2.add(issuedLbl, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        jPanel2.add(expiresLbl, gridBagConstraints);

        // licenseTF and the combo box share row 0 with equal weight; the constructor hides one of
        // them, leaving the other in its cell.
        licenseTF.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanel2.add(licenseTF, gridBagConstraints);

        // Four placeholder strings from the table fill the combo box until setLicenses replaces
        // them with LicenseInfo items.
        licensesCMB.setModel(new DefaultComboBoxModel(new String[] {
                    strings[35], strings[39], strings[53], strings[20]
                }));
        // The listener is added only after the model is set, so setting the placeholder model does
        // not trigger the cast in the handler.
        licensesCMB.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent evt) {
                    licensesCMBActionPerformed(evt);
                }
            });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanel2.add(licensesCMB, gridBagConstraints);

        jLabel2.setText(strings[40]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        jPanel2.add(jLabel2, gridBagConstraints);

        licFileLbl.setText(strings[55]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        jPanel2.add(licFileLbl, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 20, 0, 0);
        add(jPanel2, gridBagConstraints);

        // Filler in the last row with all vertical weight, so it takes the spare height and keeps
        // the content at the top of the panel.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.weighty = 1.0;
        add(filler1, gridBagConstraints);

    }

    private void licensesCMBActionPerformed(final ActionEvent evt) {
        // The selection is null when the combo box is empty, for example right after
        // removeAllItems, and then nothing changes.
        final LicenseInfo licToShow = (LicenseInfo) licensesCMB.getSelectedItem();
        if (licToShow != null) {
            setLicense(licToShow);
            // Choosing a license enables remove and add, which setLicenses disabled for an empty
            // list.
            removeBtn.setEnabled(true);
            addBtn.setEnabled(true);
        }
    }

    private void detailsBtnActionPerformed(final ActionEvent evt) {
        final LicenseInfo licToNarrate;
        // Mirrors the mode split of setLicenses: the combo selection in the multi-license mode,
        // and otherwise the first license, which is the one shown.
        if (Main.isIttcLsMode()) {
            licToNarrate = (LicenseInfo) licensesCMB.getSelectedItem();
        } else {
            licToNarrate = licConfig.licenses[0]; // show first license details
        }
        // create and show license details dialog
        final LicenseAttributesDialog d = new LicenseAttributesDialog(mainWindow, licToNarrate);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }

    private void replaceBtnActionPerformed(final ActionEvent evt) {
        // Replace and add share one method; the flag only changes the texts shown.
        addOrReplaceLicense(true);
    }

    private void addBtnActionPerformed(final ActionEvent evt) {
        addOrReplaceLicense(false);
    }

    private void removeBtnActionPerformed(final ActionEvent evt) {
        // Acts on the license selected in the combo box, the only list of several licenses, and
        // asks for confirmation with the license name before any change.
        final LicenseInfo licToRemove = (LicenseInfo) licensesCMB.getSelectedItem();
        if (JOptionPane.showConfirmDialog(this, strings[59] + licToRemove.name + "",
            strings[37],
            JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            // Runs the removal target with the license file path and a second property set to an
            // empty value. Any Ant failure is reported and leaves the combo box unchanged.
            final AdminToolAntScriptRunner at = new AdminToolAntScriptRunner(LicensingMgmt
                .getLicensingScript(), strings[58], 4);

            at.setProperty(strings[2], licToRemove.file);
            at.setProperty(strings[25], "");
            at.runTarget(strings[44]);
        } catch (AntException e) {
            e.printStackTrace(System.err);
            JOptionPane.showMessageDialog(this, strings[3] + e, strings[21],
                JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The item is removed from the combo box only after the script has succeeded, which moves
        // the selection and fires the combo handler.
        licensesCMB.removeItem(licToRemove);

        // review licensing state
        final LicensingConfiguration licSummary;
        // Re-reads the state after removal; setLicensingConfig then rebuilds the list and, if no
        // license is left, switches to the no-license texts and buttons.
        try {
            licSummary = LicensingMgmt.checkLicensing();
        } catch (AntException e) {
            e.printStackTrace(System.err);
            JOptionPane.showMessageDialog(this, strings[19] + e, strings[21],
                JOptionPane.ERROR_MESSAGE);
            return;
        }
        setLicensingConfig(licSummary);
    }

    private void refreshBtnActionPerformed(final ActionEvent evt) {
        // Refresh needs no event data and delegates directly.
        refreshLicenseActionPerformed();
    }

    // ------------------------ string scrambling --------------------------------------------------------------------------------

    /** converts to chars; single-character strings get an extra XOR with 0xdd */
    private static char[] toChars(final String ss) {
        // A one-character array gets an extra XOR with 0xdd. Longer arrays are returned unchanged,
        // and fromChars then applies its own per-position XOR.
        final char[] cs = ss.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0xdd;
        }
        return cs;
    }

    /** ~ scrambled string decryption, operates in place on the char array */
    private static String fromChars(final char[] chars) {
        final int len = chars.length;
        for (int i = 0; len > i; i++) {
            final char c = chars[i];
            final int xor;
            // The XOR value repeats every 7 positions, chosen by index modulo 7, so position 0 and
            // position 7 share the same value.
            switch (i % 7) {
                case 0:
                    xor = 75;
                    break;
                case 1:
                    xor = 18;
                    break;
                case 2:
                    xor = 24;
                    break;
                case 3:
                    xor = 10;
                    break;
                case 4:
                    xor = 195;
                    break;
                case 5:
                    xor = 151;
                    break;
                default:
                    xor = 221;
                    break;
            }
            // The array is modified in place; toChars made it from a fresh toCharArray, so no
            // caller-held array changes.
            chars[i] = (char) (c ^ xor);
        }
        // intern returns the canonical String instance, so equal table entries are the same
        // object.
        return new String(chars).intern();
    }

}
