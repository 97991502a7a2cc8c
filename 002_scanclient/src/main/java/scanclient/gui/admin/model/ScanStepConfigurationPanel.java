/*
 * Swing panel that edits a scan workflow step: a checkbox for forcing indexing on the same
 * workstation, a smaller help label beneath it, and a script editor shown only for branching
 * steps. initialize copies a step's ScanStepConfiguration into the controls, and
 * saveStepConfiguration writes the controls back into that step. Loading shows the default branch
 * script when none is stored, and saving stores that default as an empty script, so an untouched
 * default is never persisted. Every label and name comes from the STRINGS table built in the
 * static initializer.
 */
package scanclient.gui.admin.model;

import com.miriria.tc.model.object.IJob;
import com.miriria.workflow.IWorkflowStepConfigurationPanel;
import com.miriria.workflow.Step;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.ThemableComponent;

import daltetec.gui.components.PanelEx;
import daltetec.model.workflow.BranchingStepImpl;
import daltetec.model.workflow.ScanStepConfiguration;
import daltetec.model.workflow.StepConfigurationImpl;
import daltetec.model.workflow.StepImpl;
import daltetec.scripting.DefaultScript;
import daltetec.scripting.ScriptEnvironmentFactory;

public class ScanStepConfigurationPanel extends PanelEx implements IWorkflowStepConfigurationPanel, ThemableComponent {

	public ScanStepConfigurationPanel() {
		initComponents();
		translate();
	}

	@Override
	public void applyTheme(final GuiTheme theme) {
		// Only the script panel receives the theme; the checkbox and label keep their default
		// look.
		pnlScript.applyTheme(theme);
	}

	private void initComponents() {
		chkForceIndex = new JCheckBox();
		lblForceIndexHelp = new JLabel();
		pnlScript = new ScriptPanel();

		chkForceIndex.setText(STRINGS[5]);
		chkForceIndex.setName(STRINGS[8]);
		// Derives a font one point smaller than the label's current one, e.g. size 12 becomes 11.
		lblForceIndexHelp.setFont(lblForceIndexHelp.getFont().deriveFont(lblForceIndexHelp.getFont().getSize() - 1f));
		lblForceIndexHelp.setText(STRINGS[4]);
		lblForceIndexHelp.setName(STRINGS[2]);
		pnlScript.setName(STRINGS[0]);

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		// The help label is indented 21 pixels under the checkbox, and the script panel may
		// stretch to any width.
		layout.setHorizontalGroup(
			layout.createParallelGroup()
				.addComponent(chkForceIndex)
				.addGroup(layout.createSequentialGroup()
					.addGap(21, 21, 21)
					.addComponent(lblForceIndexHelp)
					)
				.addComponent(pnlScript, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		// Stacked top to bottom, with the script panel taking any remaining height below an
		// 18-pixel gap.
		layout.setVerticalGroup(
			layout.createParallelGroup()
				.addGroup(layout.createSequentialGroup()
					.addComponent(chkForceIndex)
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(lblForceIndexHelp)
					.addGap(18, 18, 18)
					.addComponent(pnlScript, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					)
		);
	}

	// Variablen deklaration - nicht modifizieren
	private JCheckBox chkForceIndex;
	private JLabel lblForceIndexHelp;
	private ScriptPanel pnlScript;

	// Ende Variablendeklaration

	@Override
	public void initialize(final Step step, final IJob job) {
		if (step == null) {
			throw new NullPointerException(STRINGS[1]);
		}
		// Only two activities are accepted; any other step is rejected before its configuration is
		// read.
		if (!(step.getActivity().equals(STRINGS[9]) || step.getActivity().equals(STRINGS[6]))) {
			throw new RuntimeException(STRINGS[7]);
		}

		final StepConfigurationImpl conf = ((StepImpl) step).getConfiguration();
		// A null configuration is allowed and means the step has no saved settings, so defaults
		// are shown.
		if (!(conf == null || conf instanceof ScanStepConfiguration)) {
			throw new RuntimeException(STRINGS[3]);
		}
		final ScanStepConfiguration config = (ScanStepConfiguration) conf;

		chkForceIndex.setSelected(config != null
			? config.isForceIndexingOnSameWorkstation()
			: false
		);
		final boolean isBranching = step instanceof BranchingStepImpl;
		// For non-branching steps the panel is hidden and not refilled, so the script it already
		// held stays in it.
		pnlScript.setVisible(isBranching);
		if (!isBranching) {
			return;
		}
		String script = config != null
			? config.getScript()
			: null;

		// An empty or missing script falls back to the default branch script, which
		// saveStepConfiguration turns back into an empty string.
		if (script == null || script.isEmpty()) {
			script = ScriptEnvironmentFactory.getScript(DefaultScript.Branch);
		}

		pnlScript.setScript(script);

	}

	@Override
	public boolean isPanelValid() {
		return true;
	}

	@Override
	public void saveStepConfiguration(final Step step) {
		final ScanStepConfiguration config = new ScanStepConfiguration();
		config.setForceIndexingOnSameWorkstation(chkForceIndex.isSelected());
		String script = pnlScript.getScript();
		// A null script or an unchanged default is stored as empty.
		if (script == null || script.equals(ScriptEnvironmentFactory.getScript(DefaultScript.Branch))) {
			script = "";
		}
		config.setScript(script);

		final StepImpl theStep = (StepImpl) step;
		final ScanStepConfiguration savedConfig = (ScanStepConfiguration) theStep.getConfiguration();
		if (savedConfig == null) {
			final ScanStepConfiguration dummy = new ScanStepConfiguration();

			// When the values equal those of a freshly built configuration, nothing is attached,
			// so the step stays without a configuration.
			if (config.equalsWithStepConfiguration(dummy)) {
				return;
			}

			theStep.setConfiguration(config);
		} else {
			// An existing configuration is updated in place rather than replaced.
			savedConfig.setForceIndexingOnSameWorkstation(chkForceIndex.isSelected());
			savedConfig.setScript(script);
		}

	}

	// <editor-fold defaultstate="collapsed" desc="generated">
	private static final String[] STRINGS;

	// Decodes the length-prefixed, XOR-encoded string table from two data blocks.
	static {
		final String[] table = new String[10];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char segmentLength = '\t';
		int pos = -1;
		int key = 76;
		boolean secondBlock = false;
		while (true) {
			// Starting at -1 makes the first increment land on the first segment; later increments
			// step past the length character read below.
			pos++;
			table[count++] = decode(data.substring(pos, pos + segmentLength), key);
			if ((pos += segmentLength) < dataLength) {
				segmentLength = data.charAt(pos);
				continue;
			}
			// The first exhausted block switches to the second block with its own first length and
			// key; exhausting the second ends the loop.
			if (secondBlock) {
				break;
			}
			data = "";
			dataLength = ""
					.length();
			segmentLength = '\r';
			pos = -1;
			key = 200;
			secondBlock = true;
		}
		STRINGS = table;
	}

	private static String decode(final String segment, final int key) {
		final char[] chars = segment.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			// The mask cycles with period 7, so for example index 8 uses mask 158.
			switch (i % 7) {
				case 0:
					mask = 237;
					break;
				case 1:
					mask = 158;
					break;
				case 2:
					mask = 177;
					break;
				case 3:
					mask = 197;
					break;
				case 4:
					mask = 190;
					break;
				case 5:
					mask = 77;
					break;
				default:
					mask = 198;
					break;
			}
			// Each character is XORed with the combined value key ^ mask.
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
	// </editor-fold>
}
