/*
 * Dialog for editing advanced barcode-recognition parameters in one of two modes: a table of
 * name/value pairs or free XML text, chosen by two radio buttons that enable only the matching
 * tab. The caller runs init with the current values, which fills either the XML editor (when the
 * map holds the key S[2]) or the table, limits the table's name column to a drop-down list, and
 * then translates titles according to the patch flag. On OK, checkDialog requires every table
 * value to be an integer before setting OK and hiding the dialog. The caller then reads
 * getAdvancedParameters, which returns the table pairs or the trimmed XML under the single key
 * S[2]. Texts, names and keys come from the string table S, built once when the class loads.
 */
package scanclient.gui.admin.model;

import com.jidesoft.combobox.ExComboBox;
import com.jidesoft.combobox.ListExComboBox;
import com.jidesoft.grid.ExComboBoxCellEditor;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.syntax.jedit.SyntaxDocument;

import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.ThemableComponent;
import scanclient.gui.utils.XMLTokenMarker;
import scanclient.model.index.BarcodeRecognitionProfile;
import scanclient.util.StringUtils;

import daltetec.bardecode.BardecodeCommon;
import daltetec.gui.GuiConfig;
import daltetec.gui.utils.SwingUtils;
import daltetec.util.ConfigurationProperty;

@SuppressWarnings("serial")
public class BardecodeAdvancedConfigDialog extends EntityDialog<BarcodeRecognitionProfile> implements ThemableComponent {

	/**
	 * Picks the title and label keys in translate; init sets it before calling translate, so a
	 * translate before init uses the non-patch texts.
	 */
	private boolean isPatchType = false;

	/** Creates new form BardecodeAdvancedConfigDialog */
	public BardecodeAdvancedConfigDialog(java.awt.Window parent, boolean modal) {
		super(parent, modal);
		initComponents();

		// When no EntityDialog ancestor is found, modifications are allowed and no notification
		// string is passed on.
		EntityDialog<?> p = (EntityDialog<?>) SwingUtilities.getAncestorOfClass(EntityDialog.class, this);
		init(false, p != null ? p.allowModifications : true, p != null ? p.notificationStr : null);

		this.getRootPane().setDefaultButton(cmdOK);

		// init textarea
		edtXML.setDocument(new SyntaxDocument());
		edtXML.setTokenMarker(new XMLTokenMarker());
		// The font family comes from the string table and its size from the screen resolution.
		edtXML.getPainter().setFont(new java.awt.Font(S[25], Font.PLAIN, SwingUtils.getDefaultFontSizeForScreenResolution()));     
		edtXML.requestFocusInWindow();
		edtXML.getPainter().setLineHighlightColor(new Color(0xff, 0xff, 0xb7));
	}

	/**
	 * Translates this dialog.
	 */
	@Override
	public void translate() {
		super.translate();
		// The second argument is passed to every translation lookup in this class.
		setTitle(GuiConfig.getTransMsg((isPatchType ? S[16] : S[0]), S[26]));
		pnlParams.translate();
		pnlParams.setTopLabelText(GuiConfig.getTransMsg((isPatchType ? S[18] : S[9]), S[26]));
	}

