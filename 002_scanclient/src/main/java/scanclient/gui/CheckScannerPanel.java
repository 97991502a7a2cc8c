/*
 * A Swing panel in a scan-profile editor that lets the user pick a check scanner from a sorted
 * list and open a setup dialog for it. The constructor builds the widgets, and initialize fills
 * the scanner list afterwards, so setProfile, which reads scannersModel, must run only after
 * initialize. Picking a scanner writes it into the working profile. Confirming the setup dialog
 * writes page mode, colour mode and resolution into the profile, both as fields and as a JSON
 * custom-data blob. Widget names and texts come from stringTable, which the static initializer
 * fills before any instance exists.
 */
package scanclient.gui;

import com.miriria.tc.model.object.RangerScanner;
import com.owlike.genson.Genson;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import scanclient.gui.admin.model.EntityDialog;
import scanclient.model.ScanProfile;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.ITComboBox;

public class CheckScannerPanel extends ScanProfileConfigPnl {
    private static Logger logger = Logger.getLogger(CheckScannerPanel.class);

    private DefaultComboBoxModel scannersModel;
    private ITComboBox cmbScanner;
    private JButton cmdScannerSetup;
    private JLabel lblScanner;

    public CheckScannerPanel(ScanProfileEditorDialog editor) {
        super(editor);
        initComponents();
        translate();
    }

    @Override
    public boolean isInitialized() {
        // The model is created only by initialize, so its presence is the sole marker that the
        // list has been loaded.
        return scannersModel != null;
    }

