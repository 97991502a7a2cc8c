/*
 * A Swing panel that lets an administrator supply a license in one of two ways: a path to a
 * license file, or base64 text pasted into a text area. Clickable labels open a customer web
 * address in the browser, copy that address to the clipboard, or run a licensing Ant script to get
 * a system code and copy it. A caller is expected to call providedInfoIsValid first and
 * getLicenseFile second. The first checks that exactly one source is filled in; the second returns
 * that file or writes the decoded bytes to a temporary file. Every shown text comes from the
 * STRINGS table that the static initializer builds, and the web address is the table's prefix
 * followed by the product name.
 */
package scanclient.admintool.gui.licensing;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.codec.binary.Base64;

import scanclient.admintool.AdminToolAntScriptRunner;
import scanclient.admintool.LicensingMgmt;
import scanclient.admintool.Main;

import daltetec.util.AntScriptRunner;

/**
 * The panel keeps no license data of its own beyond its two input widgets, licFileTF and
 * licBase64TA, and every result is read back from them.
 */
public class ManualAcquireLicensePanel extends JPanel {

    /**
     * Assigned at the end of the static initializer from the decoded table, so it is set before
     * any constructor runs and uses it.
     */
    private static final String CUSTOMER_URL_PREFIX;

    /**
     * This field is static, so every panel shares it, and each constructor overwrites it. If
     * building the address throws, it keeps its last value, and the browser and clipboard labels
     * use that value.
     */
    private static String CUSTOMER_URL = "";

    public ManualAcquireLicensePanel() {

        try {
            // Every space is removed from the product name before it is appended, so a product
            // named "My Product" adds "MyProduct" after the prefix.
            CUSTOMER_URL = CUSTOMER_URL_PREFIX + Main.getProductName().replace(" ", "");

        } catch (Exception ex) {

            ex.printStackTrace(System.err);

            // A failure is only reported in a dialog. Construction goes on, so the panel is still
            // built and shown even without a new address.
            JOptionPane.showMessageDialog(
                    this,
                    new StringBuilder().append(STRINGS[32])
                            .append(ex)
                            .append(STRINGS[20])
                            .toString(),
                    STRINGS[25],
                    JOptionPane.ERROR_MESSAGE);

        }

        // This creates the text field and text area that the validation and file methods read, so
        // those methods rely on the constructor having finished.
        initComponents();

    }

    /**
     * Returns true only when exactly one source is given and it passes its check, and shows an
     * error dialog on every false path. Both inputs are trimmed, so a field holding only
     * whitespace counts as empty.
     */
    boolean providedInfoIsValid() {

        String licFilePath = licFileTF.getText()
                .trim();

        String base64 = licBase64TA.getText()
                .trim();

        // Enforce that either licFileName or base64 are provided, but not both

        if ((licFilePath.isEmpty() && base64.isEmpty()) ||
                (!licFilePath.isEmpty() && !base64.isEmpty())) {

            JOptionPane.showMessageDialog(
                    this,
                    STRINGS[12],
                    STRINGS[17],
                    JOptionPane.ERROR_MESSAGE);

            return false;
        }

        // In the file branch, the path is checked only for existing as a regular file. Its
        // contents are not read here, so they are first touched when the license is used.
        if (!licFilePath.isEmpty()) {

            File licFile = new File(licFilePath);

            if (licFile.exists() && licFile.isFile()) {
                return true;

            } else {

                JOptionPane.showMessageDialog(
                        this,
                        STRINGS[2],
                        STRINGS[29],
                        JOptionPane.ERROR_MESSAGE);

                return false;
            }
        }

        // Reached only when the path is empty and the base64 text is not. The decoded bytes are
        // thrown away, because the decode is done only to see whether it throws; getLicenseFile
        // decodes the text again.
        try {
            Base64.decodeBase64(base64);
            return true;

        } catch (Exception ex) {
            JOptionPane.showMessageDialog(
                    this,
                    STRINGS[26],
                    STRINGS[31],
                    JOptionPane.ERROR_MESSAGE);

            return false;
        }
    }