	/**
	 * Initializes dialog according to object being edited.
	 * @param values
	 * @param isPatchType
	 */
	public void init(Map<String, String> values, boolean isPatchType) {
		// Stored first because translate, called at the end of this method, reads it.
		this.isPatchType = isPatchType;

		// init table
		if (values.containsKey(S[2])) {
			String str = values.get(S[2]);
			edtXML.setText(str);
			edtXML.setCaretPosition(0);
			radXML.setSelected(true);
		} else {
			List<ConfigurationProperty> props = new ArrayList<>();
			for (Map.Entry<String, String> entry : values.entrySet()) {
				// Each map entry becomes one table row with an empty third argument, in the map's
				// iteration order.
				props.add(new ConfigurationProperty(entry.getKey(), entry.getValue(), ""));
			}
			pnlParams.init(props, null);    
			radParams.setSelected(true);
		}

		// Syncs tab enablement with whichever radio button was just selected.
		configMethodSelected();


		// init cell editor to limit contents of cell to configured list of possible values
		List<String> paramNames = new ArrayList<>();

		for (String paramName : BardecodeCommon.propNames) {
			// Names starting with S[4] and the single name S[21] are kept out of the choices, so
			// the table's name column cannot select them.
			if (
					paramName.startsWith(S[4]) ||
					paramName.equals(S[21])
			)
				continue;

			paramNames.add(paramName);
		}

		final ExComboBox bardecodeParamsCombo = new ListExComboBox(paramNames.toArray());
		bardecodeParamsCombo.setEditable(false);

		// The same combo instance is returned on every request, so all rows of the column share
		// one editor and one list of choices.
		ExComboBoxCellEditor cellEditor = new ExComboBoxCellEditor() {
			@Override
			public ExComboBox createExComboBox() {
				return bardecodeParamsCombo;
			}
		};
		
		// Column 0 holds the parameter name; values are typed freely in the other column.
		pnlParams.getTable().getColumnModel().getColumn(0).setCellEditor(cellEditor);
		// set row height as specified by editor
		pnlParams.getTable().setRowHeight(bardecodeParamsCombo.getPreferredSize().height);
		
		
		translate();
	}

	/** Returns the configured parameters. */
	public Map<String, String> getAdvancedParameters() {
		// Params mode yields one entry per row, and a duplicate name keeps the last row's value.
		// XML mode yields at most the one entry under S[2]: text of only whitespace gives an empty
		// map, and "  <a/> " is stored as "<a/>".
		Map<String, String> props = new HashMap<>();
		if(radParams.isSelected()) {
			for (ConfigurationProperty prop : pnlParams.getParameters())
				props.put(prop.getName(), prop.getValue());
		} else {
			String xml = edtXML.getText();
			xml = xml != null ? xml.trim() : null;
			if(!StringUtils.nullOrEmpty(xml))
				props.put(S[2], xml);
		}
		return props;
	}

