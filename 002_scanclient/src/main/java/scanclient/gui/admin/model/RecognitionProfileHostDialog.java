/*
 * A dialog for editing one RecognitionProfile. It shows the profile's name, a label for its engine
 * type, and a host area. Into that area it places a settings panel built by reflection from the
 * profile's configuration helper class. The constructor builds and translates the widgets.
 * setRecognitionProfile must then be called: it loads the profile, creates the panel and passes
 * the profile to EntityDialog through requestEntityEdit. OK passes the same profile to
 * handleOKEvent, and the overridden hooks check, save, validate and compare it. All visible text
 * and component names come from lookupStrings, which the static initializer fills once.
 */
package scanclient.gui.admin.model;

import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import org.apache.log4j.Logger;

import scanclient.model.JobSetupDataDTO;
import scanclient.model.index.ExtractionProfilePresentationType;
import scanclient.model.index.RecognitionProfile;

public class RecognitionProfileHostDialog extends EntityDialog<RecognitionProfile> {

    private static Logger logger = Logger.getLogger(RecognitionProfileHostDialog.class);
    /**
     * Job setup data supplied by the caller. Its recognitionProfiles list goes to the settings
     * panel and is scanned for duplicate names, so it must be non-null whenever a helper class
     * exists or validation runs.
     */
    private JobSetupDataDTO allData = null;

    /** Creates new form RecognitionProfileHostDialog */
    public RecognitionProfileHostDialog(Window parent, boolean modal, JobSetupDataDTO allData) {
        super(parent, modal);
        this.allData = allData;
        // cmdOK and the other widgets are only created inside initComponents, so translate() and
        // setDefaultButton must come after it. Making cmdOK the default button lets Enter trigger
        // OK.
        initComponents();
        translate();
        getRootPane().setDefaultButton(cmdOK);
    }
    
    /**
     * The profile being edited. The same instance is wrapped in a one-element list for
     * requestEntityEdit and handleOKEvent, so edits are saved into it.
     */
    private RecognitionProfile recognitionProfile;
    /**
     * Settings panel for the current profile. It is null until a profile with a helper class is
     * loaded, and checkDialog and saveSingleObject skip it while it is null.
     */
    private RecognitionProfileConfigPanel cPanel;

