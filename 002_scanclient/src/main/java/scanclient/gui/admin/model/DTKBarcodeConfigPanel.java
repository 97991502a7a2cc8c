/*
 * Edits recognition profiles of the default barcode reader engine, for both barcode and patch code
 * profiles. setProfile fills the embedded BarcodeConfigPanel with barcode types chosen by the
 * profile type and hands it the profile. Every parameter whose key is not in EXCLUDED_PARAMS is
 * kept as an advanced parameter. saveProfile clears the profile, lets the embedded panel write the
 * common properties and then adds the advanced ones back. The advanced button edits those
 * parameters in a modal dialog, and a label shows whether any exist.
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

public class DTKBarcodeConfigPanel extends RecognitionProfileConfigPanel {
	/**
	 * Has no initializer, so the value assigned inside getMessages during static initialization of
	 * panelStrings is not overwritten afterwards.
	 */
	private static List<String> EXCLUDED_PARAMS;

	/**
	 * Stays null until setProfile runs; saveProfile iterates it without a null check, so a profile
	 * must be set before it is saved.
	 */
	private Map<String,String> advancedParams = null;
	/**
	 * Recorded by setProfile so the advanced dialog can be opened in patch code mode.
	 */
	private RecognitionProfileType profileType = null;
	
	/**
	 * Creates new form DTKBarcodeConfigPanel
	 */
	public DTKBarcodeConfigPanel() {
		// Components must exist before translate, because translate sets texts on pnlCommon and
		// cmdAdvanced.
		initComponents();
		
		translate();
	}

	@Override
	public void translate() {
		super.translate();
		
		pnlCommon.translate();
		cmdAdvanced.setText(GuiConfig.getTransMsg(panelStrings[0], panelStrings[7]));
	}
	
	private void updateCustomLabel() {
		// A null map and an empty map both hide the label; one or more advanced parameters show
		// it.
		lblCustom.setVisible(advancedParams != null && !advancedParams.isEmpty());
	}
	
	@Override
	public void setProfile(RecognitionProfile profile, List<RecognitionProfile> allProfiles) {
		// Rejects any profile that is not a BarcodeRecognitionProfile or that uses another engine;
		// the message is formatted with the class name and the engine.
		if (!(profile instanceof BarcodeRecognitionProfile) || profile.getEngine() != RecognitionEngine.DEFAULT_BARCODE_READER) {
			throw new RuntimeException(String.format(panelStrings[3], profile.getClass().getName(), profile.getEngine()));
		}
		
		// update list of supported barcodes -> depending on the specific profile
		DefaultListModel barcodeTypesModel = new DefaultListModel();
		// BARCODE profiles get 27 symbologies and PATCHCODE profiles get six patch types; any
		// other profile type leaves the list empty.
		if (profile.getType() == RecognitionProfileType.BARCODE) {
	        barcodeTypesModel.addElement(BarcodeType.Code_11);
	        barcodeTypesModel.addElement(BarcodeType.Code_39);
	        barcodeTypesModel.addElement(BarcodeType.Code_39_Extended);
	        barcodeTypesModel.addElement(BarcodeType.Code_93);
	        barcodeTypesModel.addElement(BarcodeType.Code_128);
	        barcodeTypesModel.addElement(BarcodeType.UCC_128);
	        barcodeTypesModel.addElement(BarcodeType.Codabar);
	        barcodeTypesModel.addElement(BarcodeType.Interleaved_2of5);
	        barcodeTypesModel.addElement(BarcodeType.PharmaCode);
	        barcodeTypesModel.addElement(BarcodeType.Postnet);
	        barcodeTypesModel.addElement(BarcodeType.Planet);
	        barcodeTypesModel.addElement(BarcodeType.RM4SCC);
	        barcodeTypesModel.addElement(BarcodeType.IntelligentMail);
	        barcodeTypesModel.addElement(BarcodeType.Australia_Post);
	        barcodeTypesModel.addElement(BarcodeType.EAN_13);
	        barcodeTypesModel.addElement(BarcodeType.EAN_8);
	        barcodeTypesModel.addElement(BarcodeType.UPC_A);
	        barcodeTypesModel.addElement(BarcodeType.UPC_E);
	        barcodeTypesModel.addElement(BarcodeType.Add_2);
	        barcodeTypesModel.addElement(BarcodeType.Add_5);
	        barcodeTypesModel.addElement(BarcodeType.RSS_14);
	        barcodeTypesModel.addElement(BarcodeType.RSS_Limited);
	        barcodeTypesModel.addElement(BarcodeType.RSS_Expanded);
	        barcodeTypesModel.addElement(BarcodeType.PDF_417);
	        barcodeTypesModel.addElement(BarcodeType.DataMatrix);
	        barcodeTypesModel.addElement(BarcodeType.QR);
	        barcodeTypesModel.addElement(BarcodeType.QR_Micro);
		}
		if (profile.getType() == RecognitionProfileType.PATCHCODE) {
			barcodeTypesModel.addElement(BarcodeType.Patch1);
			barcodeTypesModel.addElement(BarcodeType.Patch2);
			barcodeTypesModel.addElement(BarcodeType.Patch3);
			barcodeTypesModel.addElement(BarcodeType.Patch4);
			barcodeTypesModel.addElement(BarcodeType.Patch6);
			barcodeTypesModel.addElement(BarcodeType.PatchT);
		}
		pnlCommon.setBarcodeTypesModel(barcodeTypesModel);

		// set common profile properties => by own panel (BarcodeConfigPanel)
		pnlCommon.setProfile(profile, allProfiles);
		
		// keep all parameters not handled by the common panel as advanced parameters
		advancedParams = new HashMap<>();
		// Splits the parameters: for example, a profile holding one common key and one custom key
		// keeps only the custom key here, because the common panel handles the other.
		for (Map.Entry<String,String> entry : profile.getAllParameters().entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			if (!EXCLUDED_PARAMS.contains(key)) {
				advancedParams.put(key, value);
			}
		}
		updateCustomLabel();
		
		// Set last, so the type is only recorded once the profile has passed the checks and been
		// loaded.
		profileType = profile.getType();
	}

	@Override
	public void saveProfile(RecognitionProfile profile) {
		if (!(profile instanceof BarcodeRecognitionProfile) || profile.getEngine() != RecognitionEngine.DEFAULT_BARCODE_READER) {
			// Clearing first means advanced parameters removed in the dialog do not survive in the
			// saved profile.
			throw new RuntimeException(String.format(panelStrings[3], profile.getClass().getName(), profile.getEngine()));
		}
		
		// remove existing parameters
		profile.clearParameters();
		
		// set common properties
		pnlCommon.saveProfile(profile);
		
		// add advanced parameters, skipping the common ones
		for (Map.Entry<String,String> entry : advancedParams.entrySet()) {
			// Skipping excluded keys again stops an advanced entry from overwriting a value the
			// common panel has just written.
			if (!EXCLUDED_PARAMS.contains(entry.getKey())) {
				profile.addParameter(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Only the common panel is validated; advanced parameters are saved without checks.
	 */
	@Override
	public boolean check() {
		// run common handling
		if (!pnlCommon.check()) {
			return false;
		}
		
		return true;
	}

	// decoded panel strings
	private static final String[] panelStrings = getMessages();
	/**
	 * Builds the eight panel strings from two packed blocks. offset starts at -1 and is advanced
	 * before each read so that it skips the length character. For example, with a first length of
	 * 16 the first entry covers characters 0 to 15, character 16 holds the next entry's length,
	 * and that entry starts at 17. When a block is used up, the loop either stops or moves to the
	 * second block with its own first length and key base. The entries of both blocks together
	 * must fit the eight array slots.
	 */
	private static String[] getMessages() {
		String[] msgs = new String[8];
		int pos = 0;
		// two packed blocks; each entry is preceded by its length, the first entry's length is given here
		String packed = "";
		int packedLength = packed.length();
		int entryLength = 16;
		int keyBase = 162;
		int offset = -1;
		boolean lastBlock = false;
		while (true) {
			offset++;
			msgs[pos++] = decode(packed.substring(offset, offset + entryLength), keyBase);
			if ((offset += entryLength) < packedLength) {
				entryLength = packed.charAt(offset);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			entryLength = 17;
			keyBase = 183;
			offset = -1;
			lastBlock = true;
		}

		// common params are excluded from the advanced params
        EXCLUDED_PARAMS = BarcodeRecognitionProfile.COMMON_PARAMS;

		return msgs;
	}

	/**
	 * XORs each character with keyBase XOR a key that cycles with period 7 over the character
	 * position; because XOR undoes itself, the same routine serves both directions. Results are
	 * interned.
	 */
	private static String decode(String encoded, int keyBase) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 7) {
				case 0:
					key = 145;
					break;
				case 1:
					key = 176;
					break;
				case 2:
					key = 253;
					break;
				case 3:
					key = 71;
					break;
				case 4:
					key = 46;
					break;
				case 5:
					key = 245;
					break;
				default:
					key = 1;
					break;
			}
			chars[index] = (char) (chars[index] ^ (keyBase ^ key));
		}
		return new String(chars).intern();
	}
	
    /**
     * The common panel spans the full width on top, and below it the advanced button and the
     * custom label sit on one baseline-aligned row.
     */
    private void initComponents() {
        pnlCommon = new BarcodeConfigPanel();
        lblCustom = new JLabel();
        cmdAdvanced = new JButton();

        pnlCommon.setName(panelStrings[4]);

        lblCustom.setForeground(Color.blue);
        lblCustom.setText(panelStrings[1]);
        lblCustom.setName(panelStrings[5]);

        cmdAdvanced.setText(panelStrings[6]);
        cmdAdvanced.setName(panelStrings[2]);
        cmdAdvanced.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdAdvancedActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(pnlCommon, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(cmdAdvanced)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(lblCustom)
                    .addGap(0, 0, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(pnlCommon, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(cmdAdvanced)
                        .addComponent(lblCustom)))
        );
    }

    private void cmdAdvancedActionPerformed(ActionEvent evt) {
        // The dialog is modal, so setVisible blocks until it is closed; the current map and patch
        // code mode are passed in.
        DTKBarcodeAdvancedConfigDialog dlg = new DTKBarcodeAdvancedConfigDialog(SwingUtilities.getWindowAncestor(this), true);
        dlg.init(advancedParams, profileType == RecognitionProfileType.PATCHCODE);
        dlg.setLocationRelativeTo(SwingUtilities.getWindowAncestor(this));
        dlg.setVisible(true);
        
        // Only a confirmed dialog replaces the map and refreshes the label; cancelling keeps the
        // previous parameters.
        if (dlg.OK) {
        	advancedParams = dlg.getAdvancedParameters();
        	updateCustomLabel();
        }
    }
    
    // Variables declaration - do not modify
    private JButton cmdAdvanced;
    private JLabel lblCustom;
    private BarcodeConfigPanel pnlCommon;
    // End of variables declaration
}