	/** Handle change in advanced config method. */
	private void configMethodSelected() {
		// Only the tab matching the selected radio button stays enabled: tab 0 for the table, tab
		// 1 for the XML editor.
		tabbedPane.setEnabledAt(0, radParams.isSelected());
		tabbedPane.setEnabledAt(1, radXML.isSelected());
		// The tab switch is queued on the event thread and runs after the current event has
		// finished.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				tabbedPane.setSelectedComponent(radParams.isSelected() ? pnl1 : pnl2);
			}

		});
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		buttonGroup1 = new javax.swing.ButtonGroup();
		radParams = new javax.swing.JRadioButton();
		radXML = new javax.swing.JRadioButton();
		cmdOK = new javax.swing.JButton();
		cmdCancel = new javax.swing.JButton();
		jSeparator1 = new javax.swing.JSeparator();
		tabbedPane = new javax.swing.JTabbedPane();
		pnl1 = new javax.swing.JPanel();
		pnlParams = new daltetec.gui.components.GenericParameterPanel();
		pnl2 = new javax.swing.JPanel();
		edtXML = new scanclient.gui.utils.EnhancedJEditTextArea();

		// Closing with the window button disposes the dialog without setting OK, just as Cancel
		// leaves it unset.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setName(S[10]); // NOI18N

		buttonGroup1.add(radParams);
		// Table mode is the default until init chooses a mode from the values.
		radParams.setSelected(true);
		radParams.setText(S[19]); // NOI18N
		radParams.setName(S[12]); // NOI18N
		radParams.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				radParamsActionPerformed(evt);
			}
		});

		buttonGroup1.add(radXML);
		radXML.setText(S[8]); // NOI18N
		radXML.setName(S[7]); // NOI18N
		radXML.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				radXMLActionPerformed(evt);
			}
		});

		cmdOK.setText(S[14]); // NOI18N
		cmdOK.setName(S[23]); // NOI18N
		cmdOK.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cmdOKActionPerformed(evt);
			}
		});

		cmdCancel.setText(S[6]); // NOI18N
		cmdCancel.setName(S[20]); // NOI18N
		cmdCancel.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cmdCancelActionPerformed(evt);
			}
		});

		jSeparator1.setName(S[13]); // NOI18N

		tabbedPane.setName(S[3]); // NOI18N
		tabbedPane.setOpaque(true);

		pnl1.setName(S[1]); // NOI18N
		pnl1.setOpaque(false);

		pnlParams.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
		pnlParams.setName(S[11]); // NOI18N
		pnlParams.setOpaque(false);
		pnlParams.setStatusLabelVisible(false);
		pnlParams.setTopLabelVisible(false);

		javax.swing.GroupLayout pnl1Layout = new javax.swing.GroupLayout(pnl1);
		pnl1.setLayout(pnl1Layout);
		pnl1Layout.setHorizontalGroup(
				pnl1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(pnl1Layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(pnlParams, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addContainerGap())
				);
		pnl1Layout.setVerticalGroup(
				pnl1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(pnl1Layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(pnlParams, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addContainerGap())
				);

		tabbedPane.addTab(S[24], pnl1); // NOI18N

		pnl2.setName(S[22]); // NOI18N
		pnl2.setOpaque(false);

		edtXML.setName(S[15]); // NOI18N

		javax.swing.GroupLayout pnl2Layout = new javax.swing.GroupLayout(pnl2);
		pnl2.setLayout(pnl2Layout);
		pnl2Layout.setHorizontalGroup(
				pnl2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGap(0, 672, Short.MAX_VALUE)
				.addGroup(pnl2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(pnl2Layout.createSequentialGroup()
								.addContainerGap()
								.addComponent(edtXML, javax.swing.GroupLayout.PREFERRED_SIZE, 652, Short.MAX_VALUE)
								.addContainerGap()))
				);
		pnl2Layout.setVerticalGroup(
				pnl2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGap(0, 528, Short.MAX_VALUE)
				.addGroup(pnl2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(pnl2Layout.createSequentialGroup()
								.addContainerGap()
								.addComponent(edtXML, javax.swing.GroupLayout.PREFERRED_SIZE, 506, Short.MAX_VALUE)
								.addContainerGap()))
				);

		tabbedPane.addTab(S[17], pnl2); // NOI18N

		// Matches the default radio selection; configMethodSelected changes it later.
		tabbedPane.setSelectedComponent(pnl1);

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
								.addComponent(tabbedPane)
								.addComponent(jSeparator1, javax.swing.GroupLayout.Alignment.LEADING)
								.addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
										.addGap(0, 0, Short.MAX_VALUE)
										.addComponent(cmdOK)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(cmdCancel))
								.addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
										.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
												.addComponent(radXML)
												.addComponent(radParams))
										.addGap(0, 0, Short.MAX_VALUE)))
								.addContainerGap())
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(radParams)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(radXML)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(tabbedPane)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(cmdOK)
								.addComponent(cmdCancel))
						.addContainerGap())
				);

		pack();
	}

	private void cmdOKActionPerformed(java.awt.event.ActionEvent evt) {
		// Ends any cell edit in progress first, so the checks below read the values actually held
		// by the table.
		pnlParams.stopEditing();
		if (!checkDialog())
			return;
		// Set only after the checks pass; the caller reads it to tell OK from Cancel.
		OK = true;
		setVisible(false);
	}

	private void cmdCancelActionPerformed(java.awt.event.ActionEvent evt) {
		// Hides without touching OK, so the caller sees the dialog as cancelled.
		setVisible(false);
	}

	private void radParamsActionPerformed(java.awt.event.ActionEvent evt) {
		configMethodSelected();
	}

	private void radXMLActionPerformed(java.awt.event.ActionEvent evt) {
		configMethodSelected();
	}
	// Variables declaration
	private javax.swing.ButtonGroup buttonGroup1;
	private javax.swing.JButton cmdCancel;
	private javax.swing.JButton cmdOK;
	private scanclient.gui.utils.EnhancedJEditTextArea edtXML;
	private javax.swing.JSeparator jSeparator1;
	private javax.swing.JPanel pnl1;
	private javax.swing.JPanel pnl2;
	private daltetec.gui.components.GenericParameterPanel pnlParams;
	private javax.swing.JRadioButton radParams;
	private javax.swing.JRadioButton radXML;
	private javax.swing.JTabbedPane tabbedPane;
	// End of variables declaration

	@Override
	protected JButton getOKButton() {
		return cmdOK;
	}

	/** Checks the entered parameters. */
	@Override
	protected boolean checkDialog() {
		// Only table mode is checked; XML text is accepted as typed.
		if (radParams.isSelected()) {
			if (!pnlParams.checkPanel())
				return false;

			// check values of integer parameters
			for (ConfigurationProperty prop : pnlParams.getParameters()) {
				String propName = prop.getName();
				String value = prop.getValue();
				try {
					// Any value that does not parse as an int is rejected: "12" and "-3" pass,
					// while "12a", "" and "3000000000" (beyond the int range) fail. The first
					// failure shows a message with that value and name, then stops the check.
					Integer.parseInt(value);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(rootPane, GuiConfig.getTransMsg(S[5], S[26], value, propName));
					return false;
				}
			}
		} else {
			@SuppressWarnings("unused")
			String xml = edtXML.getText();
		}

		return true; // if we get here, check succeeded
	}

	@Override
	protected void saveSingleObject(BarcodeRecognitionProfile obj) {
	}

	@Override
	protected boolean validateSingleObject(BarcodeRecognitionProfile obj) {
		return true;
	}

	@Override
	protected boolean isObjectModified(BarcodeRecognitionProfile oldObj, BarcodeRecognitionProfile currObj) {
		// Reports a change whenever the two profiles differ as judged by
		// equalsWithRecognitionProfile.
		return !oldObj.equalsWithRecognitionProfile(currObj);
	}
	
	@Override
	public void applyTheme(GuiTheme theme) {
		// Frames the XML editor with a 2-pixel line in the theme's status bar background colour.
		edtXML.setBorder(BorderFactory.createLineBorder(theme.getStatusBarBackground(), 2));
	}
	
	/**
	 * Filled once by the static block below with 27 entries, which this class reads by index.
	 */
	private static final String[] S;
	// decodes the packed string table in chunks, each char XOR-ed with a position-based mask
	static {
		// Entries are stored in decoding order, so the position of a string in the packed data
		// gives its index in S.
		String[] decoded = new String[27];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// The first chunk's length is given here; each later chunk's length is the char stored
		// just before it, read at pos, after which pos++ skips that length char.
		char chunkLength = '\u0011';
		int pos = -1;
		outer: while (true) {
			// The first pass uses key 64; after its data runs out, the second pass reloads data,
			// sets chunk length 8, key 159 and stage 0.
			int key = 64;
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				int currentStage = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						// Stage -1 (first pass) keeps going with continue outer while data
						// remains. Stage 0 ends the whole loop with break outer once its data is
						// exhausted.
						switch (currentStage) {
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < dataLength) {
									chunkLength = data.charAt(pos);
									break;
								}
								break outer;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < dataLength) {
									chunkLength = data.charAt(pos);
									continue outer;
								}
								data = "";
								dataLength = "".length();
								chunkLength = '\b';
								pos = -1;
								break;
						}
						key = 159;
						pos++;
						chunk = data.substring(pos, pos + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					// The mask cycles with period 7 over the char's position within its chunk: for
					// example, index 8 gives 8 % 7 = 1, so mask 33; with key 64 that char is
					// XOR-ed with 64 ^ 33 = 97.
					switch (index % 7) {
						case 0:
							mask = 45;
							break;
						case 1:
							mask = 33;
							break;
						case 2:
							mask = 32;
							break;
						case 3:
							mask = 2;
							break;
						case 4:
							mask = 174;
							break;
						case 5:
							mask = 173;
							break;
						default:
							mask = 196;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
		// Assigned once the loop has finished, so S is already filled when the constructor first
		// reads it.
		S = decoded;
	}
}