    public void setRecognitionProfile(RecognitionProfile recognitionProfile, boolean newObject) {
        // New-object mode is reset before the null check, so a null profile leaves the dialog in
        // edit mode. It also returns without touching the fields or calling requestEntityEdit.
        super.newObjectMode = false;
        this.recognitionProfile = recognitionProfile;
        if (recognitionProfile == null) {
            return;
        }
        super.newObjectMode = newObject;
        // New profiles get a fixed title. Existing ones get a message formatted with the profile's
        // name.
        if (super.newObjectMode) {
            setTitle(getTransMsg(lookupStrings[20]));
        } else {
            setTitle(getTransMsg(lookupStrings[6], recognitionProfile.getName()));
        }
        txtName.setText(recognitionProfile.getName());

        // valueOf may give null for a profile with no matching presentation type, and the engine
        // label is then left blank.
        ExtractionProfilePresentationType extractionProfileValue = ExtractionProfilePresentationType.valueOf(recognitionProfile);

        lblEngineName.setText(extractionProfileValue != null ? extractionProfileValue.toString() : "");
        try {
            // A null helper class means the profile has no extra settings, and the host panel is
            // left as it is. Otherwise newInstance needs an accessible no-argument constructor.
            Class configHelperClass = recognitionProfile.getConfigurationHelperClass();
            if (configHelperClass != null) {
                Object config = configHelperClass.newInstance();
                // The instance must be both a JPanel and a RecognitionProfileConfigPanel. Any
                // other class is rejected with a RuntimeException naming the class.
                if (config instanceof JPanel && config instanceof RecognitionProfileConfigPanel) {
                    RecognitionProfileConfigPanel recognitionProfileConfigPanel = (RecognitionProfileConfigPanel) config;
                    cPanel = recognitionProfileConfigPanel;
                    // Orientation and translation are applied before the panel is shown, so it
                    // matches the dialog's direction and language.
                    cPanel.applyComponentOrientation(getComponentOrientation());
                    cPanel.translate();
                    // Clearing the host first means a repeated call replaces the earlier settings
                    // panel instead of adding a second one.
                    pnlHost.removeAll();
                    pnlHost.add(recognitionProfileConfigPanel, lookupStrings[13]);
                    pack();
                    // The panel gets the profile and the full profile list after the dialog has
                    // been packed around it.
                    cPanel.setProfile(recognitionProfile, allData.recognitionProfiles);
                } else {
                    throw new RuntimeException(String.format(lookupStrings[9], configHelperClass.getName()));
                }
            }
        } catch (Exception e) {
            // RuntimeExceptions, including the one thrown above, pass through unchanged. Checked
            // reflection failures such as InstantiationException are wrapped with a message naming
            // the profile class and the helper class name.
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(String.format(lookupStrings[0], recognitionProfile.getClass().getName(), recognitionProfile.getConfigurationHelperClassName()), e);
        }
        super.requestEntityEdit(Arrays.asList(new RecognitionProfile[]{recognitionProfile}));
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        pnlButtons = new javax.swing.JPanel();
        cmdOK = new javax.swing.JButton();
        cmdCancel = new javax.swing.JButton();
        pnlCommon = new javax.swing.JPanel();
        lblEngine = new javax.swing.JLabel();
        lblEngineName = new javax.swing.JLabel();
        lblName = new javax.swing.JLabel();
        txtName = new javax.swing.JTextField();
        jSeparator1 = new javax.swing.JSeparator();
        jSeparator2 = new javax.swing.JSeparator();
        pnlHost = new javax.swing.JPanel();

        // Closing the window disposes of the dialog, the same as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setName(lookupStrings[10]);

        pnlButtons.setName(lookupStrings[19]);

        cmdOK.setText(lookupStrings[1]);
        cmdOK.setName(lookupStrings[18]);
        cmdOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdOKActionPerformed(evt);
            }
        });

        cmdCancel.setText(lookupStrings[5]);
        cmdCancel.setName(lookupStrings[21]);
        cmdCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        GroupLayout pnlButtonsLayout = new GroupLayout(pnlButtons);
        pnlButtons.setLayout(pnlButtonsLayout);
        // The stretchable leading gap, preferred 219, pushes OK and then Cancel to the trailing
        // edge.
        pnlButtonsLayout.setHorizontalGroup(
            pnlButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlButtonsLayout.createSequentialGroup()
                .addContainerGap(219, Short.MAX_VALUE)
                .addComponent(cmdOK)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cmdCancel))
        );
        // Both buttons sit on one shared baseline.
        pnlButtonsLayout.setVerticalGroup(
            pnlButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlButtonsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(cmdOK)
                .addComponent(cmdCancel))
        );

        pnlCommon.setName(lookupStrings[15]);
        // Two-row grid: labels go in column 0, and the engine name and name field go in column 1.
        // weightx 1.0 lets column 1 take any extra width.
        pnlCommon.setLayout(new java.awt.GridBagLayout());

        lblEngine.setText(lookupStrings[8]);
        lblEngine.setName(lookupStrings[16]);
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        pnlCommon.add(lblEngine, gridBagConstraints);

        lblEngineName.setName(lookupStrings[17]);
        java.awt.GridBagConstraints gridBagConstraints_1 = new java.awt.GridBagConstraints();
        gridBagConstraints_1.gridx = 1;
        gridBagConstraints_1.gridy = 0;
        gridBagConstraints_1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_1.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints_1.weightx = 1.0;
        gridBagConstraints_1.insets = new java.awt.Insets(5, 10, 0, 0);
        pnlCommon.add(lblEngineName, gridBagConstraints_1);

        lblName.setText(lookupStrings[7]);
        lblName.setName(lookupStrings[14]);
        java.awt.GridBagConstraints gridBagConstraints_2 = new java.awt.GridBagConstraints();
        gridBagConstraints_2.gridx = 0;
        gridBagConstraints_2.gridy = 1;
        gridBagConstraints_2.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints_2.insets = new java.awt.Insets(5, 0, 5, 0);
        pnlCommon.add(lblName, gridBagConstraints_2);

        txtName.setName(lookupStrings[2]);
        java.awt.GridBagConstraints gridBagConstraints_3 = new java.awt.GridBagConstraints();
        gridBagConstraints_3.gridx = 1;
        gridBagConstraints_3.gridy = 1;
        gridBagConstraints_3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_3.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints_3.weightx = 1.0;
        gridBagConstraints_3.insets = new java.awt.Insets(5, 10, 5, 0);
        pnlCommon.add(txtName, gridBagConstraints_3);

        jSeparator1.setName(lookupStrings[4]);

        jSeparator2.setName(lookupStrings[22]);

        pnlHost.setName(lookupStrings[12]);
        // BorderLayout holds the settings panel, which is added later with the constraint
        // lookupStrings[13].
        pnlHost.setLayout(new java.awt.BorderLayout());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // All five parts stack in one column and stretch to the dialog's width, with container
        // gaps on both sides.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(pnlHost, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(pnlCommon, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(pnlButtons, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jSeparator1, GroupLayout.Alignment.LEADING)
                    .addComponent(jSeparator2, GroupLayout.Alignment.LEADING))
                .addContainerGap())
        );
        // Vertical order is common fields, separator, settings host, separator, buttons. Only the
        // host can grow, so extra height goes to the settings panel.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(pnlCommon, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 5, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlHost, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlButtons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void cmdOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdOKActionPerformed

        // The same single profile that setRecognitionProfile loaded is passed back as a
        // one-element list, so OK relies on that method having been called.
        handleOKEvent(evt, Arrays.asList(new RecognitionProfile[]{recognitionProfile}));
    }//GEN-LAST:event_cmdOKActionPerformed

    private void cmdCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdCancelActionPerformed
        // Cancel disposes of the dialog without calling saveSingleObject, so the field values are
        // never written to the profile.
        dispose();
    }//GEN-LAST:event_cmdCancelActionPerformed

    @Override
    protected JButton getOKButton() {
        // Gives EntityDialog access to this dialog's OK button.
        return cmdOK;
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton cmdCancel;
    private javax.swing.JButton cmdOK;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JLabel lblEngine;
    private javax.swing.JLabel lblEngineName;
    private javax.swing.JLabel lblName;
    private javax.swing.JPanel pnlButtons;
    private javax.swing.JPanel pnlCommon;
    private javax.swing.JPanel pnlHost;
    private javax.swing.JTextField txtName;
    // End of variables declaration//GEN-END:variables

    @Override
    protected boolean checkDialog() {
        String name = txtName.getText();
        // The name is trimmed before the empty test. For example, "   " becomes "" and is rejected
        // with a message, and focus returns to the field so the user can correct it.
        name = name == null ? name : name.trim();
        if (name == null || name.isEmpty()) {
            javax.swing.JOptionPane.showMessageDialog(this, getTransMsg(lookupStrings[3]));
            txtName.requestFocus();
            return false;
        }
        // With no settings panel, a valid name is enough. Otherwise the panel's own check decides.
        if (cPanel == null) {
            return true;
        }
        if (!cPanel.check()) {
            return false;
        }
        return true;
    }

    @Override
    protected void saveSingleObject(RecognitionProfile entity) {
        // The stored name is trimmed, so " Invoices " is saved as "Invoices". The settings panel
        // then writes its own values into the same entity.
        entity.setName(txtName.getText().trim());
        if (cPanel != null) {
            cPanel.saveProfile(entity);
        }
    }

    @Override
    protected boolean validateSingleObject(RecognitionProfile newProfile) {
        // Names are compared without regard to case against every profile in allData. A match with
        // the same UUID is the profile itself, so changing only the case of its own name passes.
        // For example, "invoices" against an existing "Invoices" with a different UUID shows the
        // duplicate message and returns false. The name must be non-null here.
        String name = newProfile.getName();
        // The double cast converts the list to List<RecognitionProfile> without checking its
        // element type.
        for (RecognitionProfile profile : (List<RecognitionProfile>) (List) allData.recognitionProfiles) {
            if (name.equalsIgnoreCase(profile.getName())) {
                if (!profile.getUuid().equals(newProfile.getUuid())) {
                    javax.swing.JOptionPane.showMessageDialog(this, getTransMsg(lookupStrings[11]));
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected boolean isObjectModified(RecognitionProfile original, RecognitionProfile edited) {
        // The profile counts as modified exactly when equalsWithRecognitionProfile reports a
        // difference from the original.
        return !original.equalsWithRecognitionProfile(edited);
    }

    /**
     * The 23 entries are used as component names, button and label texts, message keys and format
     * patterns, all by fixed index.
     */
    private static final String[] lookupStrings;

    // Decodes the string table: each part is a run of chunks, every chunk preceded by its length
    static {
        String[] lookupStringsTemp = new String[23];
        int currentIndex = 0;
        String constantString = "";
        int dataLength = constantString.length();
        char chunkLength = '[';
        int position = -1;
        // The first part is read with this key, and the second part uses its own key set below.
        int xorKey = 164;
        boolean secondPart = false;
        while (true) {
            // Steps past the length character that comes before each chunk. Starting at -1 makes
            // the first chunk begin at index 0.
            position++;
            char[] characters = constantString.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < characters.length; index++) {
                int mask;
                // The mask cycles over seven values by position within the chunk. Each character
                // is XORed with xorKey ^ mask, which applying the same XOR again would undo.
                switch (index % 7) {
                    case 0:
                        mask = 253;
                        break;
                    case 1:
                        mask = 59;
                        break;
                    case 2:
                        mask = 85;
                        break;
                    case 3:
                        mask = 242;
                        break;
                    case 4:
                        mask = 232;
                        break;
                    case 5:
                        mask = 148;
                        break;
                    default:
                        mask = 142;
                        break;
                }
                characters[index] = (char) (characters[index] ^ (xorKey ^ mask));
            }
            // Each decoded chunk becomes one table entry, interned, in the order it appears.
            lookupStringsTemp[currentIndex++] = new String(characters).intern();
            position += chunkLength;
            if (position < dataLength) {
                // The character right after a chunk gives the length of the next chunk.
                chunkLength = constantString.charAt(position);
                continue;
            }
            // When the data runs out, the first time switches to the second part's data, starting
            // length and key. The second time ends the loop.
            if (secondPart) {
                break;
            }
            constantString = "";
            dataLength = constantString.length();
            chunkLength = '\t';
            position = -1;
            xorKey = 84;
            secondPart = true;
        }

        lookupStrings = lookupStringsTemp;
    }
}