    @Override
    public void initialize() {
        scannersModel = new DefaultComboBoxModel();
        // If listing or sorting throws, the model keeps only the scanners added before the
        // failure, possibly none, and the combo box still receives it.
        try {
            List<String> scanners = RangerScanner.asList();
            //sort ASC
            java.util.Collections.sort(scanners);
            for (String scanner : scanners) {
                scannersModel.addElement(scanner);
            }
        } catch (Exception e) {
        }
        cmbScanner.setModel(scannersModel);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        cmbScanner = new ITComboBox();
        cmdScannerSetup = new JButton();
        lblScanner = new JLabel();

        setOpaque(false);

        // Indices 2 to 6 give widget names and texts; indices 0 and 1 are the key and default text
        // for the setup dialog title.
        cmbScanner.setName(stringTable[2]); // NOI18N
        cmbScanner.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cmbScannerActionPerformed(evt);
            }
        });

        cmdScannerSetup.setText(stringTable[6]); // NOI18N
        cmdScannerSetup.setName(stringTable[4]); // NOI18N
        cmdScannerSetup.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cmdScannerSetupActionPerformed(evt);
            }
        });

        lblScanner.setText(stringTable[3]); // NOI18N
        lblScanner.setName(stringTable[5]); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblScanner)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cmbScanner, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(cmdScannerSetup)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cmbScanner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cmdScannerSetup)
                    .addComponent(lblScanner))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void cmbScannerActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmbScannerActionPerformed
        // An index of -1 means nothing is selected, and then the profile keeps its previous
        // scanner.
        if (cmbScanner.getSelectedIndex() >= 0) {
            getWorkingProfile().setScanner((String) cmbScanner.getSelectedItem());
        }
    }//GEN-LAST:event_cmbScannerActionPerformed

    private void cmdScannerSetupActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdScannerSetupActionPerformed
        EntityDialog edlg = (EntityDialog) SwingUtilities.getAncestorOfClass(EntityDialog.class, this);

        // The listener runs only when the dialog reports OK, so a cancelled dialog leaves the
        // working profile unchanged.
        CheckScannerSetupDialog scannerSetup = new CheckScannerSetupDialog(getEditor(), false, getWorkingProfile(),
                new CheckScannerSetupDialog.OnOkClickedListener() {
            @Override
            public void onOkClicked(CheckScannerSetupDialog.ConfigBundle bundle) {
                // The three fields and the JSON blob are filled from the same bundle, so both
                // describe identical settings.
                getWorkingProfile().setPageMode(bundle.pageMode);
                getWorkingProfile().setImageMode(bundle.colorMode);
                getWorkingProfile().setResolution(bundle.resolution);

                Genson genson = new Genson();
                String customData = genson.serialize(new CheckScannerSetupDialog.CheckCustomData(
                        bundle.resolution,
                        bundle.colorMode,
                        bundle.pageMode
                ));
                // getBytes() without a charset uses the platform default encoding for the JSON
                // text.
                getWorkingProfile().setCustomData(customData.getBytes());
            }
        });
        scannerSetup.setLocationRelativeTo(this);
        // The selected scanner name fills the first argument of the translated title, so an item
        // must be selected before the button is pressed.
        scannerSetup.setTitle(GuiConfig.getTransMsg(stringTable[0],
                stringTable[1],
                new Object[]{cmbScanner.getSelectedItem().toString()}));
        scannerSetup.setVisible(true);
    }//GEN-LAST:event_cmdScannerSetupActionPerformed

    @Override
    public void setProfile(ScanProfile profile) {

        // A missing or empty scanner falls back to the first list entry, which is then written
        // back into the given profile. With an empty list nothing is selected and the profile
        // stays empty.
        String scanner = profile.getScanner();
        if ((scanner == null) || scanner.isEmpty()) {
            if (scannersModel.getSize() > 0) {
                cmbScanner.setSelectedIndex(0);
                profile.setScanner((String) cmbScanner.getSelectedItem());
            }
            return;
        }

        // A stored scanner that is not in the detected list is appended at the end, outside the
        // sort order, so the profile's value can still be shown and kept.
        if (scannersModel.getIndexOf(scanner) < 0) {
            cmbScanner.addItem(scanner);
        }

        cmbScanner.setSelectedItem(scanner);
    }

    // декодируем таблицу строк
    private static final String[] stringTable;
    static {
        // Seven slots, one for each index read above. Each decoded chunk fills the next slot in
        // order.
        String[] strings = new String[7];
        int stringIndex = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 16;
        int position = -1;

        outer:
        while (true) {
            // The key is reset on every pass of the outer loop, and stage -1 marks the first
            // packed source.
            int key = 178;
            position++;
            // A chunk is chunkLength characters read after the current position. The character
            // that follows a chunk gives the length of the next chunk.
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int charIndex = 0; charIndex < chars.length; charIndex++) {
                    int mask;
                    // The mask cycles through seven values by character position; for example,
                    // index 9 takes the case-2 value because 9 % 7 is 2.
                    switch (charIndex % 7) {
                        case 0:
                            mask = 91;
                            break;
                        case 1:
                            mask = 239;
                            break;
                        case 2:
                            mask = 168;
                            break;
                        case 3:
                            mask = 102;
                            break;
                        case 4:
                            mask = 108;
                            break;
                        case 5:
                            mask = 191;
                            break;
                        default:
                            mask = 141;
                            break;
                    }
                    // Each character is XORed with the key combined with its positional mask, so
                    // the same step applied twice restores the input.
                    chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                }
                strings[stringIndex++] = new String(chars).intern();
                position += chunkLength;
                // While input remains, the next length is read. In the first stage control returns
                // to the outer loop, which resets the key.
                if (position < packedLength) {
                    chunkLength = packed.charAt(position);
                    if (stage != 0) {
                        continue outer;
                    }
                } else {
                    // Once the first source is used up, decoding switches to the second source
                    // with a fixed chunk length of '\n' (10) and ends when that source is also
                    // used up.
                    if (stage == 0) {
                        break outer;
                    }
                    packed = "";
                    packedLength = "".length();
                    chunkLength = '\n';
                    position = -1;
                }
                // The second stage uses a different key and stays in the inner loop, so the outer
                // reset does not undo it.
                key = 68;
                position++;
                chunk = packed.substring(position, position + chunkLength);
                stage = 0;
            }
        }

        // The table is assigned only after all chunks are decoded, before any constructor can read
        // it.
        stringTable = strings;
    }
}
