/*
 * Lets the user set a destination folder and a rename-to value for a release step, and checks them
 * before the step is accepted. The constructor builds and translates the widgets; init then binds
 * the matching parameter definitions to the two text fields and records whether the step is a
 * destination. getValues hands the edited text back under those definitions, setEnabledComponent
 * switches field groups on or off, and validateRC checks only the enabled fields. Every label,
 * component name and message key comes from stringTable, which the static block fills when the
 * class loads.
 */
package scanclient.gui.release;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import scanclient.AppConfig;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.PanelEx;
import daltetec.model.release.IInfoProvider;
import daltetec.model.release.IReleaseConfigurationPanel;
import daltetec.model.release.IServerValidator;
import daltetec.model.release.ReleaseParam;

public class ReleaseToMDWSetupPanel extends PanelEx implements IReleaseConfigurationPanel {

	private IInfoProvider infoProvider;
	private IServerValidator serverValidator;
	/**
	 * Stay null until init finds a definition whose name matches; getValues then stores under a
	 * null key, and two missing definitions collapse into one entry.
	 */
	private ReleaseParam.Def rpD_DestFolder, rpD_RenameTo;
	private boolean isDestination, imgRelFound;
	
	public ReleaseToMDWSetupPanel() {
		initComponents();
		translate();
	}

	@Override
	public void init(List<ReleaseParam.Def> defs, boolean isDestination, IServerValidator serverValidator, IInfoProvider infoProvider) {
		this.infoProvider = infoProvider;
		this.serverValidator = serverValidator;

		for (ReleaseParam.Def rpD : defs) {
			// Matches are by exact name against table entries 18 and 0, so a definition with any
			// other name is ignored and its field keeps its initial text.
			if (rpD.getName().equals(stringTable[18])) {
				rpD_DestFolder = rpD;
				destFolderTF.setText(rpD.getValue());
				continue;
			}

			if (rpD.getName().equals(stringTable[0])) {
				rpD_RenameTo = rpD;
				renameToTF.setText(rpD.getValue());
			}
		}

		this.isDestination = isDestination;
		
		// Only a non-destination step needs an earlier step to have produced the output variable
		// named by table entry 16.
		if (!isDestination) {
			imgRelFound = false;
			// The raw List cast lets the provider's list be read as IOutVar items without a
			// compile error; an element of another type would fail here at run time.
			for (IInfoProvider.IOutVar var : (List<IInfoProvider.IOutVar>) (List) infoProvider.getPreviousOutVars()) {
				if (var.getVarName().equals(stringTable[16])) {
					imgRelFound = true;
					break;
				}
			}

			// The warning appears as soon as init runs, and validateRC repeats it, so the user
			// learns of the missing variable before pressing OK.
			if (!imgRelFound)
				JOptionPane.showMessageDialog(this,
					getTransMsg(stringTable[14]), getTransMsg(stringTable[12]), JOptionPane.WARNING_MESSAGE);

		}
	}
	
	@Override
	public Map<ReleaseParam.Def, String> getValues() {
		Map<ReleaseParam.Def, String> vals = new HashMap<ReleaseParam.Def, String>();
		// Reads the fields at call time, so edits made after init are returned, not the
		// definitions' original values.
		vals.put(rpD_DestFolder, destFolderTF.getText());
		vals.put(rpD_RenameTo, renameToTF.getText());
		return vals;
	}
	
	@Override
	public boolean useComponentsAnnotations() {
		return false;
	}
	
	@Override
	public void setEnabledComponent(String componentName, boolean enabled) {
		// Uses the same table entries as init, so a component name here matches the definition
		// bound to that field.
		if (componentName.equals(stringTable[18])) {
			destFolderLbl.setEnabled(enabled);
			destFolderTF.setEnabled(enabled);
			return;
		}
		if (componentName.equals(stringTable[0])) {
			renameToLbl.setEnabled(enabled);
			renameToTF.setEnabled(enabled);
			renameToTipLbl.setEnabled(enabled);
		}
	}

