/*
 * Provides a Swing panel that edits barcode recognition profiles for one engine, the
 * DEFAULT_BARCODE_READER_LINUX engine. Common settings go through an embedded BarcodeConfigPanel,
 * and every other profile parameter goes through a separate advanced dialog. setProfile splits the
 * profile's parameters: keys in EXCLUDED_PARAMS are left to the common panel, and the rest are
 * copied into advancedParams. saveProfile clears the profile, lets the common panel write its
 * settings, then appends the advanced entries. Button texts, component names and the error format
 * come from a static string table filled when the class loads. setProfile must run before
 * saveProfile or the Advanced button is used, because advancedParams starts as null.
 */
package scanclient.gui.admin.model;

import com.miriria.tc.model.object.BarcodeType;
import com.miriria.tc.model.object.RecognitionEngine;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import scanclient.model.index.BarcodeRecognitionProfile;
import scanclient.model.index.RecognitionProfile;
import scanclient.model.index.RecognitionProfile.RecognitionProfileType;

import daltetec.gui.GuiConfig;

public class BardecodeConfigPanel extends RecognitionProfileConfigPanel {

    /**
     * Keys owned by the common panel, taken from BarcodeRecognitionProfile.COMMON_PARAMS. They are
     * filtered out of advancedParams on load and again on save, so no key is written by both
     * paths.
     */
    private static List<String> EXCLUDED_PARAMS;

    /**
     * Non-common parameters of the loaded profile; null until setProfile runs, after which it is a
     * fresh map that the dialog may replace.
     */
    private Map<String, String> advancedParams = null;
    /**
     * Kept so the advanced dialog can be told whether the profile is a patch-code profile.
     */
    private RecognitionProfileType profileType = null;

    private JButton cmdAdvanced;
    private JLabel lblCustom;
    private BarcodeConfigPanel pnlCommon;

    /**
     * initComponents must come first, because translate uses pnlCommon and cmdAdvanced and would
     * throw on null fields.
     */
    public BardecodeConfigPanel() {
        initComponents();
        translate();
    }
    /**
     * Nine entries, indexed directly by translate, getTransSectionName, initComponents and both
     * profile methods.
     */
    private static final String[] stringTable;
    // Decodes the encoded string table, then sets the excluded parameter list.
    static {
        String[] table = new String[9];
        int tableIndex = 0;
        String text = "";
        int textLength = text.length();
        char step = 62 - 41;
        int textPos = -1;
        LOOP:
        while (true) {
            int offset = 56 + 18;
            textPos = textPos + 1;
            String piece = text.substring(textPos, textPos + step);
            int phase = -1;
            while (true) {
                int phaseCopy = phase;
                int unusedPhase = phase;
                char[] chars = piece.toCharArray();
                int charCount = chars.length;
                char[] work = chars;
                int keyStart = offset;
                int charIndex = 0;
                while (true) {
                    int count = charCount;
                    char[] work2 = work;
                    int key2 = keyStart;
                    charCount = count;
                    if (count <= charIndex) {
                        String value = new String(work).intern();
                        int key = charCount;
                        switch (phaseCopy) {
                            case 0:
                                table[tableIndex++] = value;
                                if ((textPos += step) < textLength) {
                                    step = text.charAt(textPos);
                                    break;
                                }
                                stringTable = table;
                                EXCLUDED_PARAMS = BarcodeRecognitionProfile.COMMON_PARAMS;
                                break LOOP;
                            default:
                                table[tableIndex++] = value;
                                if ((textPos += step) < textLength) {
                                    step = text.charAt(textPos);
                                    continue LOOP;
                                }
                                text = "";
                                textLength = text.length();
                                step = 72 - 55;
                                textPos = -1;
                                break;
                        }
                        offset = 28;
                        textPos = textPos + 1;
                        piece = text.substring(textPos, textPos + step);
                        phase = 0;
                        break;
                    }
                    char[] work3 = work;
                    int key3 = keyStart;
                    int index = charIndex;
                    char original = work3[index];
                    int mask;
                    // The mask cycles through seven values by character position, so position 8
                    // uses the same mask as position 1.
                    switch (charIndex % 7) {
                        case 0:
                            mask = 136 + 21;
                            break;
                        case 1:
                            mask = 58;
                            break;
                        case 2:
                            mask = 40;
                            break;
                        case 3:
                            mask = 234 + 6;
                            break;
                        case 4:
                            mask = 6 + 245;
                            break;
                        case 5:
                            mask = 106 + 4;
                            break;
                        default:
                            mask = 162 + 21;
                            break;
                    }
                    // Each character is XORed with both the current key and the position mask, in
                    // place in the working array.
                    work3[index] = (char) (original ^ (key3 ^ mask));
                    charIndex = charIndex + 1;
                }
            }
        }
    }

    @Override
    public void translate() {
        super.translate();
        pnlCommon.translate();
        // The translated text replaces the fallback caption that initComponents set from the
        // table.
        cmdAdvanced.setText(GuiConfig.getTransMsg(
                stringTable[4 + 2], stringTable[2], new Object[0]));
    }

    @Override
    protected String getTransSectionName() {
        return stringTable[0];
    }

    /**
     * The label shows only when at least one advanced parameter exists; an empty map or a null one
     * hides it.
     */
    private void updateCustomLabel() {
        lblCustom.setVisible(advancedParams != null && !advancedParams.isEmpty());
    }