    /**
     * Assumes providedInfoIsValid has returned true, since it does no checks of its own. A
     * non-empty path takes priority and is returned as is, without any copy. Otherwise each call
     * writes a new temporary file.
     */
    File getLicenseFile() throws IOException {

        String licFilePath = licFileTF.getText()
                .trim();

        String base64 = licBase64TA.getText()
                .trim();

        if (!licFilePath.isEmpty()) {
            return new File(licFilePath);
        }

        File f = File.createTempFile(STRINGS[36], STRINGS[11]);
        // The temporary file stays on disk for the life of the JVM, so callers can read it after
        // this method returns. It is removed only when the JVM exits normally.
        f.deleteOnExit();

        FileOutputStream fos = new FileOutputStream(f);

        // The stream is closed in finally so the file handle is released even when the write
        // throws. An exception from the write still reaches the caller, while an exception from
        // close is ignored.
        try {
            fos.write(Base64.decodeBase64(base64));

        } finally {

            try {
                fos.close();

            } catch (IOException ex) {
                // Nothing to do
            }
        }

        return f;
    }

    /**
     * Builds every widget and wires the three clickable labels and the browse button to their
     * handlers. It then lays out the inner field-plus-button row, followed by the whole panel.
     */
    private void initComponents() {

        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        browserLbl = new JLabel();
        clipboardLbl = new JLabel();
        jPanel1 = new JPanel();
        licFileTF = new JTextField();
        browseBtn = new JButton();
        sysCodeLbl = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jScrollPane1 = new JScrollPane();
        licBase64TA = new JTextArea();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        jLabel5 = new JLabel();
        jLabel8 = new JLabel();
        jLabel9 = new JLabel();
        jLabel10 = new JLabel();

        // The bold flag is OR'd onto the current style, so any existing style bits such as italic
        // are kept.
        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | Font.BOLD));
        jLabel1.setText(STRINGS[37]);

        jLabel2.setText(STRINGS[28]);

        browserLbl.setText(STRINGS[15]);
        browserLbl.setCursor(new Cursor(Cursor.HAND_CURSOR));
        browserLbl.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                browserLblMouseClicked(evt);
            }
        });

        clipboardLbl.setText(STRINGS[40]);
        clipboardLbl.setCursor(new Cursor(Cursor.HAND_CURSOR));
        clipboardLbl.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                clipboardLblMouseClicked(evt);
            }
        });

        browseBtn.setText(STRINGS[24]);
        browseBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                browseBtnActionPerformed(evt);
            }
        });

        // In the inner row the text field stretches and the button keeps its preferred width. Both
        // are aligned on their text baseline.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(licFileTF)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(browseBtn))
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(licFileTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(browseBtn))
        );

        sysCodeLbl.setText(STRINGS[8]);
        sysCodeLbl.setCursor(new Cursor(Cursor.HAND_CURSOR));
        sysCodeLbl.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                sysCodeLblMouseClicked(evt);
            }
        });

        jLabel3.setText(STRINGS[16]);

        jLabel4.setText(STRINGS[21]);

        // The 20 columns by 5 rows only set the preferred size; the scroll pane lets longer pasted
        // text scroll.
        licBase64TA.setColumns(20);
        licBase64TA.setRows(5);
        jScrollPane1.setViewportView(licBase64TA);

        // jLabel6 shows the same text as jLabel4, because both read the same table entry.
        jLabel6.setText(STRINGS[21]);

        jLabel7.setText(STRINGS[6]);

        jLabel5.setText(STRINGS[35]);

        jLabel8.setText(STRINGS[9]);

        jLabel9.setText(STRINGS[0]);

        jLabel10.setText(STRINGS[30]);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, the heading sits at the left edge and the rest is indented 10 pixels. That
        // indented part has a column of jLabel8, jLabel9 and jLabel10, next to a column of link
        // and hint labels. The file row and the text area are indented 26 pixels and stretch to
        // the right edge.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabel1)
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addGap(10, 10, 10)
                                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addComponent(jLabel2)
                                                                        .addGroup(layout.createSequentialGroup()
                                                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                                        .addComponent(jLabel8)
                                                                                        .addComponent(jLabel9)
                                                                                        .addComponent(jLabel10))
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                                        .addComponent(jLabel4)
                                                                                        .addComponent(jLabel3)
                                                                                        .addComponent(clipboardLbl, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                                        .addComponent(browserLbl, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                                        .addComponent(sysCodeLbl, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                                        .addComponent(jLabel5)
                                                                                        .addComponent(jLabel6)
                                                                                        .addComponent(jLabel7))))))
                                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addGap(26, 26, 26)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                        .addComponent(jScrollPane1)
                                                        .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                .addContainerGap())))
        );
        // Vertically, the order is: the heading, then the browser link paired on one baseline with
        // jLabel8, then the clipboard link, then the system-code link paired with jLabel9, then
        // the file row, and finally the text area, which takes the remaining height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jLabel1)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel2)
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(browserLbl, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel8))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel4)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(clipboardLbl, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(sysCodeLbl, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel9))
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel5)
                                        .addComponent(jLabel10))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jLabel3)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel6)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel7)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPane1)
                                .addContainerGap())
        );
    }

    /**
     * The browser is opened only when the Desktop API is supported and also offers the BROWSE
     * action. Failing either check falls through to the final "unsupported" dialog.
     */
    private void browserLblMouseClicked(MouseEvent evt) {

        if (Desktop.isDesktopSupported()) {

            Desktop desktop = Desktop.getDesktop();

            if (desktop.isSupported(Desktop.Action.BROWSE)) {

                try {
                    // The URI constructor throws on a badly formed address, and browse can throw
                    // as well. Both cases land in the same error dialog.
                    desktop.browse(new URI(CUSTOMER_URL));

                } catch (Exception ex) {

                    ex.printStackTrace(System.err);

                    JOptionPane.showMessageDialog(
                            this,
                            new StringBuilder()
                                    .append(STRINGS[33])
                                    .append(ex)
                                    .append(STRINGS[34])
                                    .toString(),
                            STRINGS[25],
                            JOptionPane.ERROR_MESSAGE);

                }

                // This return keeps an error from the browse attempt from also showing the
                // "unsupported" dialog below.
                return;
            }
        }

        JOptionPane.showMessageDialog(
                this,
                STRINGS[4],
                STRINGS[25],
                JOptionPane.ERROR_MESSAGE);

    }

    private void clipboardLblMouseClicked(MouseEvent evt) {

        try {
            // A null owner is passed, so this panel gets no callback when other content later
            // replaces the clipboard.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents
                    (new StringSelection(CUSTOMER_URL), null);

        } catch (Exception ex) {

            ex.printStackTrace(System.err);

            // The error message includes CUSTOMER_URL itself, so the address is still shown when
            // copying fails.
            JOptionPane.showMessageDialog(
                    this,
                    new StringBuilder()
                            .append(STRINGS[13])
                            .append(CUSTOMER_URL)
                            .append(STRINGS[18])
                            .toString(),
                    STRINGS[25],
                    JOptionPane.ERROR_MESSAGE);

            return;
        }

        // Reached only after the copy succeeded.
        JOptionPane.showMessageDialog(
                this,
                STRINGS[19],
                STRINGS[1],
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * There are two steps, each with its own error dialog and early return. First the licensing
     * Ant script runs one target and the code is read from a script property. Then that code is
     * copied to the clipboard. Only the Ant runner's own exception type is caught in the first
     * step, so any other exception reaches the event thread.
     */
    private void sysCodeLblMouseClicked(MouseEvent evt) {

        String sysCode;
        try {
            // The runner is built from the licensing script that LicensingMgmt supplies, a table
            // entry and the number 4, each passed through unchanged.
            AdminToolAntScriptRunner antScriptRunner = new AdminToolAntScriptRunner(
                    LicensingMgmt.getLicensingScript(), STRINGS[39], 4
            );

            antScriptRunner.runTarget(STRINGS[10]);

            // The property is read only after runTarget has returned without throwing, so it holds
            // what that run set.
            sysCode = antScriptRunner.getProperty(
                    STRINGS[14]);
        } catch (AntScriptRunner.AntException ex) {

            ex.printStackTrace(System.err);

            JOptionPane.showMessageDialog(
                    this,
                    new StringBuilder()
                            .append(STRINGS[27])
                            .append(ex)
                            .append(STRINGS[23])
                            .toString(),
                    STRINGS[25],
                    JOptionPane.ERROR_MESSAGE);

            return;
        }

        try {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents
                    (new StringSelection(sysCode), null);

        } catch (Exception ex) {

            ex.printStackTrace(System.err);

            JOptionPane.showMessageDialog(
                    this,
                    STRINGS[3],
                    STRINGS[25],
                    JOptionPane.ERROR_MESSAGE);

            return;
        }

        // The success dialog is reached only if both the script run and the clipboard copy
        // succeeded.
        JOptionPane.showMessageDialog(
                this,
                STRINGS[22],
                STRINGS[1],
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Opens the chooser in the licensing directory and filters on one extension from the table.
     * The text field is changed only when the user approves a choice; cancelling leaves any typed
     * path as it was.
     */
    private void browseBtnActionPerformed(ActionEvent evt) {

        JFileChooser chooser = new JFileChooser(LicensingMgmt.getLicensingDir());

        chooser.setFileFilter(new FileNameExtensionFilter(STRINGS[38], STRINGS[5]));

        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            licFileTF.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    // Variables declaration
    private JButton browseBtn;
    private JLabel browserLbl;
    private JLabel clipboardLbl;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    /**
     * The base64 source. It is mutually exclusive with licFileTF under the check in
     * providedInfoIsValid.
     */
    private JTextArea licBase64TA;
    /**
     * The file-path source. When it is non-empty, getLicenseFile returns it directly.
     */
    private JTextField licFileTF;
    private JLabel sysCodeLbl;
    // End of variables declaration

    private static final String[] STRINGS;

    static {
        // Each encoded chunk after the first is preceded by a char holding its length
        String decoded;
        // Two passes fill these 41 slots in order, with decodedValuesIndex continuing across both.
        // So STRINGS[i] is the i-th chunk decoded overall.
        String[] decodedValues = new String[41];
        int decodedValuesIndex = 0;
        String encoded = "";
        int strLength = encoded.length();
        // The length of each pass's first chunk is fixed here, 2 in this pass and 19 in the next;
        // each later length is read from a char in the data.
        int padLength = 2;
        int offset = -1;
        while (true) {
            // offset starts at -1, so this increment puts the first chunk at 0. After that it
            // steps past the length char. For example, with a first length of 2, the chunk is
            // [0,2). The length char is then at 2, and the next chunk starts at 3.
            offset++;
            decoded = decode(toPaddedChars(encoded.substring(offset, offset + padLength)));
            decodedValues[decodedValuesIndex++] = decoded;
            // After the chunk, offset points at the next length char, and the pass ends once it
            // reaches or passes the end of the data.
            if ((offset += padLength) >= strLength) {
                break;
            }
            padLength = encoded.charAt(offset);
        }
        // The second pass repeats the same walk over its own data, filling the slots after those
        // from the first pass.
        encoded = "";
        strLength = encoded.length();
        padLength = 19;
        offset = -1;
        while (true) {
            offset++;
            decoded = decode(toPaddedChars(encoded.substring(offset, offset + padLength)));
            decodedValues[decodedValuesIndex++] = decoded;
            if ((offset += padLength) >= strLength) {
                break;
            }
            padLength = encoded.charAt(offset);
        }
        STRINGS = decodedValues;
        // This assignment must follow the STRINGS assignment, because it reads from the finished
        // table.
        CUSTOMER_URL_PREFIX = STRINGS[7];
    }

    /**
     * A one-char chunk has its char XORed with 0xC2 (194) before the positional XOR in decode.
     * Longer chunks are returned unchanged. The array is then changed further in place by decode.
     */
    private static char[] toPaddedChars(String ps) {
        var cs = ps.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0xC2;
        }
        return cs;
    }

    /**
     * XORs each char in place with one of seven keys chosen by position mod 7. For example,
     * position 9 gives 9 % 7 = 2, so that char is XORed with 171. ts and r are aliases of s and i,
     * so the writes go into the caller's array. interning returns the pooled instance, so equal
     * results share one String object.
     */
    private static String decode(char[] s) {
        var n = s.length;
        for (var i = 0; n > i; i++) {
            var ts = s;
            var r = i;
            ts[r] ^= switch (i % 7) {
                case 0 -> 216;
                case 1 -> 251;
                case 2 -> 171;
                case 3 -> 213;
                case 4 -> 61;
                case 5 -> 56;
                default -> 194;
            };
        }
        return new String(s).intern();
    }
}