	@Override
	public boolean validateRC() {
		// A disabled field is skipped entirely, so setEnabledComponent decides which checks run.
		if (destFolderTF.isEnabled()) {
			String destFolderText = destFolderTF.getText().trim();
			// Whitespace-only input counts as empty because the text is trimmed first.
			if (destFolderText.equals("")) {
				JOptionPane.showMessageDialog(this, getTransMsg(stringTable[9]), getTransMsg(stringTable[7]), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			boolean dirExistsAndIsWrite = false;
			try {
				// Any failure of the server check becomes an unchecked exception, so validation
				// aborts instead of returning false.
				dirExistsAndIsWrite = AppConfig.getServerConnection().dirExistsAndIsWritable(destFolderText);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			if (!dirExistsAndIsWrite) {
				int response = JOptionPane.showConfirmDialog(this, getTransMsg(stringTable[13]),
						GuiConfig.getTransMsg(stringTable[6], stringTable[2]),
						JOptionPane.YES_NO_OPTION);
				// Only an explicit No rejects; Yes or closing the dialog (CLOSED_OPTION) accepts a
				// folder the server reports as missing or not writable.
				if (response == JOptionPane.NO_OPTION) {
					destFolderTF.requestFocusInWindow();
					return false;
				}
			}
		}

		if (renameToTF.isEnabled()) {
			if (renameToTF.getText().trim().equals("")) {
				JOptionPane.showMessageDialog(this, getTransMsg(stringTable[1]), getTransMsg(stringTable[7]), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		// Field checks come first; this final gate then rejects a non-destination step whose
		// required earlier variable was absent at init.
		if (isDestination) {
			return true;
		} else if (imgRelFound) {
			return true;
		} else {
			JOptionPane.showMessageDialog(this,
					getTransMsg(stringTable[14]),
					getTransMsg(stringTable[12]), JOptionPane.WARNING_MESSAGE);
			return false;
		}
	}

	@Override
	public String prePublishFieldsValidate(IInfoProvider infoProvider) {
		// Returns null for every call, whatever the provider holds.
		return null;
	}

	private void initComponents() {

        renameToLbl = new JLabel();
        renameToTF = new JTextField();
        destFolderLbl = new JLabel();
        destFolderTF = new JTextField();
        renameToTipLbl = new JLabel();

        // The static block has already run by the time the constructor calls this, so the table is
        // filled here.
        renameToLbl.setText(stringTable[5]);
        renameToLbl.setName(stringTable[17]);

        // Both text fields start with table entry 3; init overwrites each one only if its
        // definition is found.
        renameToTF.setText(stringTable[3]);
        renameToTF.setName(stringTable[15]);

        destFolderLbl.setText(stringTable[8]);
        destFolderLbl.setName(stringTable[10]);

        destFolderTF.setText(stringTable[3]);
        destFolderTF.setName(stringTable[11]);

        // Derives the tip font one size unit smaller than the label's default.
        renameToTipLbl.setFont(renameToTipLbl.getFont().deriveFont(renameToTipLbl.getFont().getSize() - 1f));
        renameToTipLbl.setText(stringTable[4]);
        renameToTipLbl.setName(stringTable[19]);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Two columns: labels on the left and fields on the right; the folder field prefers 459
        // pixels and can grow without limit, widening its column.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(destFolderLbl)
                    .addComponent(renameToLbl))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(renameToTipLbl)
                    .addComponent(destFolderTF, GroupLayout.DEFAULT_SIZE, 459, Short.MAX_VALUE)
                    .addComponent(renameToTF))));
        // Rows are baseline-aligned, the tip sits under the rename field, and the open trailing
        // gap takes any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(destFolderLbl)
                    .addComponent(destFolderTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(renameToLbl)
                    .addComponent(renameToTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(renameToTipLbl)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    private JLabel renameToLbl;
    private JTextField renameToTF;
    private JLabel destFolderLbl;
    private JTextField destFolderTF;
    private JLabel renameToTipLbl;


    private static final String[] stringTable;

    // Decodes the string table: each entry is stored as a length char followed by its XOR-masked chars.
    static {
        String[] table = new String[20];
        int tableIndex = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // The first entry of each part has a fixed length (8 here, 10 in the second part); every
        // later entry's length is read from the char just before it.
        int chunkLength = 8;
        int pos = -1;
        int base = 210;
        boolean lastPart = false;
        while (true) {
            pos++;
            // pos starts at -1, so the first read covers chars 0 to 7; afterwards pos lands on a
            // length char and the pos++ skips it before the read.
            char[] tmpCharArray = encoded.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < tmpCharArray.length; k++) {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 208;
                        break;
                    case 1:
                        key = 245;
                        break;
                    case 2:
                        key = 190;
                        break;
                    case 3:
                        key = 52;
                        break;
                    case 4:
                        key = 183;
                        break;
                    case 5:
                        key = 104;
                        break;
                    default:
                        key = 157;
                        break;
                }
                // The mask is the part's base combined with a key that cycles every 7 chars, so
                // the same stored char decodes differently by position and part.
                tmpCharArray[k] = (char) (tmpCharArray[k] ^ (base ^ key));
            }
            // Interned so equal entries share a single String instance.
            table[tableIndex++] = new String(tmpCharArray).intern();
            pos += chunkLength;
            if (pos < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            // Stops after the second part is used up; otherwise the loop resets and decodes the
            // second part with its own base.
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 10;
            pos = -1;
            base = 164;
            lastPart = true;
        }
        stringTable = table;
    }
	
}