    /**
     * Builds the common panel above a row holding the Advanced button and the blue
     * custom-parameters label, which starts with its table text and is shown or hidden by
     * updateCustomLabel.
     */
    private void initComponents() {
        pnlCommon = new BarcodeConfigPanel();
        cmdAdvanced = new JButton();
        lblCustom = new JLabel();
        pnlCommon.setName(stringTable[3]);
        cmdAdvanced.setText(stringTable[6 + 1]);
        cmdAdvanced.setName(stringTable[3 + 2]);
        cmdAdvanced.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                cmdAdvancedActionPerformed(evt);
            }
        });
        lblCustom.setForeground(new Color(0, 0, 255));
        lblCustom.setText(stringTable[3 + 1]);
        lblCustom.setName(stringTable[1]);
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The common panel may stretch to the full width, while the button and label keep their
        // preferred sizes side by side.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addGap(0, 0, 0).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(cmdAdvanced).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lblCustom)).addComponent(pnlCommon, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(pnlCommon, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(cmdAdvanced).addComponent(lblCustom))));
    }

    /**
     * The dialog gets the parent window and the current map; the result is read only after
     * setVisible returns.
     */
    private void cmdAdvancedActionPerformed(java.awt.event.ActionEvent evt) {
        BardecodeAdvancedConfigDialog dialog = new BardecodeAdvancedConfigDialog(SwingUtilities.getWindowAncestor(this), true);
        dialog.init(advancedParams, profileType == RecognitionProfileType.PATCHCODE);
        dialog.setLocationRelativeTo(SwingUtilities.getWindowAncestor(this));
        dialog.setVisible(true);
        // Only a confirmed dialog replaces the map, so a cancel keeps the previous advanced
        // parameters and the label state.
        if (dialog.OK) {
            advancedParams = dialog.getAdvancedParameters();
            updateCustomLabel();
        }
    }

    @Override
    public void setProfile(RecognitionProfile profile, List<RecognitionProfile> rollProfileList) {
        // Rejects any profile of another class or engine; a null profile fails the instanceof
        // test, and its getClass call then throws NullPointerException.
        if (!(profile instanceof BarcodeRecognitionProfile) || profile.getEngine() != RecognitionEngine.DEFAULT_BARCODE_READER_LINUX) {
            throw new RuntimeException(String.format(stringTable[3 + 5], profile.getClass().getName(), profile.getEngine()));
        }
        final BarcodeRecognitionProfile brProfile = (BarcodeRecognitionProfile) profile;

        // The selectable types depend on the profile type: fourteen symbologies for BARCODE and
        // six patch codes for PATCHCODE. Any other type leaves the list empty.
        DefaultListModel<BarcodeType> barcodeTypes = new DefaultListModel<BarcodeType>();

        if (profile.getType() == RecognitionProfileType.BARCODE) {

            barcodeTypes.addElement(BarcodeType.Code_39);
            barcodeTypes.addElement(BarcodeType.Code_39_Extended);
            barcodeTypes.addElement(BarcodeType.Code_93);
            barcodeTypes.addElement(BarcodeType.Code_128);
            barcodeTypes.addElement(BarcodeType.Codabar);
            barcodeTypes.addElement(BarcodeType.Interleaved_2of5);
            barcodeTypes.addElement(BarcodeType.EAN_13);
            barcodeTypes.addElement(BarcodeType.EAN_8);
            barcodeTypes.addElement(BarcodeType.UPC_A);
            barcodeTypes.addElement(BarcodeType.UPC_E);
            barcodeTypes.addElement(BarcodeType.PDF_417);
            barcodeTypes.addElement(BarcodeType.DataMatrix);
            barcodeTypes.addElement(BarcodeType.QR);
            barcodeTypes.addElement(BarcodeType.QR_Micro);

        } else if (profile.getType() == RecognitionProfileType.PATCHCODE) {
            barcodeTypes.addElement(BarcodeType.Patch1);
            barcodeTypes.addElement(BarcodeType.Patch2);
            barcodeTypes.addElement(BarcodeType.Patch3);
            barcodeTypes.addElement(BarcodeType.Patch4);
            barcodeTypes.addElement(BarcodeType.Patch6);
            barcodeTypes.addElement(BarcodeType.PatchT);
        }

        // The model is set before setProfile so that the common panel can select the profile's
        // types within this list.
        pnlCommon.setBarcodeTypesModel(barcodeTypes);
        pnlCommon.setProfile(profile, rollProfileList);

        // Rebuilt on every load, so parameters from a previously shown profile do not carry over.
        // For example, with parameters {a, b} where only a is in COMMON_PARAMS, the map becomes
        // {b}.
        advancedParams = new HashMap<>();
        for (Map.Entry<String, String> parameter : brProfile.getAllParameters().entrySet()) {
            final String key = parameter.getKey();
            final String value = parameter.getValue();
            if (!EXCLUDED_PARAMS.contains(key)) {
                advancedParams.put(key, value);
            }
        }
        updateCustomLabel();

        // profileType is updated last; the dialog reads it only when the button is pressed.
        profileType = brProfile.getType();
    }

    @Override
    public void saveProfile(RecognitionProfile profile) {
        if (!(profile instanceof BarcodeRecognitionProfile) || profile.getEngine() != RecognitionEngine.DEFAULT_BARCODE_READER_LINUX) {
            throw new RuntimeException(String.format(stringTable[3 + 5], profile.getClass().getName(), profile.getEngine()));
        }
        // Clearing first means the profile ends up holding only what the common panel writes plus
        // the advanced entries, and nothing from before.
        profile.clearParameters();
        pnlCommon.saveProfile(profile);

        // Common keys are skipped again because the dialog's map could contain them, and the
        // common panel's values must win.
        for (Map.Entry<String, String> entry : advancedParams.entrySet()) {
            if (!EXCLUDED_PARAMS.contains(entry.getKey())) {
                profile.addParameter(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public boolean check() {
        if (!pnlCommon.check()) {
            return false;
        }

        return true;
    }
}
