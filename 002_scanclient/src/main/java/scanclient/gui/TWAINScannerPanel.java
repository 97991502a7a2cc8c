/*
 * Lists the available TWAIN scanners in a combo box, writes the chosen name into the editor's
 * working profile, and opens the selected scanner's setup to store the custom data it returns in
 * that profile. `initialize` fills the scanner model and must run before `setProfile`, which reads
 * that model. `setProfile` then selects the profile's scanner, adding it to the list if needed.
 * Texts and component names come from the `messages` table built once in the static initializer.
 */
package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

import org.apache.log4j.Logger;

import scanclient.model.ScanProfile;
import scanclient.util.TwainUtils_EZTwain;

import daltetec.gui.components.ITComboBox;

/**
 * Configures the TWAIN scanner for one scan profile.
 */
public class TWAINScannerPanel extends ScanProfileConfigPnl {
    private static Logger logger = Logger.getLogger(TWAINScannerPanel.class);

    /**
     * Creates a new TWAINScannerPanel instance.
     */
    public TWAINScannerPanel(ScanProfileEditorDialog editor) {
	super(editor);
	initComponents();
	translate();
    }


    /**
     * Stays null until `initialize` runs, so `isInitialized` uses null as its flag; `setProfile`
     * calls `scannersModel.getSize()` and `getIndexOf`, so calling it first throws a
     * `NullPointerException`.
     */
    private DefaultComboBoxModel scannersModel;
    @Override
    public boolean isInitialized() {
        return scannersModel != null;
    }

    @Override
    public void initialize() {
        // load the scanner names from TwainUtils_EZTwain.getAvailableScanners()
        scannersModel = new DefaultComboBoxModel();
        try {
            // Any exception while listing scanners is swallowed, so the combo ends up with an
            // empty list, or with the names added before the failure, rather than an error.
            List<String> pairs = TwainUtils_EZTwain.getAvailableScanners(getEditor());
            for (String pair : pairs) {
                scannersModel.addElement(pair);
            }
        }
        catch (Exception e) {
        }
        // Installing the new model replaces every item the combo held before, including a scanner
        // that `setProfile` added earlier.
        cmbScanner.setModel(scannersModel);
    }

    /** Creates the components and lays them out. */
    @SuppressWarnings("unchecked")
    private void initComponents() {

	cmbScanner = new ITComboBox();
	cmdScannerSetup = new JButton();
	lblScanner = new JLabel();

	setOpaque(false);

	cmbScanner.setName(messages[2]);
	cmbScanner.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		cmbScannerActionPerformed(evt);
	    }
	});

	cmdScannerSetup.setText(messages[3]);
	cmdScannerSetup.setName(messages[6]);
	cmdScannerSetup.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		cmdScannerSetupActionPerformed(evt);
	    }
	});

	lblScanner.setText(messages[1]);
	lblScanner.setName(messages[5]);

	GroupLayout layout = new GroupLayout(this);
	setLayout(layout);
	// One row of label, combo and setup button between container gaps; the combo prefers 250
	// pixels but may grow to `Short.MAX_VALUE`, so it takes up all extra width.
	layout.setHorizontalGroup(
	    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addComponent(lblScanner).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(cmbScanner, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(cmdScannerSetup).addContainerGap())
	);
	// Flexible gaps above and below centre the baseline-aligned row vertically in the panel.
	layout.setVerticalGroup(
	    layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(cmbScanner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(cmdScannerSetup).addComponent(lblScanner)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
	);
    }

    private void cmbScannerActionPerformed(ActionEvent evt) {
	// An index of -1 means nothing is selected, for example with an empty list, and the profile's
	// scanner is then left unchanged.
	if (cmbScanner.getSelectedIndex()>=0) {
	    getWorkingProfile().setScanner((String)cmbScanner.getSelectedItem());
	}
    }

    private void cmdScannerSetupActionPerformed(ActionEvent evt) {
	if (cmbScanner.getSelectedIndex()>=0) {
	    try {
		// The profile's current custom data is passed in, and the result is handled this way: null
		// shows a translated message; an empty array changes nothing; a non-empty array replaces
		// the profile's data.
		byte[] customData = TwainUtils_EZTwain.getCustomData((String)cmbScanner.getSelectedItem(), getWorkingProfile().getCustomData(), getEditor());
		if (customData == null) {
		    JOptionPane.showMessageDialog(this, getEditor().getTransMsg(messages[0]));
		} else { // update the profile's custom data
		    if (customData.length > 0) {
			getWorkingProfile().setCustomData(customData);
		    }
		}
	    } catch (Exception ex) {
		// The failure is logged with its stack trace, and the user sees a translated prefix
		// followed by the exception's own message.
		logger.error(messages[7], ex);
		JOptionPane.showMessageDialog(this, getEditor().getTransMsg(messages[4]) + ex.getMessage());
	    }
	}
    }


    
    @Override
    public void setProfile(ScanProfile profile) {
	// A profile without a scanner gets the first listed one written back into it; with no scanners
	// listed, it stays without one.
	String scanner = profile.getScanner();
	if (scanner==null || scanner.isEmpty()) {
	    if (scannersModel.getSize()>0) {
		// select the first one and make sure that the profile is updated accordingly
		cmbScanner.setSelectedIndex(0);
		profile.setScanner((String)cmbScanner.getSelectedItem());
	    }
	} else {
	    // if the profile contains a scanner that is not found in the list of scanners add it
	    if (scannersModel.getIndexOf(scanner)<0) {
		cmbScanner.addItem(scanner);
	    }
	    
	    cmbScanner.setSelectedItem(scanner);
	}
    }






    private ITComboBox cmbScanner;
    private JButton cmdScannerSetup;
    private JLabel lblScanner;

    /**
     * Filled by usage as follows: 0 is the null-setup message key, 1 the label text, 2 the combo
     * name, 3 the button text, 4 the error prefix key, 5 the label name, 6 the button name and 7
     * the log message.
     */
    private static final String[] messages;
    static {
        // decodes the packed string table
        String[] mesArr = new String[8];
        int i = 0;
        String packed = "";
        int packedLength = "".length();
        int segmentLength = 23;
        int key = 55;
        int offset = -1;
        boolean secondPart = false;
        // Each pass XORs one segment char by char with `key ^ mask`, where the mask cycles through
        // seven values by position (position 0 in the first block: 55 ^ 237 = 218). The pass then
        // stores the interned result and reads the next segment's length from the char after the
        // segment; the `offset++` at the top skips that length char. When the first block is used
        // up, the second block starts with its own length and key, and the loop ends after it.
        while (true) {
            offset++;
            char[] mech = packed.substring(offset, offset + segmentLength).toCharArray();
            for (int pos = 0; pos < mech.length; pos++) {
                int mask;
                switch (pos % 7) {
                    case 0: mask = 237; break;
                    case 1: mask = 126; break;
                    case 2: mask = 41; break;
                    case 3: mask = 68; break;
                    case 4: mask = 77; break;
                    case 5: mask = 82; break;
                    default: mask = 35; break;
                }
                mech[pos] = (char) (mech[pos] ^ (key ^ mask));
            }
            mesArr[i++] = new String(mech).intern();
            offset += segmentLength;
            if (offset < packedLength) {
                segmentLength = packed.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            // continue with the second packed block
            packed = "";
            packedLength = "".length();
            segmentLength = 13;
            key = 36;
            offset = -1;
            secondPart = true;
        }
        messages = mesArr;
    }
}
