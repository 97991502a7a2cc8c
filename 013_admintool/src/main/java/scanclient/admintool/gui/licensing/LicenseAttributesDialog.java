/*
 * Shows a modal dialog listing one license's attributes in a two-column table of description and
 * value. The constructor filters and sorts the attribute ids from the license info, collects the
 * matching values into a parallel list, and installs a read-only anonymous table model that reads
 * both lists by row index. Captions, the title, column headers and an error prefix come from
 * string arrays that static initializers build once, before any instance exists. The Close button
 * hides and disposes the dialog.
 */
package scanclient.admintool.gui.licensing;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.table.AbstractTableModel;

import scanclient.admintool.LicensingMgmt;

import daltetec.licensing.LicenseAttribute;

/**
 * A dialog that displays the attributes of a license.
 */
public class LicenseAttributesDialog extends JDialog {

    /** Creates new form LicenseAttributesDialog */
    public LicenseAttributesDialog(Frame parent, final LicensingMgmt.LicenseInfo licenseInfo) {
        // Opens modal over the parent with the title from strings[1], which the class's static
        // initializer has already filled when any constructor runs.
        super(parent, strings[1], true);
        // Must run first because it creates licenseLbl and attrTbl, which the next lines use; the
        // name set next replaces the placeholder text initComponents puts in licenseLbl.
        initComponents();
        licenseLbl.setText(licenseInfo.name);
        // Copies the keys into a new list so the removals below leave the license info's map
        // untouched.
        final List<String> names = new ArrayList<>(licenseInfo.attributes.keySet());
        // These ids never become rows; removal is by value, so an id that is absent changes
        // nothing.
        names.remove(LicenseAttribute.LICENSE_KEY.getId());
        names.remove(LicenseAttribute.HVS_ENABLED.getId());
        names.remove(LicenseAttribute.UNIQUE_ID.getId());
        // Rows are ordered by each attribute's description text, not its id, using case-sensitive
        // String.compareTo, so every remaining id must resolve to an attribute whose description
        // is not null.
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String name1, String name2) {
                String desc1 = LicenseAttribute.licenseAttributeForId(name1).getDescription();
                String desc2 = LicenseAttribute.licenseAttributeForId(name2).getDescription();
                return desc1.compareTo(desc2);
            }
        });
        // values.get(i) always holds the value for names.get(i); neither list changes after
        // construction, so the model can index both by row.
        final List<String> values = new ArrayList<>(names.size());
        for (String name : names)
            values.add(licenseInfo.attributes.get(name));
        // The model overrides no setter, so AbstractTableModel's defaults keep every cell
        // read-only.
        attrTbl.setModel(new AbstractTableModel() {
            // Column headers and the error prefix used by this model, filled once by the static
            // block below.
            private static final String[] tableStrings;

            static {
                // Chunks are read in sequence, each one after the first preceded by a character
                // giving its length; with the first length 5 and pos starting at -1, the first
                // chunk covers indices 0 to 4, pos then lands on 5, the next length character, and
                // the next chunk starts at 6. Only three slots exist.
                String[] result = new String[3];
                int count = 0;
                String encoded = "";
                int length = encoded.length();
                char chunkLength = '\005';
                int pos = -1;
                do {
                    // Java evaluates arguments left to right, so ++pos has already advanced when
                    // pos + chunkLength is computed.
                    String chunk = encoded.substring(++pos, pos + chunkLength);
                    result[count++] = decode(toChars(chunk));
                    pos += chunkLength;
                    if (pos >= length)
                        break;
                    chunkLength = encoded.charAt(pos);
                } while (true);
                tableStrings = result;
            }

            @Override
            public int getRowCount() {
                return names.size();
            }

            @Override
            public int getColumnCount() {
                return 2;
            }


            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                // Resolves the attribute for the row on every call rather than caching it.
                final LicenseAttribute attr = LicenseAttribute.licenseAttributeForId(names.get(rowIndex));
                if (columnIndex == 0)
                    return attr.getDescription();
                else {
                    final String val = values.get(rowIndex);
                    // License type values hold enum constant names and are shown as the matching
                    // system type description; any other name throws a RuntimeException during
                    // rendering, with tableStrings[1] prefixed to the value. All other attributes
                    // show their raw value.
                    if (attr == LicenseAttribute.LICENSE_TYPE)
                        if (val.equals(LicenseAttribute.LicenseType.MIRIRIA_WEB_SERVER.name()))
                            return LicensingMgmt.SystemType.MiriRia.getDescription();
                        else if (val.equals(LicenseAttribute.LicenseType.ITTC_LICENSE_SERVER.name()))
                            return LicensingMgmt.SystemType.IttcLs.getDescription();
                        else if (val.equals(LicenseAttribute.LicenseType.STANDALONE_CLIENT.name()))
                            return LicensingMgmt.SystemType.Standalone.getDescription();
                        else
                            throw new RuntimeException(tableStrings[1] + val);
                    else
                        return val;
                }
            }

            @Override
            public String getColumnName(int column) {
                // Column 0 uses tableStrings[2] and column 1 uses tableStrings[0].
                return column == 0 ? tableStrings[2] : tableStrings[0];
            }

            // A one-character chunk gets an extra XOR with a fixed mask before decode; longer
            // chunks pass through unchanged.
            private static char[] toChars(String s) {
                char[] c = s.toCharArray();
                if (c.length < 2) {
                    c[0] ^= 0xae;
                }
                return c;
            }

            /** Reverses the XOR obfuscation of an embedded string. */
            private static String decode(char[] chars) {
                // Walks from the last character to the first, choosing the key from a seven-value
                // cycle by index modulo 7, so indices 1, 8 and 15 share one key. The result is
                // interned, so equal results share one instance.
                for (int len = chars.length; len > 0; len--) {
                    char key = 0;
                    switch ((len - 1) % 7) {
                        case 0:
                            key = 98;
                            break;
                        case 1:
                            key = 107;
                            break;
                        case 2:
                            key = 228;
                            break;
                        case 3:
                            key = 10;
                            break;
                        case 4:
                            key = 61;
                            break;
                        case 5:
                            key = 206;
                            break;
                        case 6:
                            key = 174;
                            break;
                    }
                    chars[len - 1] = (char) (chars[len - 1] ^ key);
                }
                return new String(chars).intern();
            }
        });
    }

    /** Initializes the form components and their layout. */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        licenseLbl = new JLabel();
        jScrollPane1 = new JScrollPane();
        attrTbl = new JTable();
        closeBtn = new JButton();

        // Closing from the window frame disposes the dialog, just as the Close button does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // strings[0] is the caption beside the license name; strings[2] is only a placeholder
        // until the constructor sets the name.
        jLabel1.setText(strings[0]);

        licenseLbl.setText(strings[2]);

        // Puts the caption and the name on one baseline-aligned row; the trailing stretchable gap
        // absorbs spare width and keeps both at the left.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(licenseLbl)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel1)
                .addComponent(licenseLbl))
        );

        // Keeps the columns in model order: description first, then value.
        attrTbl.getTableHeader().setReorderingAllowed(false);
        jScrollPane1.setViewportView(attrTbl);

        closeBtn.setText(strings[3]);
        closeBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                closeBtnActionPerformed(evt);
            }
        });

        // Stacks the label panel, the table's scroll pane and a right-aligned Close button; only
        // the scroll pane grows vertically, from a preferred height of 275.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jScrollPane1)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(closeBtn)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 275, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(closeBtn)
                .addContainerGap())
        );

        // Sizes the dialog to its components' preferred sizes.
        pack();
    }

    /**
     * Hides the dialog first, then releases its window resources.
     */
    private void closeBtnActionPerformed(ActionEvent evt) {
        setVisible(false);
        dispose();
    }


    private JTable attrTbl;
    private JButton closeBtn;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JLabel licenseLbl;
    /**
     * Dialog texts by index: 0 caption, 1 title, 2 name placeholder, 3 Close button text; set by
     * the static initializer at the end of the class.
     */
    private static final String[] strings;

    /**
     * Same scheme as the table model's toChars, but with its own mask.
     */
    private static char[] toChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2) {
            c[0] ^= 0x15;
        }
        return c;
    }

    /** Reverses the XOR obfuscation of an embedded string. */
    private static String decode(char[] chars) {
        // Same reverse walk as the model's decode, with its own seven-key cycle.
        for (int len = chars.length; len > 0; len--) {
            char key = 0;
            switch ((len - 1) % 7) {
                case 0:
                    key = 29;
                    break;

                case 1:
                    key = 244;
                    break;

                case 2:
                    key = 186;
                    break;

                case 3:
                    key = 183;
                    break;

                case 4:
                    key = 192;
                    break;

                case 5:
                    key = 141;
                    break;

                case 6:
                    key = 21;
                    break;
            }
            chars[len - 1] = (char) (chars[len - 1] ^ key);
        }

        return new String(chars).intern();
    }

    static  {
        // Reads two encoded blocks in turn into one four-slot array; count carries over, so
        // entries from the second block follow those of the first.
        String[] result = new String[4];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        // The first block's first chunk is 8 characters long; the second block's first chunk is 7.
        char chunkLength = '\b';
        int pos = -1;
        boolean secondPart = false;
        do {
            // As in the model's block, ++pos advances before the end index is computed, skipping
            // the length character.
            String chunk = encoded.substring(++pos, pos + chunkLength);
            result[count++] = decode(toChars(chunk));
            pos += chunkLength;
            // When a block runs out, the first time switches to the second block and resets pos;
            // the second time ends the loop.
            if (pos < length)
            {
                chunkLength = encoded.charAt(pos);
            } else if (!secondPart)
            {
                // continue with the second encoded block
                encoded = "";
                length = encoded.length();
                chunkLength = '\007';
                pos = -1;
                secondPart = true;
            } else
            {
                break;
            }
        } while (true);
        strings = result;
    }
}
